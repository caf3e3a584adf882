/*
 * Reuses the main sign-in screen and its whole flow, changing only the title, the endpoint and the
 * home screen. LoginActivity.login reads loginUrl() on every tap and calls startHome() when no
 * caller waits for a result, so both overrides apply to each attempt.
 */
package com.zenvidor.hongyan.android.function.account.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.BeautyMainActivity;
import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.view.SimpleActionBar;

/**
 * Sign-in of a beauty account, through the beauty API; it opens the beauty's home screen.
 */
public class BeautyLoginActivity extends LoginActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, BeautyLoginActivity.class);
        // A context that is not an Activity has no task to start the screen into, so Android needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first because it sets the layout; looking up title_bar before it
        // would find nothing.
        super.onCreate(savedInstanceState);
        ((SimpleActionBar) findViewById(R.id.title_bar)).setTitle(R.string.title_beauty_login);
    }

    @Override
    protected String loginUrl() {
        return ServerUrls.buildBeautyApiUrl("login");
    }

    @Override
    protected void startHome() {
        startActivity(new Intent(this, BeautyMainActivity.class));
    }
}
