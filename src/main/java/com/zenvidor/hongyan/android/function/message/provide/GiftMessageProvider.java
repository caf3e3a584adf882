/*
 * Renders a chat item for GiftMessage content as a bubble with an icon, title, content and reward
 * text. newView inflates the layout and caches its child views in a GiftViewHolder stored as the
 * view tag. bindView casts the content and passes it to showGiftMessage, which reads that holder
 * back, so each bound view must come from newView. The list summary is a fixed string, and the
 * click handlers do nothing.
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
import com.zenvidor.hongyan.android.utils.image.ImageLoader;
import com.zenvidor.hongyan.android.utils.ResUtils;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

@ProviderTag(messageContent = GiftMessage.class,showProgress = false)
public class GiftMessageProvider extends IContainerItemProvider.MessageProvider {
    @Override
    public void bindView(View view, int i, MessageContent content, UIMessage uiMessage) {
        showGiftMessage(view, i, (GiftMessage) content, uiMessage);
    }

    @Override
    public Spannable getContentSummary(MessageContent content) {
        return buildSummary((GiftMessage) content);
    }

    @Override
    public void onItemClick(View view, int i, MessageContent content, UIMessage uiMessage) {
        handleItemClick(view, i, (GiftMessage) content, uiMessage);
    }

    @Override
    public void onItemLongClick(View view, int i, MessageContent content, UIMessage uiMessage) {
        handleItemLongClick(view, i, (GiftMessage) content, uiMessage);
    }

    public void showGiftMessage(View view, int position, GiftMessage giftMessage, UIMessage uiMessage) {
        GiftViewHolder giftViewHolder = (GiftViewHolder) view.getTag();
        // Received gifts get the left bubble and anything else, sent ones included, the right
        // bubble. Both branches set a background so a reused view never keeps the previous
        // message's side.
        if (uiMessage.getMessageDirection() == Message.MessageDirection.RECEIVE) {
            giftViewHolder.rootView.setBackgroundResource(R.drawable.rc_ic_bubble_left);
        } else {
            giftViewHolder.rootView.setBackgroundResource(R.drawable.rc_ic_bubble_right);
        }
        // getIconID must parse as an int because it is passed as the third argument to
        // displayImage; a non-numeric id makes parseInt throw NumberFormatException.
        ImageLoader.getInstance().displayImage(giftMessage.getGiftUrl(), giftViewHolder.giftIconView, Integer.parseInt(giftMessage.getIconID()));
        // contentView is forced visible on every bind, whatever the message text is.
        giftViewHolder.contentView.setVisibility(View.VISIBLE);
        giftViewHolder.titleView.setText(giftMessage.getTitle());
        giftViewHolder.contentView.setText(giftMessage.getContent());
        giftViewHolder.rewardView.setText(giftMessage.getReward());
    }

    public Spannable buildSummary(GiftMessage giftMessage) {
        return (new SpannableString(ResUtils.getString(R.string.str_gift_message)));
    }

    public void handleItemClick(View view, int i, GiftMessage giftMessage, UIMessage uiMessage) {

    }

    public void handleItemLongClick(View view, int i, GiftMessage giftMessage, UIMessage uiMessage) {

    }

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(R.layout.im_gift_message_item_layout, null);
        GiftViewHolder giftViewHolder = new GiftViewHolder();
        // These ids must exist in the inflated layout; findViewById returns null for a missing id,
        // and showGiftMessage would then fail on that field.
        giftViewHolder.giftIconView = (ImageView) view.findViewById(R.id.gitf_icon_iv);
        giftViewHolder.titleView = (TextView) view.findViewById(R.id.title_tv);
        giftViewHolder.contentView = (TextView) view.findViewById(R.id.content_tv);
        giftViewHolder.rewardView = (TextView) view.findViewById(R.id.reward_tv);
        giftViewHolder.rootView = view.findViewById(R.id.root_view);
        view.setTag(giftViewHolder);
        return view;
    }

    /**
     * Caches child views so that binding skips repeated findViewById lookups.
     */
    class GiftViewHolder{
        View rootView;
        ImageView giftIconView;
        TextView titleView;
        TextView contentView;
        TextView rewardView;
    }
}
