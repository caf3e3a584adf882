/*
 * Two strings with getters only; either is null when the data lacks it, so each banner is checked
 * on its own.
 */
package com.zenvidor.hongyan.android.function.message.bean;

import com.zenvidor.hongyan.android.common.IBean;

/**
 * The chat-list banner images: one offering stamps (youpiao), one offering VIP.
 */
public class ChatBanner implements IBean {

    private String youpiao;
    private String vip;

    public String getYoupiao() {
        return youpiao;
    }

    public String getVip() {
        return vip;
    }
}
