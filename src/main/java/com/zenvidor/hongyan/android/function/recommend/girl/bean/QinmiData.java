/*
 * Carries only an intimacy level, set through setLevel, and is Serializable as well as an IBean.
 */
package com.zenvidor.hongyan.android.function.recommend.girl.bean;

import com.zenvidor.hongyan.android.common.IBean;

import java.io.Serializable;

/**
 * The intimacy between the signed-in user and another user.
 */
public class QinmiData implements IBean, Serializable {

    private int level;

    public void setLevel(int level) {
        this.level = level;
    }
}
