/*
 * Shows only the settings title through MineInfoActivity.showInfo, with a null body and no intent
 * extras read.
 */
package com.zenvidor.hongyan.android.function.mine.setting;

import android.os.Bundle;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.mine.MineInfoActivity;

/**
 * 设置 (settings), opened from the mine tab.
 */
public class SettingActivity extends MineInfoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showInfo(R.string.title_setting, null);
    }
}
