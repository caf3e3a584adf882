/*
 * Starts either EntryActivity or the login screen, choosing by the account's login state or by the
 * user's role.
 */
package com.zenvidor.hongyan.android.common;

import android.content.Context;
import android.content.Intent;

import com.zenvidor.hongyan.android.activity.ActivityStack;
import com.zenvidor.hongyan.android.activity.EntryActivity;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.account.login.BeautyLoginActivity;

/**
 * 判断跳转到BeautyLoginActivity还是EntryActivity
 */
public class LaunchRouter {

    public static void launchForCurrentUser(Context context) {
        boolean loginState = AccountManager.getInstance().isLogin();
        launchByLoginState(context, loginState);
    }

    public static void launchByLoginState(Context context, boolean isLogin) {

        if (isLogin) {
            EntryActivity.start(context);
        } else {
            Intent i = new Intent(context, BeautyLoginActivity.class);
            // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity, such
            // as the application.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

    public static void launchAfterRoleCheck(Context context) {
        // Every open activity is finished before the next screen starts; role 0 goes to
        // EntryActivity and any other role to the login screen.
        ActivityStack.getInstance().finishAllActivities();

        if (AccountManager.getInstance().getUserInfo().getRole() == 0) {
            EntryActivity.start(context);
        } else {
            Intent i = new Intent(context, BeautyLoginActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }
}
