/*
 * Gson-mapped part of UserBean. It is Serializable so it can travel inside a UserBean intent
 * extra, and both counts stay 0 when the answer omits them.
 */
package com.zenvidor.hongyan.android.function.mine.bean;

import com.zenvidor.hongyan.android.common.IBean;

import java.io.Serializable;

/**
 * What is left of the user's VIP: months and days.
 */
public class SvipRemain implements IBean, Serializable {

    private int month;
    private int day;

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }
}
