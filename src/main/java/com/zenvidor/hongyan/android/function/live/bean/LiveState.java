/*
 * isEnd holds only for end equal to 1, whereas LiveBean.isLive holds only for end 0.
 */
package com.zenvidor.hongyan.android.function.live.bean;

import com.zenvidor.hongyan.android.common.IBean;

/**
 * Whether a live show has ended.
 */
public class LiveState implements IBean {

    private int id;
    private int end;

    public int getId() {
        return id;
    }

    public boolean isEnd() {
        return end == 1;
    }
}
