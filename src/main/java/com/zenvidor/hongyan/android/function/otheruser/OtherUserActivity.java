/*
 * Shows another user's profile. start passes the uid, and onCreate wires the back button, then
 * fires a GirlDetailRequest for that uid. On success, the nickname fills both the action bar title
 * and the text view, and the header URL goes to the avatar. On failure, only a toast with the
 * first error message appears and the views stay empty.
 */
package com.zenvidor.hongyan.android.function.otheruser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.function.detail.data.GirlDetailRequest;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.GirlBean;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;
import com.zenvidor.hongyan.android.utils.network.RequestError;
import com.zenvidor.hongyan.android.view.HeaderView;
import com.zenvidor.hongyan.android.view.SimpleActionBar;

/**
 * The profile of a main account (the "uid" extra): its avatar and nickname.
 */
public class OtherUserActivity extends SystemBarTintActivity {

    /**
     * Only uid is passed; the screen fetches everything else itself.
     */
    public static void start(Context context, String uid) {
        Intent intent = new Intent(context, OtherUserActivity.class);
        intent.putExtra("uid", uid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_user);
        // These are final so the anonymous callback can use them when the answer arrives.
        final SimpleActionBar actionBar = (SimpleActionBar) findViewById(R.id.title_bar);
        actionBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final HeaderView avatarView = (HeaderView) findViewById(R.id.iv_header);
        final TextView nicknameText = (TextView) findViewById(R.id.tv_nickname);
        // A missing uid extra is passed on as null, and the request decides how to handle it.
        new GirlDetailRequest(getIntent().getStringExtra("uid"), new BaseJsonRequest.SimpleCallback<GirlBean>() {
            @Override
            public void onSuccess(GirlBean user) {
                actionBar.setTitle(user.getNickname());
                nicknameText.setText(user.getNickname());
                avatarView.setHeaderUrl(user.getHeader());
            }

            @Override
            public void onFailure(RequestError error) {
                ToastUtils.show(error.getFirstMessage());
            }
        }).get();
    }
}
