/*
 * A medal as read from a server answer. Its fields have getters only, so an instance is filled by
 * Gson and then only read.
 */
package com.zenvidor.hongyan.android.common.bean;

import com.zenvidor.hongyan.android.common.IBean;

import java.io.Serializable;

/**
 * A medal on a user's profile; have is 1 when the user owns it. Light is its image when owned, dark
 * when not.
 */
public class Medal implements IBean, Serializable {

    /**
     * Identifies the medal; it is read through getId.
     */
    private int id;
    private int have;
    private String light;
    private String dark;

    public int getId() {
        return id;
    }

    public int getHave() {
        return have;
    }

    public String getLight() {
        return light;
    }

    public String getDark() {
        return dark;
    }
}
