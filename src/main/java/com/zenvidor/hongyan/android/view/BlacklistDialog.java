/*
 * A dialog in the message style with a message text and a confirm button that only dismisses it.
 */
package com.zenvidor.hongyan.android.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;

/**
 * Tells the user a blacklist stands between them and the partner; the button closes it.
 */
public class BlacklistDialog extends Dialog {

    public BlacklistDialog(Context context) {
        super(context, R.style.MessageDialogStyle);
        setContentView(R.layout.dialog_blacklist);
        findViewById(R.id.blacklist_confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Takes a string resource id and replaces the layout's message text with it.
     */
    public void setMessage(int resId) {
        ((TextView) findViewById(R.id.blacklist_message_tv)).setText(resId);
    }
}
