/*
 * DbHandler uses this for inserts and updates alike.
 */
package com.zenvidor.hongyan.android.db;

public interface DbResultCallback {

    /**
     * The new row id of an insert, or the number of rows an update changed (-1: failed).
     */
    void onResult(long result);
}
