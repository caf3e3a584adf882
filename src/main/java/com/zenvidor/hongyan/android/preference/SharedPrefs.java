package com.zenvidor.hongyan.android.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences: reads come from the file, writes are kept until save() (or commit()).
 */
public class SharedPrefs {

    private final SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private SharedPrefs(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static SharedPrefs getInstance(SharedPreferences preferences) {
        return new SharedPrefs(preferences);
    }

    public static SharedPrefs getInstance(Context context, String name, int mode) {
        return new SharedPrefs(context.getSharedPreferences(name, mode));
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public SharedPrefs putString(String key, String value) {
        edit().putString(key, value);
        return this;
    }

    public void save() {
        edit().apply();
    }

    private SharedPreferences.Editor edit() {
        if (editor == null) {
            editor = preferences.edit();
        }
        return editor;
    }
}
