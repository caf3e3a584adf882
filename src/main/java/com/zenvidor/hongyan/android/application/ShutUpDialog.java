/*
 * A dialog built from the kick-out layout whose confirm button dismisses it, signs the account
 * out, and then lets LaunchRouter choose the next screen.
 */
package com.zenvidor.hongyan.android.application;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.common.LaunchRouter;
import com.zenvidor.hongyan.android.function.account.AccountManager;

/**
 * Tells the user the account was signed in on another device; its button signs out and opens the
 * sign-in screen of the account's role.
 */
public class ShutUpDialog extends Dialog {

    public ShutUpDialog(final Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_kick_out);
        findViewById(R.id.kick_out_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first. Logout then runs before LaunchRouter, so the router
                // runs against the signed-out account rather than the old session.
                dismiss();
                AccountManager.getInstance().logout();
                LaunchRouter.launchAfterRoleCheck(context);
            }
        });
    }
}
