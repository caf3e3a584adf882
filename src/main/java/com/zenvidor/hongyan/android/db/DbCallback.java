/*
 * Called on the main thread with the number of rows a delete removed.
 */
package com.zenvidor.hongyan.android.db;

public interface DbCallback {

    void onDeleted(int rows);
}
