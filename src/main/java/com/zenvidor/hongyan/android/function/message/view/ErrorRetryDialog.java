/*
 * Shows a fixed error layout in the message dialog style. The retry button does nothing until
 * setRetryListener is called, and calling it again replaces the listener.
 */
package com.zenvidor.hongyan.android.function.message.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.zenvidor.hongyan.android.R;

/**
 * Tells the user the chat could not be loaded; the retry button goes to the given listener.
 */
public class ErrorRetryDialog extends Dialog {

    public ErrorRetryDialog(Context context) {
        super(context, R.style.MessageDialogStyle);
        setContentView(R.layout.dialog_error_retry);
    }

    public void setRetryListener(View.OnClickListener listener) {
        findViewById(R.id.retry_btn).setOnClickListener(listener);
    }
}
