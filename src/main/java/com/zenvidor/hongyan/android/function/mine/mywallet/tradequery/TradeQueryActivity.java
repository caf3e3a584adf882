/*
 * Shows only the order-query title through MineInfoActivity.showInfo, passing a null body and
 * reading no intent extras.
 */
package com.zenvidor.hongyan.android.function.mine.mywallet.tradequery;

import android.os.Bundle;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.mine.MineInfoActivity;

/**
 * 订单查询 (the user's orders), opened from my wallet.
 */
public class TradeQueryActivity extends MineInfoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showInfo(R.string.title_trade_query, null);
    }
}
