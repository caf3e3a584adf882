/*
 * Loads the intimacy value and level between the signed-in user and one other user, and shows them
 * in a line of text. A failure shows the server's first error message as a toast.
 */
package com.zenvidor.hongyan.android.function.honey;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.function.message.bean.CommonQinmiLevelBean;
import com.zenvidor.hongyan.android.function.message.request.CommonQinmiLevelRequest;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;
import com.zenvidor.hongyan.android.utils.network.RequestError;
import com.zenvidor.hongyan.android.view.SimpleActionBar;

/**
 * The intimacy between the signed-in user and the user of the "uid" extra: its value and level.
 */
public class HoneyActivity extends SystemBarTintActivity {

    public static void start(Context context, String uid) {
        Intent intent = new Intent(context, HoneyActivity.class);
        // The other user's id; it is sent to CommonQinmiLevelRequest as it is.
        intent.putExtra("uid", uid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_honey);
        SimpleActionBar actionBar = (SimpleActionBar) findViewById(R.id.title_bar);
        actionBar.setTitle(R.string.title_honey);
        actionBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Final so the callback below can set its text when the reply comes in.
        final TextView levelText = (TextView) findViewById(R.id.tv_honey_level);
        // The request is sent as a POST as soon as the screen is built.
        new CommonQinmiLevelRequest(getIntent().getStringExtra("uid"), new BaseJsonRequest.SimpleCallback<CommonQinmiLevelBean>() {
            @Override
            public void onSuccess(CommonQinmiLevelBean data) {
                // The value and the level are put into one format string, and getQinmi must not be
                // null here.
                levelText.setText(getString(R.string.str_honey_level, data.getQinmi_num(), data.getQinmi().getLevel()));
            }

            @Override
            public void onFailure(RequestError error) {
                // The text view keeps its layout text when the request fails.
                ToastUtils.show(error.getFirstMessage());
            }
        }).post();
    }
}
