/*
 * Shows only the invite-friends title through MineInfoActivity.showInfo. The body text is null, so
 * how showInfo treats null decides the content.
 */
package com.zenvidor.hongyan.android.function.mine.invitefriend;

import android.os.Bundle;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.mine.MineInfoActivity;

/**
 * 邀请好友 (invite friends), opened from the mine tab.
 */
public class InviteFriendActivity extends MineInfoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showInfo(R.string.title_invite_friend, null);
    }
}
