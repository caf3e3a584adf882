/*
 * Takes each database Message on the looper it is given, reads its DbRequest, runs the operation
 * named by msg.what against the writable database and posts the outcome to the main thread. Query,
 * delete and insert-or-update each use their own callback field of the request, and any of those
 * fields may be null.
 */
package com.zenvidor.hongyan.android.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs DatabaseManager's requests on its "dbOption" thread. Results are handed to the callbacks on
 * the main thread, where the callers touch views; a query's cursor is closed after its callback.
 */
public class DbHandler extends Handler {

    private final BeautyVisitDbHelper dbHelper;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DbHandler(BeautyVisitDbHelper dbHelper, Looper looper) {
        super(looper);
        this.dbHelper = dbHelper;
    }

    @Override
    public void handleMessage(Message msg) {
        // msg.obj must be a DbRequest, or the cast throws.
        final DbRequest request = (DbRequest) msg.obj;
        DbRequest.Params params = request.params;
        // The helper opens the database on this handler's thread, not on the caller's.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (msg.what == DbOption.OPTION_QUERY.code) {
            // The cursor is made here but is first read on the main thread, inside the posted
            // runnable.
            final Cursor cursor = db.rawQuery(params.sql, params.whereArgs);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The finally block closes the cursor even when there is no callback or the
                    // callback throws.
                    try {
                        if (request.queryCallback != null) {
                            request.queryCallback.onQuery(cursor);
                        }
                    } finally {
                        cursor.close();
                    }
                }
            });
        } else if (msg.what == DbOption.OPTION_DELETE.code) {
            final int rows = db.delete(params.table, params.whereClause, params.whereArgs);
            if (request.deleteCallback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        request.deleteCallback.onDeleted(rows);
                    }
                });
            }
        } else {
            // Any code other than query, delete or insert, unknown codes included, runs as an
            // update.
            final long result = msg.what == DbOption.OPTION_INSERT.code
                    ? db.insert(params.table, null, params.values)
                    : db.update(params.table, params.values, params.whereClause, params.whereArgs);
            if (request.resultCallback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        request.resultCallback.onResult(result);
                    }
                });
            }
        }
    }
}
