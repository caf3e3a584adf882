/*
 * Shows the chengjiu extra as text under the achievement title; a missing extra leaves the text
 * empty.
 */
package com.zenvidor.hongyan.android.function.mine;

import android.os.Bundle;

import com.zenvidor.hongyan.android.R;

/**
 * The user's achievement (extra chengjiu), opened from the mine tab.
 */
public class AchEditActivity extends MineInfoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showInfo(R.string.title_ach_edit, getIntent().getStringExtra("chengjiu"));
    }
}
