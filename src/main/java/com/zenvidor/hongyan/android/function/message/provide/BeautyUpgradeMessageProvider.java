/*
 * Renders a chat item for BeautyUpgradeMessage content. newView inflates the item layout and
 * stores a holder in the view's tag, and bindView later reads that holder back to fill the tips
 * text, so a view must come from newView before it is bound. The kit's generic overrides cast
 * MessageContent to BeautyUpgradeMessage and forward to public helper methods. Click and
 * long-click handlers do nothing.
 */
package com.zenvidor.hongyan.android.function.message.provide;

import android.content.Context;
import android.text.Html;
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
 * The annotation ties this provider to BeautyUpgradeMessage, which is what makes the casts in the
 * overrides hold.
 */
@ProviderTag(messageContent = BeautyUpgradeMessage.class,showProgress = false)
public class BeautyUpgradeMessageProvider extends IContainerItemProvider.MessageProvider {
    @Override
    public void bindView(View view, int i, MessageContent content, UIMessage uiMessage) {
        showUpgradeTips(view, i, (BeautyUpgradeMessage) content, uiMessage);
    }

    @Override
    public Spannable getContentSummary(MessageContent content) {
        return buildSummary((BeautyUpgradeMessage) content);
    }

    @Override
    public void onItemClick(View view, int i, MessageContent content, UIMessage uiMessage) {
        handleItemClick(view, i, (BeautyUpgradeMessage) content, uiMessage);
    }

    @Override
    public void onItemLongClick(View view, int i, MessageContent content, UIMessage uiMessage) {
        handleItemLongClick(view, i, (BeautyUpgradeMessage) content, uiMessage);
    }

    public void showUpgradeTips(View view, int position, BeautyUpgradeMessage message, UIMessage uiMessage) {
        BeautyUpgradeViewHolder beautyUpgradeViewHolder = (BeautyUpgradeViewHolder) view.getTag();
        // Both grades are shown one higher than stored, so an original grade 0 and final grade 2
        // are formatted as 1 and 3 into the tips string. The result is then parsed as HTML so
        // markup in the resource can style it.
        String str = String.format(ResUtils.getString(R.string.str_level_upgrade_tips),
                (message.getOriGrade() + 1), (message.getFinalGrade() + 1));
        beautyUpgradeViewHolder.tipsText.setText(Html.fromHtml(str));
    }

    public Spannable buildSummary(BeautyUpgradeMessage upgradeMessage) {
        // The summary ignores the message and is the same fixed string resource for every upgrade.
        return (new SpannableString(ResUtils.getString(R.string.str_upgrade_tips_5)));
    }

    public void handleItemClick(View view, int i, BeautyUpgradeMessage upgradeMessage, UIMessage uiMessage) {

    }

    public void handleItemLongClick(View view, int i, BeautyUpgradeMessage upgradeMessage, UIMessage uiMessage) {

    }

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(R.layout.im_beauty_upgrade_message_item, null);
        BeautyUpgradeViewHolder beautyUpgradeViewHolder = new BeautyUpgradeViewHolder();
        beautyUpgradeViewHolder.tipsText = (TextView) view.findViewById(R.id.upgrade_tips_tv);
        view.setTag(beautyUpgradeViewHolder);
        return view;
    }

    class BeautyUpgradeViewHolder {
        TextView tipsText;
    }
}
