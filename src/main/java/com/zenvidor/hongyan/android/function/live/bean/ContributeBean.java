/*
 * Filled by Gson from the live_contribution response by field name, so the names must match the
 * JSON keys; svip counts as VIP only when exactly 1, and gold is the figure ContributionDialog
 * shows per row.
 */
package com.zenvidor.hongyan.android.function.live.bean;

import com.zenvidor.hongyan.android.common.IBean;
import com.zenvidor.hongyan.android.function.common.ExtInfo;

/**
 * A viewer's gifts to a live room's host: the coins (gold) they came to.
 */
public class ContributeBean implements IBean {

    private String uid;
    private String nickname;
    private String header;
    private int svip;
    private int gold;
    private ExtInfo u_ext;

    public String getNickname() {
        return nickname;
    }

    public String getHeader() {
        return header;
    }

    public boolean isSvip() {
        return svip == 1;
    }

    public int getGold() {
        return gold;
    }

    public ExtInfo getU_ext() {
        return u_ext;
    }
}
