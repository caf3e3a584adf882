/*
 * A focusable popup that closes on an outside touch, inflated from dialog_live_contribution.
 * Callers set its size and the contribution list, then call refresh to rebuild the rows. refresh
 * empties the list layout and either shows the empty text or adds one row per contributor with
 * rank, avatar, VIP mark, name and gold, in the order given.
 */
package com.zenvidor.hongyan.android.function.live.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.live.LivePlayFragment;
import com.zenvidor.hongyan.android.function.live.bean.ContributeBean;
import com.zenvidor.hongyan.android.view.HeaderView;

import java.util.List;

/**
 * A popup over a live room listing who gave its host most in this show, biggest first.
 */
public class ContributionDialog extends PopupWindow {

    private final Activity activity;
    private final LinearLayout listLayout;
    private final TextView emptyView;
    /**
     * Held by reference, not copied; nothing changes on screen until refresh.
     */
    private List<ContributeBean> contributions;

    public ContributionDialog(Activity activity, LivePlayFragment fragment) {
        super(LayoutInflater.from(activity).inflate(R.layout.dialog_live_contribution, null));
        this.activity = activity;
        listLayout = (LinearLayout) getContentView().findViewById(R.id.contribution_list);
        emptyView = (TextView) getContentView().findViewById(R.id.contribution_empty);
        setFocusable(true);
        setOutsideTouchable(true);
        // A PopupWindow needs a background drawable for an outside touch to dismiss it on many
        // Android versions; a transparent one leaves only the layout's own look.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setLayoutSize(int width, int height) {
        setWidth(width);
        setHeight(height);
    }

    public void setContributions(List<ContributeBean> contributions) {
        this.contributions = contributions;
    }

    /**
     * Shows the contributions last set.
     */
    public void refresh() {
        // Cleared first, so a second refresh never doubles the rows.
        listLayout.removeAllViews();
        // A null list and an empty one both show the empty text.
        boolean empty = contributions == null || contributions.isEmpty();
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        if (empty) {
            return;
        }
        for (int i = 0; i < contributions.size(); i++) {
            ContributeBean contribute = contributions.get(i);
            // Inflated against the list layout but not attached; addView below then gives it
            // match-parent width.
            View row = LayoutInflater.from(activity).inflate(R.layout.item_live_contribution, listLayout, false);
            ((TextView) row.findViewById(R.id.rank)).setText(Integer.toString(i + 1));
            HeaderView avatar = (HeaderView) row.findViewById(R.id.avatar);
            avatar.setHeaderUrl(contribute.getHeader());
            avatar.setIsVip(contribute.isSvip());
            ((TextView) row.findViewById(R.id.name)).setText(contribute.getNickname());
            ((TextView) row.findViewById(R.id.gold)).setText(activity.getString(R.string.live_contribution_gold, contribute.getGold()));
            listLayout.addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
