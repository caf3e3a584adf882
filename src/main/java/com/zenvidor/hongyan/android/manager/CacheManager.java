/*
 * Holds one int shared across screens: the index of the picked plan, -1 until set. It lives only
 * in this process-wide instance, so the pick is gone once the process ends.
 */
package com.zenvidor.hongyan.android.manager;

import android.content.Context;

/**
 * Keeps the plan picked on the VIP tab of the purchase screen; -1 while none is picked.
 */
public class CacheManager {

    private static CacheManager instance;

    private int selectedIndex = -1;

    public static synchronized CacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
