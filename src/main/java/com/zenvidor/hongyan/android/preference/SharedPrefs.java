/*
 * Wraps one SharedPreferences file: the get methods read it directly, the put methods queue into a
 * single editor made on first write and return this for chaining, and save(), apply() or commit()
 * write the queue. Each getInstance or open call makes a new wrapper with its own editor, so
 * values put through one are not seen by any read until they are saved.
 */
package com.zenvidor.hongyan.android.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences: reads come from the file, writes are kept until save() (or apply(),
 * commit()). Without a file name it is the app's default file.
 */
public class SharedPrefs {

    private static final String DEFAULT_FILE = "preference_default";

    private final SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private SharedPrefs(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static SharedPrefs getInstance(SharedPreferences preferences) {
        return new SharedPrefs(preferences);
    }

    public static SharedPrefs getInstance(Context context) {
        return getInstance(context, DEFAULT_FILE, Context.MODE_PRIVATE);
    }

    public static SharedPrefs getInstance(Context context, String name, int mode) {
        return new SharedPrefs(context.getSharedPreferences(name, mode));
    }

    public static SharedPrefs open(Context context, String name, int mode) {
        return getInstance(context, name, mode);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public SharedPrefs putString(String key, String value) {
        edit().putString(key, value);
        return this;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public SharedPrefs putBoolean(String key, boolean value) {
        edit().putBoolean(key, value);
        return this;
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public SharedPrefs putInt(String key, int value) {
        edit().putInt(key, value);
        return this;
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public SharedPrefs putLong(String key, long value) {
        edit().putLong(key, value);
        return this;
    }

    public void save() {
        // apply updates the in-memory values at once and writes the file in the background; use
        // commit() when the caller needs to know the write succeeded.
        edit().apply();
    }

    public void apply() {
        save();
    }

    public boolean commit() {
        // Writes synchronously and returns false if the values could not be written.
        return edit().commit();
    }

    private SharedPreferences.Editor edit() {
        // One editor is kept for the wrapper's whole life, so puts made after a save go into it
        // and wait for the next save.
        if (editor == null) {
            editor = preferences.edit();
        }
        return editor;
    }
}
