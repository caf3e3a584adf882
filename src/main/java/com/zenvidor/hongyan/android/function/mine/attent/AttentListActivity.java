/*
 * Shows the follow count: it reads the int extra attent_num, which defaults to 0 when absent, and
 * formats it into the text passed to MineInfoActivity.showInfo.
 */
package com.zenvidor.hongyan.android.function.mine.attent;

import android.os.Bundle;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.mine.MineInfoActivity;

/**
 * The users the user follows (extras attent_num, uid), opened from the mine tab.
 */
public class AttentListActivity extends MineInfoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showInfo(R.string.title_attent_list, getString(R.string.str_attent_num, getIntent().getIntExtra("attent_num", 0)));
    }
}
