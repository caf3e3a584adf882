/*
 * Joins the hobbys extra with the enumeration comma, so for example {"a","b"} becomes "a、b", and
 * shows the result under the interest title; with no extra the text stays empty.
 */
package com.zenvidor.hongyan.android.function.mine;

import android.os.Bundle;
import android.text.TextUtils;

import com.zenvidor.hongyan.android.R;

/**
 * The user's hobbies (extra hobbys, absent when there are none), opened from the mine tab.
 */
public class InterestSelectActivity extends MineInfoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] hobbies = getIntent().getStringArrayExtra("hobbys");
        showInfo(R.string.title_interest_select, hobbies != null ? TextUtils.join("、", hobbies) : null);
    }
}
