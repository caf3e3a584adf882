/*
 * Shows the remaining profile details: it reads the UserBean extra and formats its job, height and
 * income into the text given to MineInfoActivity.showInfo.
 */
package com.zenvidor.hongyan.android.function.mine.editinfo;

import android.os.Bundle;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.mine.MineInfoActivity;
import com.zenvidor.hongyan.android.function.mine.bean.UserBean;

/**
 * The profile details still to fill in (extra userbean), opened from the mine tab.
 */
public class PerfectInfoActivity extends MineInfoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserBean user = (UserBean) getIntent().getSerializableExtra("userbean");
        // Height is passed as received, so an unset value shows as 0 rather than blank.
        showInfo(R.string.title_perfect_info, getString(R.string.str_perfect_info, user.getJob(), user.getHeight(),
                user.getIncome()));
    }
}
