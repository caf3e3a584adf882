/*
 * Draws rows for system conversations in the conversation list, with a fixed title and an official
 * badge. newView inflates the same item layout as private conversations and caches its child
 * views, including an intimacy icon, in a holder tag that showConversation reads back. The content
 * text is the draft if there is one, otherwise the last message, trimmed when it contains the
 * sender id. Unread counts follow the same 99+ rule as private rows.
 */
package com.zenvidor.hongyan.android.function.message.provide;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;

import io.rong.imkit.RongContext;
import io.rong.imkit.emoticon.AndroidEmoji;
import io.rong.imkit.model.ConversationProviderTag;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.utils.RongDateUtils;
import io.rong.imkit.widget.provider.IContainerItemProvider;

@ConversationProviderTag(conversationType = "system",  portraitPosition = 1 )
public class SystemConversationProvider implements IContainerItemProvider.ConversationProvider {
    @Override
    public void bindView(View view, int position, Object data) {
        // The kit passes an untyped object; this provider handles only UIConversation, and any
        // other type makes the cast throw ClassCastException.
        showConversation(view, position, (UIConversation) data);
    }

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(R.layout.im_base_private_conversation_item, null);
        SystemConversationViewHolder systemConversationViewHolder = new SystemConversationViewHolder();
        systemConversationViewHolder.titleView = (TextView) view.findViewById(R.id.rc_conversation_title);
        systemConversationViewHolder.timeView = (TextView) view.findViewById(R.id.rc_conversation_time);
        systemConversationViewHolder.contentView = (TextView) view.findViewById(R.id.rc_conversation_content);
        systemConversationViewHolder.unreadCountView = (TextView) view.findViewById(R.id.unread_message_count_tv);
        // intimacy_iv is looked up only here, and showConversation hides it on every non-null
        // bind.
        systemConversationViewHolder.intimacyIconView = (ImageView) view.findViewById(R.id.intimacy_iv);
        systemConversationViewHolder.certifiedNameView = (TextView) view.findViewById(R.id.certified_name);
        view.setTag(systemConversationViewHolder);
        return  view;
    }

    public void showConversation(View view, int i, UIConversation uiConversation) {
        SystemConversationViewHolder systemConversationViewHolder = (SystemConversationViewHolder) view.getTag();
        // A null conversation clears only the three text fields; the badge, icon and unread count
        // keep their previous state.
        if (uiConversation == null) {
            systemConversationViewHolder.titleView.setText(null);
            systemConversationViewHolder.timeView.setText(null);
            systemConversationViewHolder.contentView.setText(null);
        }else{
            // The title comes from a string resource, not from the sender, so every system row
            // shows the same title.
            systemConversationViewHolder.titleView.setText(view.getContext().getString(R.string.str_system_message));
            String date= RongDateUtils.getConversationListFormatDate(uiConversation.getUIConversationTime(),view.getContext());
            systemConversationViewHolder.timeView.setText(date);
            // A non-empty draft wins over the message content and is prefixed with the coloured
            // draft label, as in private rows.
            if (!TextUtils.isEmpty(uiConversation.getDraft())) {
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                SpannableString spannableString = new SpannableString(view.getContext().getString(R.string.rc_message_content_draft));
                spannableString.setSpan(new ForegroundColorSpan(view.getContext().getResources().getColor(R.color.rc_draft_color)), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.append(spannableString).append(" : ").append(uiConversation.getDraft());
                AndroidEmoji.ensure(spannableStringBuilder);
                systemConversationViewHolder.contentView.setText(spannableStringBuilder);
            } else {
                // The content is converted to a plain String, which drops any spans it carried.
                String systemContent = uiConversation.getConversationContent().toString();
                // When the content mentions the sender id, only the text after the first ':' is
                // kept (all of it when there is none), with all spaces removed, so
                // "abc: hello world" becomes "helloworld".
                if (systemContent.contains(uiConversation.getConversationSenderId())) {
                    systemContent = systemContent.substring(systemContent.indexOf(':') + 1).replace(" ", "");
                }
                systemConversationViewHolder.contentView.setText(systemContent);
            }
            systemConversationViewHolder.intimacyIconView.setVisibility(View.GONE);
            // The official badge replaces any certified name. It is set visible on each bind so
            // that the row's earlier state cannot hide it.
            systemConversationViewHolder.certifiedNameView.setVisibility(View.VISIBLE);
            systemConversationViewHolder.certifiedNameView.setText(view.getContext().getString(R.string.str_offical));

            //没有读取信息时隐藏未读数量
            if (uiConversation.getUnReadMessageCount() <= 0) {
                systemConversationViewHolder.unreadCountView.setVisibility(View.GONE);
            } else {
                //未读数量设置
                if (uiConversation.getUnReadType().equals(UIConversation.UnreadRemindType.REMIND_WITH_COUNTING)) {
                    // For example, 120 unread shows "99+" and 7 shows "7"; any remind type other
                    // than counting hides the badge, even when messages are unread.
                    if (uiConversation.getUnReadMessageCount() > 99) {
                        systemConversationViewHolder.unreadCountView.setText("99+");
                    } else {
                        systemConversationViewHolder.unreadCountView.setText(Integer.toString(uiConversation.getUnReadMessageCount()));
                    }
                    systemConversationViewHolder.unreadCountView.setVisibility(View.VISIBLE);
                } else {
                    systemConversationViewHolder.unreadCountView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public String getTitle(String s) {
        // With no cached user info, the raw id is returned as the title; the cache is queried
        // twice.
        return RongContext.getInstance().getUserInfoFromCache(s) == null ? s : RongContext.getInstance().getUserInfoFromCache(s).getName();
    }

    @Override
    public Uri getPortraitUri(String s) {
        // Returns null when the cache has no entry for the id.
        return RongContext.getInstance().getUserInfoFromCache(s) == null ? null : RongContext.getInstance().getUserInfoFromCache(s).getPortraitUri();
    }

    /**
     * This holder is kept in the row's tag, so rebinding reuses the views already looked up.
     */
    class SystemConversationViewHolder{
        TextView titleView;
        TextView timeView;
        TextView contentView;
        TextView unreadCountView;
        ImageView intimacyIconView;
        TextView certifiedNameView;
    }
}
