/*
 * Extends MessageDialog with the icon and the close button turned on at construction. Callers can
 * turn them off again, drop the negative button, or show the positive button with a text. Every
 * lookup uses the layout that the parent constructor sets, so it works only after super(context).
 */
package com.zenvidor.hongyan.android.function.common;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;

/**
 * A message dialog with an icon and a close button, either of which can be hidden.
 */
public class LoadingHelper extends MessageDialog {

    public LoadingHelper(Context context) {
        super(context);
        findViewById(R.id.dialog_icon).setVisibility(View.VISIBLE);
        View close = findViewById(R.id.dialog_close);
        close.setVisibility(View.VISIBLE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Hides only the negative button. The positive button becomes visible only through
     * setConfirmText or a MessageDialog button setter.
     */
    public void setSingleButton() {
        findViewById(R.id.dialog_negative).setVisibility(View.GONE);
    }

    public void hideIcon() {
        findViewById(R.id.dialog_icon).setVisibility(View.GONE);
    }

    public void hideCloseButton() {
        findViewById(R.id.dialog_close).setVisibility(View.GONE);
    }

    /**
     * No listener is attached here. setOnConfirmListener passes text id 0, which keeps this text
     * and adds the click action.
     */
    public void setConfirmText(String text) {
        TextView confirm = (TextView) findViewById(R.id.dialog_positive);
        confirm.setText(text);
        confirm.setVisibility(View.VISIBLE);
    }
}
