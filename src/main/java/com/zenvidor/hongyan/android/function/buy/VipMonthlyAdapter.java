/*
 * Adapter for the monthly VIP plans in the config's svip_config list. Each row shows the month
 * count, the price, the songhuafei text when it is present, a day-price HTML snippet and a radio
 * button. Which radio is checked comes from CacheManager's selected index rather than adapter
 * state: -1 means nothing was chosen yet, so the server's default row, or the only row, is
 * checked. The first row always shows the recommend icon. Until setData supplies a config, the
 * adapter shows zero rows.
 */
package com.zenvidor.hongyan.android.function.buy;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.manager.CacheManager;

public class VipMonthlyAdapter extends BaseAdapter {

    private VIPConfigBean vipConfig;
    private Context context;

    public void setData(VIPConfigBean vipConfig) {
        this.vipConfig = vipConfig;
        notifyDataSetChanged();
    }

    public VipMonthlyAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null config and a null plan list both give zero rows.
        return vipConfig == null ? 0 : vipConfig.getSvip_config() == null ? 0 : vipConfig.getSvip_config().size();
    }

    @Override
    public Object getItem(int position) {
        return vipConfig.getSvip_config().get(position);
    }

    @Override
    public long getItemId(int position) {
        // All rows report id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MonthlyViewHolder holder = null;
        // A fresh item view is always inflated; convertView is not reused
        if (true) {
            convertView = LayoutInflater.from(context).inflate(R.layout.purchase_monthly_item, null);
            holder = new MonthlyViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MonthlyViewHolder) convertView.getTag();
        }

        // The recommend badge goes on position 0 whatever the default index is.
        if (position == 0) {
            holder.recommendIcon.setVisibility(View.VISIBLE);
        } else {
            holder.recommendIcon.setVisibility(View.GONE);
        }

        if (position == CacheManager.getInstance(context).getSelectedIndex()) {
            holder.radioButton.setChecked(true);
        } else {
            holder.radioButton.setChecked(false);
        }
        // This block decides the final checked state. With selected index -1, the default row (or
        // the only row) is checked; otherwise only the row equal to the selected index is checked.
        // For example, with default 2 and selected -1, row 2 is checked; with selected 0, row 0 is
        // checked and row 2 is not.
        if (position == vipConfig.getDefault_selected_index() || vipConfig.getSvip_config().size() == 1) {
            if (CacheManager.getInstance(context).getSelectedIndex() == -1) {
                holder.radioButton.setChecked(true);
            } else {
                if (position == CacheManager.getInstance(context).getSelectedIndex()) {
                    holder.radioButton.setChecked(true);
                } else {
                    holder.radioButton.setChecked(false);
                }
            }
        } else {
            if (position == CacheManager.getInstance(context).getSelectedIndex()) {
                holder.radioButton.setChecked(true);
            } else {
                holder.radioButton.setChecked(false);
            }
        }

        // The text is shown only when songhuafei is non-empty, and the view is hidden otherwise.
        if (!TextUtils.isEmpty(vipConfig.getSvip_config().get(position).getSonghuafei())) {
            holder.deliveryFeeText.setVisibility(View.VISIBLE);
            holder.deliveryFeeText.setText(vipConfig.getSvip_config().get(position).getSonghuafei());
        } else {
            holder.deliveryFeeText.setVisibility(View.GONE);
        }

        // Month and money are formatted through the str_months and str_rmb_id string resources.
        holder.monthText.setText(context.getString(R.string.str_months, vipConfig.getSvip_config().get(position).getMonth()));
        holder.moneyText.setText(context.getString(R.string.str_rmb_id, vipConfig.getSvip_config().get(position).getMoney()));
        // day_price is treated as HTML markup and rendered with Html.fromHtml.
        holder.dayPriceText.setText(Html.fromHtml(vipConfig.getSvip_config().get(position).getDay_price()));

        return convertView;
    }


    /**
     * Looks up each row's six child views once after inflation so getView can bind them directly.
     */
    public class MonthlyViewHolder {
        ImageView recommendIcon;
        TextView monthText;
        TextView moneyText;
        TextView deliveryFeeText;
        TextView dayPriceText;
        RadioButton radioButton;

        public MonthlyViewHolder(View convertView) {
            recommendIcon = (ImageView) convertView.findViewById(R.id.iv_recommend);
            monthText = (TextView) convertView.findViewById(R.id.tv_month);
            moneyText = (TextView) convertView.findViewById(R.id.tv_money);
            deliveryFeeText = (TextView) convertView.findViewById(R.id.tv_songhuafei);
            dayPriceText = (TextView) convertView.findViewById(R.id.tv_item_desc);
            radioButton = (RadioButton) convertView.findViewById(R.id.radioBtn);
        }
    }
}
