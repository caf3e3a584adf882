/*
 * A dialog with two buttons: confirm runs the caller's listener and cancel only dismisses.
 */
package com.zenvidor.hongyan.android.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.zenvidor.hongyan.android.R;

/**
 * Asks the user to confirm blocking someone. The confirm button (suer_btn) goes to the given
 * listener; cancel closes the dialog.
 */
public class ConfirmDialog extends Dialog {

    public ConfirmDialog(Activity activity, View.OnClickListener confirmListener) {
        super(activity);
        setContentView(R.layout.dialog_confirm);
        // The caller's listener is the button's only action, so it has to dismiss the dialog
        // itself if the dialog should close.
        findViewById(R.id.suer_btn).setOnClickListener(confirmListener);
        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
