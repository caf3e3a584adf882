/*
 * Read-only except for userId, which is set after parsing from the key the user came under. The
 * int flags become booleans by comparing them with 1 exactly.
 */
package com.zenvidor.hongyan.android.function.message.bean;

import com.zenvidor.hongyan.android.function.common.ExtInfo;

/**
 * A chat partner as "publicimshotinfo" answers for each user id: name, avatar, role (0 man,
 * 1 beauty), VIP, distance and whether chatting with them is limited. The id is the answer's key.
 */
public class HongyanImUserInfo {
    /**
     * Not part of the answer body; null until setUserId fills it from the key.
     */
    private String userId;
    private String nickname;
    private String header;
    private int role;
    private int svip;
    private String distance;
    private int chat_limit;
    private String certifiedName;
    private ExtInfo u_ext;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeader() {
        return header;
    }

    public int getRole() {
        return role;
    }

    public int getSvip() {
        return svip;
    }

    /**
     * Only 1 counts: 0, 2 or a missing value (0) all read as not VIP.
     */
    public boolean isVip() {
        return svip == 1;
    }

    public String getDistance() {
        return distance;
    }

    /**
     * Same rule: only a chat_limit of 1 means limited.
     */
    public boolean isChatLimit() {
        return chat_limit == 1;
    }

    public String getCertifiedName() {
        return certifiedName;
    }

    public ExtInfo getU_ext() {
        return u_ext;
    }
}
