/*
 * Shows the level screen: it reads the serialized UserBean extra and formats its level, experience
 * and next-level threshold into the text given to MineInfoActivity.showInfo.
 */
package com.zenvidor.hongyan.android.function.mine;

import android.os.Bundle;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.mine.bean.UserBean;

/**
 * The user's level and experience (extra mine_userbean), opened from the mine tab.
 */
public class MyLevelActivity extends MineInfoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must be present, because the getters below are called on it without a check.
        UserBean user = (UserBean) getIntent().getSerializableExtra("mine_userbean");
        showInfo(R.string.title_my_level, getString(R.string.str_my_level_info, user.getLevel(), user.getExp(),
                user.getNext_exp()));
    }
}
