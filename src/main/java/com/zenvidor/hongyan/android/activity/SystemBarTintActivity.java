/*
 * Collects the dialogs passed to addDialog and, in onDestroy, dismisses any that are still showing
 * before the screen is torn down.
 */
package com.zenvidor.hongyan.android.activity;

import android.app.Dialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen that keeps the dialogs it shows and dismisses those still showing when it is destroyed.
 */
public class SystemBarTintActivity extends IActivity {

    /**
     * The list only grows. Dismissed dialogs stay in it and are passed over by the isShowing
     * check.
     */
    private final List<Dialog> dialogs = new ArrayList<>();

    public void addDialog(Dialog dialog) {
        dialogs.add(dialog);
    }

    @Override
    protected void onDestroy() {
        // Dismissal runs before super.onDestroy, while the screen's window still exists.
        for (Dialog dialog : dialogs) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        super.onDestroy();
    }
}
