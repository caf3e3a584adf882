/*
 * Shows the car check title over an empty text, since no info is passed to showInfo.
 */
package com.zenvidor.hongyan.android.function.mine;

import android.os.Bundle;

import com.zenvidor.hongyan.android.R;

/**
 * 车辆认证 (the car check), opened from the mine tab.
 */
public class CarAuthActivity extends MineInfoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showInfo(R.string.title_car_auth, null);
    }
}
