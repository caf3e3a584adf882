/*
 * Holds one user row of an intimacy list: avatar, svip value and extra info.
 */
package com.zenvidor.hongyan.android.function.detail.bean;

import com.zenvidor.hongyan.android.function.common.ExtInfo;

/**
 * One user on a beauty's intimacy list.
 */
public class HoneyUserBean {

    private String header;
    private int svip;
    /**
     * There is no setter, so this stays null unless a JSON parser fills it by field name.
     */
    private ExtInfo u_ext;

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public int getSvip() {
        return svip;
    }

    public void setSvip(int svip) {
        this.svip = svip;
    }

    public ExtInfo getU_ext() {
        return u_ext;
    }
}
