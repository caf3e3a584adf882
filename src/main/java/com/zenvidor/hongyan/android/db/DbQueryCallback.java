/*
 * Receives the cursor of a raw query run by DbHandler; since the cursor is closed afterwards, it
 * must not be kept.
 */
package com.zenvidor.hongyan.android.db;

import android.database.Cursor;

public interface DbQueryCallback {

    /**
     * Called on the main thread; the cursor is closed after it returns.
     */
    void onQuery(Cursor cursor);
}
