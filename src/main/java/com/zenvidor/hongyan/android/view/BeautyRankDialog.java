/*
 * A dialog built from a layout whose close button dismisses it. bindData fills the rank label and
 * rebuilds the list of givers from a BeautyStarGiftRankBean, and it can be called again on the
 * same dialog.
 */
package com.zenvidor.hongyan.android.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.message.bean.BeautyStarGiftRankBean;

/**
 * A star beauty's gift rank: her place and the users closest to her.
 */
public class BeautyRankDialog extends Dialog {

    public BeautyRankDialog(Context context) {
        super(context, R.style.MessageDialogStyle);
        setContentView(R.layout.dialog_beauty_rank);
        findViewById(R.id.rank_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void bindData(BeautyStarGiftRankBean rank) {
        TextView rankView = (TextView) findViewById(R.id.rank_tv);
        // A rank of 0 or below shows the not-in-list string; rank 3, for example, shows "No.3".
        rankView.setText(rank.getRank() > 0 ? "No." + rank.getRank() : getContext().getString(R.string.not_in_list));
        LinearLayout listLayout = (LinearLayout) findViewById(R.id.rank_list_ll);
        // Cleared first so that a repeated bind replaces the old rows instead of adding to them.
        listLayout.removeAllViews();
        if (rank.getList() != null) {
            for (BeautyStarGiftRankBean.Giver giver : rank.getList()) {
                TextView row = new TextView(getContext());
                // One plain TextView per giver, formatted from nickname and count; a null list
                // leaves the list empty.
                row.setText(getContext().getString(R.string.str_rank_giver, giver.getNickname(), giver.getNum()));
                listLayout.addView(row);
            }
        }
    }
}
