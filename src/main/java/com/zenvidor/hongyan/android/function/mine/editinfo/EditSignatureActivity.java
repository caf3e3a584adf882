/*
 * Shows the signature screen by passing the string extra signature straight to
 * MineInfoActivity.showInfo. A missing extra passes null, because no default is applied.
 */
package com.zenvidor.hongyan.android.function.mine.editinfo;

import android.os.Bundle;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.mine.MineInfoActivity;

/**
 * The user's signature (extra signature), opened from the mine tab.
 */
public class EditSignatureActivity extends MineInfoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showInfo(R.string.title_edit_signature, getIntent().getStringExtra("signature"));
    }
}
