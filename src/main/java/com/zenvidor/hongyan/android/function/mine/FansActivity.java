/*
 * Shows the uid extra as text under the fans title; a missing uid leaves the text empty.
 */
package com.zenvidor.hongyan.android.function.mine;

import android.os.Bundle;

import com.zenvidor.hongyan.android.R;

/**
 * The user's fans (extras uid, type), opened from the mine tab.
 */
public class FansActivity extends MineInfoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showInfo(R.string.title_fans, getIntent().getStringExtra("uid"));
    }
}
