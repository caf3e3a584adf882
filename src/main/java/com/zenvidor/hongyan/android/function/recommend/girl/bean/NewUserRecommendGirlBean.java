/*
 * A plain holder that Gson fills from the new-user recommendation list. The field names must match
 * the server keys exactly, or the field stays null.
 */
package com.zenvidor.hongyan.android.function.recommend.girl.bean;

import com.zenvidor.hongyan.android.common.IBean;

/**
 * A beauty recommended to a new user: Gson fills the fields by the server's keys.
 */
public class NewUserRecommendGirlBean implements IBean {

    private String beauty_uid;
    private String nickname;
    private String header;

    public String getBeauty_uid() {
        return beauty_uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeader() {
        return header;
    }
}
