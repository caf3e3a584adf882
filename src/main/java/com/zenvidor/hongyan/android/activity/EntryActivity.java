/*
 * Shows the entry layout and sends a tap on its sign-in button to LoginActivity. The static start
 * method lets any context open this screen.
 */
package com.zenvidor.hongyan.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.account.login.LoginActivity;

/**
 * Where a signed-out main account starts: it leads to the sign-in.
 */
public class EntryActivity extends IActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, EntryActivity.class);
        // A context that is not an activity, such as a receiver or the application, has no task to
        // start into, so the new-task flag is needed there.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry);
        findViewById(R.id.entry_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is not finished here, so it stays under the sign-in screen.
                startActivity(new Intent(EntryActivity.this, LoginActivity.class));
            }
        });
    }
}
