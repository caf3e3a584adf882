/*
 * Shows a message with cancel and confirm buttons whose actions are set by the caller; the message
 * is set as text the caller builds.
 */
package com.zenvidor.hongyan.android.function.detail.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;

/**
 * Tells how many album items are locked and offers to unlock them by opening VIP.
 */
public class UnlockPicDialog extends Dialog {

    public UnlockPicDialog(Context context) {
        super(context);
        // The content view is set in the constructor, so the setters below can find their views as
        // soon as the dialog exists.
        setContentView(R.layout.dialog_unlock_pic);
    }

    public void setMessage(String message) {
        ((TextView) findViewById(R.id.tv_unlock_message)).setText(message);
    }

    public void setCancelListener(View.OnClickListener listener) {
        // The listener replaces the button's default handling; if it does not dismiss the dialog,
        // the dialog stays open.
        findViewById(R.id.btn_unlock_cancel).setOnClickListener(listener);
    }

    public void setConfirmListener(View.OnClickListener listener) {
        findViewById(R.id.btn_unlock_confirm).setOnClickListener(listener);
    }
}
