/*
 * Builds a message dialog on the dialog_message layout and keeps its four views. setTitle and the
 * button setters make their views visible, while the other views keep whatever visibility the
 * layout gives them. Every button setter routes through setButton, which wraps the listener so
 * that a missing listener closes the dialog.
 */
package com.zenvidor.hongyan.android.function.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;

/**
 * A message with an optional title and up to two buttons; a button without a listener closes it.
 */
public class MessageDialog extends Dialog {

    private final TextView titleView;
    private final TextView messageView;
    private final TextView negativeButton;
    private final TextView positiveButton;

    /**
     * The layout must contain all four ids, because the views are looked up only once, here.
     */
    public MessageDialog(Context context) {
        super(context, R.style.MessageDialogStyle);
        setContentView(R.layout.dialog_message);
        titleView = (TextView) findViewById(R.id.dialog_title);
        messageView = (TextView) findViewById(R.id.dialog_message);
        negativeButton = (TextView) findViewById(R.id.dialog_negative);
        positiveButton = (TextView) findViewById(R.id.dialog_positive);
    }

    public void setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setMessage(int resId) {
        messageView.setText(resId);
    }

    /**
     * colorId is a colour resource id, not a colour value; getColor resolves it to the actual
     * colour.
     */
    public void setMessage(String message, int colorId) {
        messageView.setText(message);
        messageView.setTextColor(getContext().getResources().getColor(colorId));
    }

    public void setContent(String message, int colorId) {
        setMessage(message, colorId);
    }

    public void setPositiveButton(int textId, View.OnClickListener listener) {
        setButton(positiveButton, textId, listener);
    }

    public void setConfirmButton(int textId, View.OnClickListener listener) {
        setPositiveButton(textId, listener);
    }

    /**
     * Passes text id 0, so the positive button keeps its current text and only gains visibility
     * and this listener.
     */
    public void setOnConfirmListener(View.OnClickListener listener) {
        setButton(positiveButton, 0, listener);
    }

    public void setNegativeButton(int textId, View.OnClickListener listener) {
        setButton(negativeButton, textId, listener);
    }

    private void setButton(TextView button, int textId, final View.OnClickListener listener) {
        // A text id of 0 means no text resource, so the button keeps the text it already has, for
        // example from setConfirmText.
        if (textId != 0) {
            button.setText(textId);
        }
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a listener is given, the dialog stays open, and the listener must dismiss
                // it itself, as NotEnoughGoldDialog's does.
                if (listener != null) {
                    listener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
    }
}
