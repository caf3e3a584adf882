/*
 * Opens and shows the profile-edit screen. start packs the UserBean and two flags into the intent.
 * onCreate reads the bean back and formats its nickname and signature for
 * MineInfoActivity.showInfo.
 */
package com.zenvidor.hongyan.android.function.mine.editinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.mine.MineInfoActivity;
import com.zenvidor.hongyan.android.function.mine.bean.UserBean;

/**
 * The user's profile to edit (extra userbean), opened from the mine tab; from the add-photo tile
 * with add_photo set.
 */
public class EditinfoActivity extends MineInfoActivity {

    /**
     * add_photo and perfect are written for the new screen, but onCreate here reads only userbean.
     */
    public static void start(Activity activity, UserBean userBean, boolean addPhoto, boolean perfect) {
        Intent intent = new Intent(activity, EditinfoActivity.class);
        intent.putExtra("userbean", userBean);
        intent.putExtra("add_photo", addPhoto);
        intent.putExtra("perfect", perfect);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Launches that skip start still need this extra, because the getters below are called on
        // it without a check.
        UserBean user = (UserBean) getIntent().getSerializableExtra("userbean");
        showInfo(R.string.title_edit_info, getString(R.string.str_edit_info, user.getNickname(), user.getSignature()));
    }
}
