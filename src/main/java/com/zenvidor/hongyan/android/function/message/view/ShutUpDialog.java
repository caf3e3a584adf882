/*
 * Shows a fixed mute notice whose confirm button only dismisses it. setShutUpTime puts the time
 * into a formatted string resource, and it may be called any time after construction, because the
 * layout is set there.
 */
package com.zenvidor.hongyan.android.function.message.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;

/**
 * Tells the user they may not chat until the given time.
 */
public class ShutUpDialog extends Dialog {

    public ShutUpDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_shut_up);
        findViewById(R.id.shut_up_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setShutUpTime(String time) {
        ((TextView) findViewById(R.id.tv_shut_up_time)).setText(getContext().getString(R.string.str_shut_up_time, time));
    }
}
