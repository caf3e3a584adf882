/*
 * Gson-filled holder for one top-up package. All three values stay as the strings received, so
 * callers must parse them before any arithmetic.
 */
package com.zenvidor.hongyan.android.function.mine.bean;

import com.zenvidor.hongyan.android.common.IBean;

/**
 * A coin top-up package: the coins, the bonus coins (a number as text) and the price in yuan.
 */
public class PayChargeBean implements IBean {

    private String gold;
    private String back;
    private String money;

    public String getGold() {
        return gold;
    }

    public String getBack() {
        return back;
    }

    public String getMoney() {
        return money;
    }
}
