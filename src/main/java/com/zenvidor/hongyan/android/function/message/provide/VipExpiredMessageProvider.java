/*
 * Renders the chat-list item for a VIP-expired message. newView inflates the layout and caches
 * five child views in a holder stored as the view's tag. bindView casts the content and hands it
 * to bindVipExpiredView, which sets a fixed icon and tip and formats a warning with the message's
 * day count rendered as HTML. It also shows the end time and wires a renew button that opens the
 * purchase screen. The summary is one fixed string, and the click and long-click hooks are empty.
 */
package com.zenvidor.hongyan.android.function.message.provide;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.buy.PurchaseActivity;
import com.zenvidor.hongyan.android.utils.ResUtils;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.MessageContent;

/**
 * （超级）会员过期提供者
 */
@ProviderTag(messageContent = VIPExpiredMessage.class, showProgress = false)
public class VipExpiredMessageProvider extends IContainerItemProvider.MessageProvider {

    /**
     * Each field is looked up by id in newView; bindVipExpiredView only reads them back through
     * the view's tag.
     */
    class VipExpiredViewHolder {
        ImageView iconView;
        TextView tipView;
        TextView warningView;
        Button renewButton;
        TextView endTimeView;
    }

    @Override
    public void bindView (View v, int position, MessageContent data, UIMessage message) {
        bindVipExpiredView(v, position, (VIPExpiredMessage) data, message);
    }

    @Override
    public Spannable getContentSummary (MessageContent data) {
        return getVipExpiredSummary((VIPExpiredMessage) data);
    }

    @Override
    public void onItemClick (View view, int position, MessageContent data, UIMessage message) {
        handleItemClick(view, position, (VIPExpiredMessage) data, message);
    }

    @Override
    public void onItemLongClick (View view, int position, MessageContent data, UIMessage message) {
        handleItemLongClick(view, position, (VIPExpiredMessage) data, message);
    }

    public void bindVipExpiredView (View v, int position, VIPExpiredMessage vipExpiredMessage, UIMessage message) {
        // The holder comes from the tag set in newView, so v must have been created by this
        // provider.
        VipExpiredViewHolder holder = (VipExpiredViewHolder) v.getTag();
        holder.iconView.setBackgroundResource(R.drawable.icon_im_vip_expricd_message);
        holder.tipView.setText(R.string.str_vip_expried_tips);
        // The day count is put into a resource template with String.format, and Html.fromHtml then
        // turns any markup in that template into styled text.
        String string = String.format(ResUtils.getString(R.string.str_vip_past_tips), vipExpiredMessage.getDays());
        holder.warningView.setText(Html.fromHtml(string));
        holder.endTimeView.setText(vipExpiredMessage.getEnd());
        holder.renewButton.setText(R.string.str_inmediately_renew);
        // setOnClickListener replaces the listener set by an earlier bind, so a recycled row still
        // has only one renew handler.
        holder.renewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                // Uses the clicked button's context to start the purchase screen, passing the
                // arguments 0 and 32 unchanged.
                PurchaseActivity.start(v.getContext(), 0, 32);
            }
        });
    }

    public Spannable getVipExpiredSummary (VIPExpiredMessage vipExpiredMessage) {
        // The preview text is the same for every VIP-expired message, whatever its days or end
        // time.
        return new SpannableString(ResUtils.getString(R.string.str_vip_past_message));
    }

    public void handleItemClick (View view, int position, VIPExpiredMessage vipExpiredMessage, UIMessage message) {
    }

    public void handleItemLongClick (View view, int position, VIPExpiredMessage vipExpiredMessage, UIMessage message) {
    }

    @Override
    public View newView (Context context, ViewGroup group) {
        // Inflated with a null parent, so the root's layout_ attributes are not applied here; the
        // holder is attached as the tag before the view is returned.
        View v = LayoutInflater.from(context).inflate(R.layout.im_vipexpried_message_item_layout, null);
        VipExpiredViewHolder holder = new VipExpiredViewHolder();
        holder.iconView = (ImageView) v.findViewById(R.id.true_love_message_iv);
        holder.tipView = (TextView) v.findViewById(R.id.true_love_tip_tv);
        holder.warningView = (TextView) v.findViewById(R.id.true_love_wraming_tips_tv);
        holder.endTimeView = (TextView) v.findViewById(R.id.end_time_tv);
        holder.renewButton = (Button) v.findViewById(R.id.immediately_renew_btn);
        v.setTag(holder);
        return v;
    }

}
