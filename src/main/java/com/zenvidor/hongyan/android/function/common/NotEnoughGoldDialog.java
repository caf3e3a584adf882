/*
 * Shows the balance and the price in one message. A think-more button just closes the dialog; a
 * top-up button closes it and opens ChargeActivity with the same two numbers.
 */
package com.zenvidor.hongyan.android.function.common;

import android.app.Activity;
import android.view.View;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.detail.ChargeActivity;

/**
 * Tells the user the coins fall short of a purchase, and offers the top-up screen.
 */
public class NotEnoughGoldDialog extends MessageDialog {

    public NotEnoughGoldDialog(final Activity activity, final int balance, final int need) {
        super(activity);
        setMessage(activity.getString(R.string.msg_not_enough_gold, balance, need));
        setNegativeButton(R.string.title_think_more, null);
        setPositiveButton(R.string.go_to_charge, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses explicitly, because a given listener replaces MessageDialog's own
                // close on click.
                dismiss();
                ChargeActivity.startCharge(activity, balance, need);
            }
        });
    }
}
