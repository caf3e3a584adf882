/*
 * Renders the chat-list item for an upgrade message, and the ProviderTag annotation binds this
 * provider to UpgradeMessage content with no progress indicator. newView inflates the item layout
 * and stores a holder for its level TextView as the view's tag. bindView casts the content and
 * hands it to bindUpgradeView, which reads that tag, picks a level drawable from the level string
 * and shows the name. getContentSummary returns one fixed resource string whatever the message
 * holds, and the click and long-click hooks do nothing.
 */
package com.zenvidor.hongyan.android.function.message.provide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.utils.ResUtils;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.MessageContent;

/**
 * 升级消息提供者
 */
@ProviderTag(messageContent = UpgradeMessage.class, showProgress = false)
public class UpgradeMessageProvider extends IContainerItemProvider.MessageProvider {

    /**
     * Filled once in newView and kept as the item view's tag, so binding a recycled view needs no
     * findViewById call.
     */
    class UpgradeViewHolder {
        TextView levelView;
    }

    @Override
    public void bindView (View v, int position, MessageContent data, UIMessage message) {
        bindUpgradeView(v, position, (UpgradeMessage) data, message);
    }

    @Override
    public Spannable getContentSummary (MessageContent data) {
        return getUpgradeSummary((UpgradeMessage) data);
    }

    @Override
    public void onItemClick (View view, int position, MessageContent data, UIMessage message) {
        handleItemClick(view, position, (UpgradeMessage) data, message);
    }

    @Override
    public void onItemLongClick (View view, int position, MessageContent data, UIMessage message) {
        handleItemLongClick(view, position, (UpgradeMessage) data, message);
    }

    public void bindUpgradeView (View v, int position, UpgradeMessage upgradeMessage, UIMessage message) {
        // The tag is set only in newView, so v must be a view this provider created; any other
        // view gives a ClassCastException or a null holder.
        UpgradeViewHolder holder = (UpgradeViewHolder) v.getTag();
        String levelNO = upgradeMessage.getLevel();
        String name = upgradeMessage.getName();
        Drawable drawble = null;
        // The level is compared as a string: "1" to "6" each select one drawable, and any other
        // value, such as "7", leaves drawble null. A null level throws NullPointerException here.
        if (levelNO.equals("1")) {
            drawble = v.getContext().getResources().getDrawable(R.drawable.user_level_nanjue_one);
        } else if (levelNO.equals("2")) {
            drawble = v.getContext().getResources().getDrawable(R.drawable.user_level_zijue_two);
        } else if (levelNO.equals("3")) {
            drawble = v.getContext().getResources().getDrawable(R.drawable.user_level_bojue_three);
        } else if (levelNO.equals("4")) {
            drawble = v.getContext().getResources().getDrawable(R.drawable.user_level_houjue_four);
        } else if (levelNO.equals("5")) {
            drawble = v.getContext().getResources().getDrawable(R.drawable.user_level_gongjue_five);
        } else if (levelNO.equals("6")) {
            drawble = v.getContext().getResources().getDrawable(R.drawable.user_level_guowang_six);
        }
        // The drawable goes in the right-hand slot at its intrinsic size; a null drawble clears
        // any icon left there by an earlier binding of this recycled view.
        holder.levelView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawble, null);
        holder.levelView.setText(name);
    }

    public Spannable getUpgradeSummary (UpgradeMessage upgradeMessage) {
        // The summary does not depend on the message, so every upgrade message gets the same
        // preview text.
        return new SpannableString(ResUtils.getString(R.string.str_upgrade_tips_5));
    }

    public void handleItemClick (View view, int position, UpgradeMessage upgradeMessage, UIMessage message) {
    }

    public void handleItemLongClick (View view, int position, UpgradeMessage upgradeMessage, UIMessage message) {
    }

    @Override
    public View newView (Context context, ViewGroup group) {
        // Inflating with a null parent means the root element's layout_ attributes are not applied
        // at this point.
        View v = LayoutInflater.from(context).inflate(R.layout.im_upgrade_message_item_layout, null);
        UpgradeViewHolder holder = new UpgradeViewHolder();
        holder.levelView = (TextView) v.findViewById(R.id.user_level_tv);
        v.setTag(holder);
        return v;
    }

}
