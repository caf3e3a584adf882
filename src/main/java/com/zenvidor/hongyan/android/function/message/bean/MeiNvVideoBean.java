/*
 * Read-only; each string is null when missing. The class does no VIP check itself: whatever QQ and
 * WeChat values arrive are returned as they are.
 */
package com.zenvidor.hongyan.android.function.message.bean;

/**
 * A beauty's self-introduction as the chat shows it: her video and its cover, and her QQ and
 * WeChat (given to VIPs only).
 */
public class MeiNvVideoBean {

    private String video;
    private String img;
    private String qq_show;
    private String weixin_show;

    public String getVideo() {
        return video;
    }

    public String getImg() {
        return img;
    }

    public String getQq_show() {
        return qq_show;
    }

    public String getWeixin_show() {
        return weixin_show;
    }
}
