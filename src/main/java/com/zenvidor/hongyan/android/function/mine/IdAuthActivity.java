/*
 * Shows the identity check title over an empty text, since no info is passed to showInfo.
 */
package com.zenvidor.hongyan.android.function.mine;

import android.os.Bundle;

import com.zenvidor.hongyan.android.R;

/**
 * 身份认证 (the identity check), opened from the mine tab.
 */
public class IdAuthActivity extends MineInfoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showInfo(R.string.title_id_auth, null);
    }
}
