/*
 * Shows the generosity points title over an empty text, since no info is passed to showInfo.
 */
package com.zenvidor.hongyan.android.function.mine;

import android.os.Bundle;

import com.zenvidor.hongyan.android.R;

/**
 * 豪气值 (the user's generosity points), opened from the mine tab.
 */
public class HeroismActivity extends MineInfoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showInfo(R.string.title_heroism, null);
    }
}
