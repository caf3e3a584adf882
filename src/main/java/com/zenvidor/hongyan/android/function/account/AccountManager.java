package com.zenvidor.hongyan.android.function.account;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.function.account.bean.AccountInfo;
import com.zenvidor.hongyan.android.preference.SharedPrefs;

/**
 * The signed-in account, kept in preferences across launches. With nobody signed in the account is
 * an empty one (role 0, no uid, no token).
 */
public class AccountManager {

    private static final String PREFS = "preference_account";
    private static final String KEY_ACCOUNT = "account";

    private static AccountManager instance;

    private AccountInfo account;

    private AccountManager() {
        String json = prefs().getString(KEY_ACCOUNT, null);
        account = json != null ? new Gson().fromJson(json, AccountInfo.class) : new AccountInfo();
    }

    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    private static SharedPrefs prefs() {
        return SharedPrefs.getInstance(sfApplication.getAppContext(), PREFS, Context.MODE_PRIVATE);
    }

    public AccountInfo getUserInfo() {
        return account;
    }

    /**
     * The session token the API server gave at sign-in, or null.
     */
    public String getToken() {
        return account.getToken();
    }

    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(account.getToken());
    }

    public boolean isMainAccount() {
        return account.getRole() == 0;
    }

    /**
     * A main account is signed in: its requests go to the main API, a beauty's to the beauty API.
     */
    public boolean isLogin() {
        return isLoggedIn() && isMainAccount();
    }
}
