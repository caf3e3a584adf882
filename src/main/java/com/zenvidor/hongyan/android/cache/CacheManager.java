/*
 * Holds one app-wide selected position in a lazily made singleton. The buy dialogs and the stamp
 * tab write it with setSelectedPosition and read it back, and clear() puts it back to -1.
 */
package com.zenvidor.hongyan.android.cache;

import android.content.Context;

/**
 * The app's memory cache: the item picked in the in-chat buy dialogs and on the stamp tab (-1 while
 * none is picked). clear() releases it.
 */
public class CacheManager {

    private static CacheManager instance;

    private int selectedPosition = -1;

    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    /**
     * The context is not used; this returns the same instance as getInstance().
     */
    public static CacheManager getInstance(Context context) {
        return getInstance();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void clear() {
        selectedPosition = -1;
    }
}
