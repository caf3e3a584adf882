/*
 * Renders the chat-list item for a voice or video call record. newView inflates the layout and
 * keeps the type icon and content text in a holder stored as the view's tag. bindView casts the
 * content and hands it to bindVoiceVideoView, which picks the icon from the message type and shows
 * the content. getContentSummary uses the same type check to choose a voice or a video preview
 * string, and the click and long-click hooks do nothing.
 */
package com.zenvidor.hongyan.android.function.message.provide;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.utils.ResUtils;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.MessageContent;

/**
 * 音视频聊天记录提供者
 */
@ProviderTag(messageContent = VoiceOrVideoChatMessage.class, showProgress = false)
public class VoiceVideoChatMessageProvider extends IContainerItemProvider.MessageProvider {

    /**
     * Created in newView and read back through the view's tag on every bind.
     */
    class VoiceVideoViewHolder {
        ImageView typeIcon;
        TextView contentView;
    }

    @Override
    public void bindView (View v, int position, MessageContent data, UIMessage message) {
        bindVoiceVideoView(v, position, (VoiceOrVideoChatMessage) data, message);
    }

    @Override
    public Spannable getContentSummary (MessageContent data) {
        return getVoiceVideoSummary((VoiceOrVideoChatMessage) data);
    }

    @Override
    public void onItemClick (View view, int position, MessageContent data, UIMessage message) {
        handleItemClick(view, position, (VoiceOrVideoChatMessage) data, message);
    }

    @Override
    public void onItemLongClick (View view, int position, MessageContent data, UIMessage message) {
        handleItemLongClick(view, position, (VoiceOrVideoChatMessage) data, message);
    }

    public void bindVoiceVideoView (View v, int position, VoiceOrVideoChatMessage voiceOrVideoChatMessage, UIMessage message) {
        VoiceVideoViewHolder holder = (VoiceVideoViewHolder) v.getTag();
        String type = voiceOrVideoChatMessage.getType();
        // Only the exact string "0" counts as voice; "1" or any other value shows the video icon.
        // A null type throws NullPointerException.
        if (type.equals("0")) {
            holder.typeIcon.setBackgroundResource(R.drawable.icon_im_voice_calls);
        } else {
            holder.typeIcon.setBackgroundResource(R.drawable.icon_im_video);
        }
        // The content text is shown exactly as the message carries it; only the icon depends on
        // the type.
        holder.contentView.setText(voiceOrVideoChatMessage.getContent());
    }

    public Spannable getVoiceVideoSummary (VoiceOrVideoChatMessage voiceOrVideoChatMessage) {
        String type = voiceOrVideoChatMessage.getType();
        // Uses the same "0" rule as bindVoiceVideoView, so the row's icon and the conversation
        // preview always agree.
        if (type.equals("0")) {
            return new SpannableString(ResUtils.getString(R.string.str_voice_chat));
        } else {
            return new SpannableString(ResUtils.getString(R.string.str_vedio_chat));
        }
    }

    public void handleItemClick (View view, int position, VoiceOrVideoChatMessage voiceOrVideoChatMessage, UIMessage message) {
    }

    public void handleItemLongClick (View view, int position, VoiceOrVideoChatMessage voiceOrVideoChatMessage, UIMessage message) {
    }

    @Override
    public View newView (Context context, ViewGroup group) {
        // Inflated with a null parent, so the root's layout_ attributes are not applied here.
        View v = LayoutInflater.from(context).inflate(R.layout.im_voice_or_video_message_item_layout, null);
        VoiceVideoViewHolder holder = new VoiceVideoViewHolder();
        holder.typeIcon = (ImageView) v.findViewById(R.id.chat_type_iv);
        holder.contentView = (TextView) v.findViewById(R.id.chat_content_tv);
        v.setTag(holder);
        return v;
    }

}
