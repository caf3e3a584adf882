/*
 * A Dialog that applies the common_dialog_style theme from resources; subclasses supply the
 * content and behavior.
 */
package com.zenvidor.hongyan.android.function.mine.view;

import android.app.Dialog;
import android.content.Context;

import com.zenvidor.hongyan.android.R;

/**
 * The app's plain dialog: no title, the app's dialog look.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context, R.style.common_dialog_style);
    }
}
