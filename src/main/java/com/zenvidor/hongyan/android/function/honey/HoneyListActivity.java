/*
 * Lists one beauty's intimacy users, each as a text row of nickname and intimacy. The beauty comes
 * in the intent as a Serializable GirlBean. Its id drives a HoneyRequest, and the reply's "list"
 * becomes the rows of the ListView.
 */
package com.zenvidor.hongyan.android.function.honey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.function.detail.data.HoneyRequest;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.GirlBean;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;
import com.zenvidor.hongyan.android.utils.network.RequestError;
import com.zenvidor.hongyan.android.view.SimpleActionBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The intimacy list of the beauty handed in the "girlbean" extra: each user with their intimacy.
 */
public class HoneyListActivity extends SystemBarTintActivity {

    public static void start(Activity activity, GirlBean girl) {
        Intent intent = new Intent(activity, HoneyListActivity.class);
        // Goes through the Serializable putExtra overload, which matches the getSerializableExtra
        // cast in onCreate.
        intent.putExtra("girlbean", girl);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_honey_list);
        // Null when the extra is missing, and then the next lines throw.
        GirlBean girl = (GirlBean) getIntent().getSerializableExtra("girlbean");
        SimpleActionBar actionBar = (SimpleActionBar) findViewById(R.id.title_bar);
        actionBar.setTitle(getString(R.string.title_honey_list, girl.getNickname()));
        actionBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final ListView listView = (ListView) findViewById(R.id.lv_honey);
        // The empty view is shown until an adapter with rows is set, and it stays when the list
        // comes back empty.
        listView.setEmptyView(findViewById(R.id.tv_honey_empty));
        new HoneyRequest(girl.getBeauty_uid(), new BaseJsonRequest.SimpleCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                List<String> rows = new ArrayList<>();
                // A missing "list" makes optJSONArray return null and the loop throw.
                JSONArray list = data.optJSONArray("list");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject user = list.optJSONObject(i);
                    // A missing nickname becomes an empty string and a missing num becomes 0.
                    rows.add(getString(R.string.str_honey_row, user.optString("nickname"), user.optInt("num")));
                }
                // A new adapter replaces any earlier one; the reply's "count" is not read.
                listView.setAdapter(new ArrayAdapter<>(HoneyListActivity.this, android.R.layout.simple_list_item_1, rows));
            }

            @Override
            public void onFailure(RequestError error) {
                ToastUtils.show(error.getFirstMessage());
            }
        }).get();
    }
}
