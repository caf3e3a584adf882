/*
 * Stores the profile JSON per account in SharedPrefs. Every read and write builds its key from the
 * fixed prefix plus the uid of AccountManager's current user, so each call depends on who is
 * signed in at that moment, and switching accounts switches entries.
 */
package com.zenvidor.hongyan.android.function.mine.cache;

import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.preference.SharedPrefs;

/**
 * The last profile answer of the signed-in user, kept in preferences for when the network is down.
 */
public class UserCache {

    private static final String KEY = "mine_user_json_";

    private static UserCache instance;

    /**
     * Lazily creates one shared instance; the method is synchronized so concurrent first calls
     * still get the same object.
     */
    public static synchronized UserCache getInstance() {
        if (instance == null) {
            instance = new UserCache();
        }
        return instance;
    }

    private String key() {
        return KEY + AccountManager.getInstance().getUserInfo().getUid();
    }

    /**
     * The profile as JSON text, or null when none is kept.
     */
    public String getUserJson() {
        return SharedPrefs.getInstance(sfApplication.getAppContext()).getString(key(), null);
    }

    public void setUserJson(String json) {
        SharedPrefs.getInstance(sfApplication.getAppContext()).putString(key(), json).save();
    }
}
