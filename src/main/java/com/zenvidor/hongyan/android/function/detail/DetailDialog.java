/*
 * A plain Dialog on the given context's default theme, with no content or behaviour of its own.
 */
package com.zenvidor.hongyan.android.function.detail;

import android.app.Dialog;
import android.content.Context;

/**
 * A beauty's details in a dialog over another screen.
 */
public class DetailDialog extends Dialog {

    public DetailDialog(Context context) {
        super(context);
    }
}
