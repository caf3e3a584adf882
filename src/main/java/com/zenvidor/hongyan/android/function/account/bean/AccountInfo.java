/*
 * Holds the signed-in account that Gson builds from the sign-in answer's data object. Each field
 * name must match its JSON key exactly, because a renamed field is left at its default of null or
 * 0. Most values are read-only. Only the IM token, the VIP flag and the two beauty values can be
 * changed after sign-in.
 */
package com.zenvidor.hongyan.android.function.account.bean;

import com.zenvidor.hongyan.android.common.IBean;

/**
 * The signed-in account, as the sign-in answer gives it. Role 0 is a main account, 1 a beauty;
 * sex 1 is a man; svip 1 is a VIP.
 */
public class AccountInfo implements IBean {

    private String uid;
    private String token;
    /**
     * LoginActivity passes this token to RongIM.connect right after sign-in, so a later
     * setRong_token changes only what later readers see.
     */
    private String rong_token;
    private int role;
    private String nickname;
    private String header;
    private int sex;
    private String level;
    private int svip;
    private int biankuang;
    private int times_left;
    private int youpiao;
    private int forever_chat;
    private int privatevip;
    private int gift_open;
    private int youpiao_open;
    private int star_display;
    private int service_open;
    private int beauty_border;
    private int beauty_level;

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getRong_token() {
        return rong_token;
    }

    public void setRong_token(String rong_token) {
        this.rong_token = rong_token;
    }

    public int getRole() {
        return role;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeader() {
        return header;
    }

    public int getSex() {
        return sex;
    }

    public String getLevel() {
        return level;
    }

    public int getSvip() {
        return svip;
    }

    public void setSvip(int svip) {
        this.svip = svip;
    }

    /**
     * Only the exact value 1 counts as VIP. 0, 2 or any other value gives false, so setSvip with
     * anything but 1 turns VIP off.
     */
    public boolean isVip() {
        return svip == 1;
    }

    public int getBiankuang() {
        return biankuang;
    }

    public int getTimes_left() {
        return times_left;
    }

    public int getYoupiao() {
        return youpiao;
    }

    public int getForever_chat() {
        return forever_chat;
    }

    public int getPrivatevip() {
        return privatevip;
    }

    public int getGift_open() {
        return gift_open;
    }

    public int getYoupiao_open() {
        return youpiao_open;
    }

    public int getStar_display() {
        return star_display;
    }

    public int getService_open() {
        return service_open;
    }

    /**
     * These two setters have no getters here; they only change the stored values after sign-in.
     */
    public void setBeauty_border(int beauty_border) {
        this.beauty_border = beauty_border;
    }

    public void setBeauty_level(int beauty_level) {
        this.beauty_level = beauty_level;
    }
}
