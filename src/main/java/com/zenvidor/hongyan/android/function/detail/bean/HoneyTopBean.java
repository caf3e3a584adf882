/*
 * Collects a beauty's top intimacy users one by one, next to a total count that is set on its own.
 */
package com.zenvidor.hongyan.android.function.detail.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The top of a beauty's intimacy list and how many users are on it.
 */
public class HoneyTopBean {

    private List<HoneyUserBean> mHoneyUserBean = new ArrayList<>();
    private int mCount;

    /**
     * The live list is returned, so changes made through it change this bean.
     */
    public List<HoneyUserBean> getmHoneyUserBean() {
        return mHoneyUserBean;
    }

    /**
     * Appends one user, in the order of the list.
     */
    public void setmHoneyUserBean(HoneyUserBean user) {
        mHoneyUserBean.add(user);
    }

    public int getmCount() {
        return mCount;
    }

    /**
     * The total is set apart from the list, so it can exceed the list's size when only the top is
     * held.
     */
    public void setmCount(int count) {
        this.mCount = count;
    }
}
