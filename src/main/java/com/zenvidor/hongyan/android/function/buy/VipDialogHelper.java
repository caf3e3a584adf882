/*
 * Shows a message dialog with the given text that neither back nor an outside tap can close. Its
 * positive button opens PurchaseActivity with the passed scene, and its negative button is given
 * no listener.
 */
package com.zenvidor.hongyan.android.function.buy;

import android.app.Activity;
import android.view.View;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.common.MessageDialog;

public class VipDialogHelper {
    public static void showNeedVipDialog(final Activity activity, int messageResId, final int scene) {
        // A finishing activity is skipped so that the dialog is never attached to a window that is
        // going away.
        if (!activity.isFinishing()) {
            final MessageDialog dialog = new MessageDialog(activity);
            dialog.setMessage(messageResId);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setPositiveButton(R.string.go_to_open, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PurchaseActivity.start(activity, 0, scene);
                }
            });
            dialog.setNegativeButton(R.string.str_ikown, null);
            dialog.show();
        }
    }

}
