/*
 * Opens through the static start helper, which builds an explicit intent from any context.
 * onCreate inflates the close-friend layout and wires its title bar, whose back button finishes
 * the screen.
 */
package com.zenvidor.hongyan.android.function.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.view.SimpleActionBar;

/**
 * The signed-in user's close friends (opened from the conversation list's header).
 */
public class HoneyFriendActivity extends SystemBarTintActivity {

    public static void start(Context context) {
        // start takes nothing besides the context, so the screen needs no extras.
        Intent intent = new Intent(context, HoneyFriendActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById runs, or the title bar lookup returns null.
        setContentView(R.layout.activity_honey_friend);
        SimpleActionBar actionBar = (SimpleActionBar) findViewById(R.id.title_bar);
        actionBar.setTitle(R.string.title_close_friend);
        actionBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
