/*
 * The state of a room's host as the current viewer sees it, filled by Gson and Serializable so it
 * can be carried whole. Each int flag reads as true only when it equals 1; any other value,
 * including a missing key left at 0, reads as false. A few setters let a holder change charm,
 * fans, follow state and host uid locally without fetching again.
 */
package com.zenvidor.hongyan.android.function.live.bean;

import com.zenvidor.hongyan.android.common.IBean;
import com.zenvidor.hongyan.android.function.common.ExtInfo;

import java.io.Serializable;

/**
 * A live room's host as the viewer sees her: her profile, charm (meili) and fans, the room's
 * viewers and running time, and the viewer's own state: follows her (attend), blacklisted by her
 * (self_in_blacklist) or blacklisting her (is_others_in_myblacklist), muted in the room (abandon),
 * VIP (svip, privatevip).
 */
public class LiveGirlBean implements IBean, Serializable {

    private String beauty_uid;
    private String beauty_nickname;
    private int beauty_level;
    private String header;
    private ExtInfo u_ext;
    private int beauty_meili;
    private int beauty_fans_num;
    private int attend;
    /**
     * The two blacklist fields are separate directions and can both be 1 at once.
     */
    private int self_in_blacklist;
    private int is_others_in_myblacklist;
    private int abandon;
    private int person_num;
    /**
     * A long, matching the parameter type of MediaController.setTimeDiff.
     */
    private long time_diff;
    private int svip;
    private int privatevip;

    public String getBeauty_uid() {
        return beauty_uid;
    }

    public void setBeauty_uid(String beauty_uid) {
        this.beauty_uid = beauty_uid;
    }

    public String getBeauty_nickname() {
        return beauty_nickname;
    }

    public int getBeauty_level() {
        return beauty_level;
    }

    public String getHeader() {
        return header;
    }

    public ExtInfo getU_ext() {
        return u_ext;
    }

    public int getBeauty_meili() {
        return beauty_meili;
    }

    public void setBeauty_meili(int beauty_meili) {
        this.beauty_meili = beauty_meili;
    }

    public int getBeauty_fans_num() {
        return beauty_fans_num;
    }

    public void setBeauty_fans_num(int beauty_fans_num) {
        this.beauty_fans_num = beauty_fans_num;
    }

    public boolean isAttend() {
        return attend == 1;
    }

    /**
     * isAttend is true only after setAttend(1); any other value reads as not following.
     */
    public void setAttend(int attend) {
        this.attend = attend;
    }

    public boolean isSelf_in_blacklist() {
        return self_in_blacklist == 1;
    }

    public boolean Is_others_in_myblacklist() {
        return is_others_in_myblacklist == 1;
    }

    public boolean isAbandon() {
        return abandon == 1;
    }

    public int getPerson_num() {
        return person_num;
    }

    public long getTime_diff() {
        return time_diff;
    }

    /**
     * getSvip and getPrivatevip return the raw number for callers that need more than the equals-1
     * test.
     */
    public int getSvip() {
        return svip;
    }

    public boolean isSvip() {
        return svip == 1;
    }

    public int getPrivatevip() {
        return privatevip;
    }

    public boolean isPrivatevip() {
        return privatevip == 1;
    }
}
