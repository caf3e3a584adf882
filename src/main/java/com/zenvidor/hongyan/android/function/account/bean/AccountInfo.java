package com.zenvidor.hongyan.android.function.account.bean;

import com.zenvidor.hongyan.android.common.IBean;

/**
 * The signed-in account, as the sign-in answer gives it. Role 0 is a main account, 1 a beauty.
 */
public class AccountInfo implements IBean {

    private String uid;
    private String token;
    private int role;
    private String rong_token;

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public int getRole() {
        return role;
    }

    public String getRong_token() {
        return rong_token;
    }
}
