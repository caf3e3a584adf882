/*
 * Holds one visitor entry, readable only through getters, with no setters. The int fields age and
 * height stay 0 when never set, so a 0 cannot be told apart from a missing value.
 */
package com.zenvidor.hongyan.android.function.detail.bean;

import com.zenvidor.hongyan.android.common.IBean;

/**
 * A beauty who visited the current user, as the visitors answer lists her.
 */
public class BeautyVisitedBean implements IBean {

    /**
     * beauty_uid is the only id here; header, nickname and the other fields describe her.
     */
    private String beauty_uid;
    private String header;
    private String nickname;
    private String city;
    private int age;
    private int height;
    private String job;
    private String jiaoyoumudi;
    private String text;

    public String getBeauty_uid() {
        return beauty_uid;
    }

    public String getHeader() {
        return header;
    }

    public String getNickname() {
        return nickname;
    }

    public String getCity() {
        return city;
    }

    public int getAge() {
        return age;
    }

    public int getHeight() {
        return height;
    }

    public String getJob() {
        return job;
    }

    public String getJiaoyoumudi() {
        return jiaoyoumudi;
    }

    public String getText() {
        return text;
    }
}
