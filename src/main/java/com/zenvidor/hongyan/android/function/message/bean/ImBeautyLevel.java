/*
 * Setters only, no getters: built one per user and passed on in a map through
 * ImUserInfoManager.updateBeautyLevels; num is kept as a string.
 */
package com.zenvidor.hongyan.android.function.message.bean;

/**
 * The intimacy of a beauty with one user of her conversation list: its amount (num) and level.
 */
public class ImBeautyLevel {

    private String userId;
    private String num;
    private int level;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
