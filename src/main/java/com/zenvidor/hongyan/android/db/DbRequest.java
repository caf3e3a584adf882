/*
 * Bundles the SQL parts and one callback per kind of operation; DbHandler reads only the ones its
 * operation needs.
 */
package com.zenvidor.hongyan.android.db;

import android.content.ContentValues;

/**
 * What one database Message carries.
 */
public class DbRequest {

    /**
     * Final, so callers fill its fields in place.
     */
    public final Params params = new Params();
    /**
     * Used for inserts and updates, queryCallback for queries, deleteCallback for deletes.
     */
    public DbResultCallback resultCallback;
    public DbQueryCallback queryCallback;
    public DbCallback deleteCallback;

    public static class Params {
        public String table;
        public ContentValues values;
        public String sql;
        public String whereClause;
        public String[] whereArgs;
    }
}
