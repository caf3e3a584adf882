/*
 * start opens the join screen and needs no extras. onCreate shows only its title through
 * MineInfoActivity.showInfo, with a null body.
 */
package com.zenvidor.hongyan.android.function.mine.joinhongyan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.mine.MineInfoActivity;

/**
 * 成为红颜 (join as a beauty), opened from the mine tab.
 */
public class JoinHongyanActivity extends MineInfoActivity {

    /**
     * Takes an Activity, so the intent starts in the caller's task without a new-task flag.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, JoinHongyanActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showInfo(R.string.title_join_hongyan, null);
    }
}
