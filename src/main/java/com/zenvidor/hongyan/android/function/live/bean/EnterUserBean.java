/*
 * Built by Gson from the live_audience list entries, matching fields by name, or directly through
 * the constructor; only svip equal to 1 counts as VIP, and role is handed on as a raw number.
 */
package com.zenvidor.hongyan.android.function.live.bean;

import com.zenvidor.hongyan.android.common.IBean;
import com.zenvidor.hongyan.android.function.common.ExtInfo;

/**
 * A viewer in a live room's audience.
 */
public class EnterUserBean implements IBean {

    private int uid;
    private String header;
    private int svip;
    private int role;
    private ExtInfo u_ext;

    public EnterUserBean(int uid, String header, int svip, int role, ExtInfo u_ext) {
        this.uid = uid;
        this.header = header;
        this.svip = svip;
        this.role = role;
        this.u_ext = u_ext;
    }

    public int getUid() {
        return uid;
    }

    public String getHeader() {
        return header;
    }

    public boolean isSvip() {
        return svip == 1;
    }

    public int getRole() {
        return role;
    }

    public ExtInfo getU_ext() {
        return u_ext;
    }
}
