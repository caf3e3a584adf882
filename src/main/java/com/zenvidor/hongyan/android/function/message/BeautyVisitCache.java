/*
 * Keeps a per-user set of sender ids that have already been seen, both in memory and in a database
 * table, so a caller can ask whether an id was seen before. The constructor posts the initial read
 * to the database handler thread, and `checkBeautyVisited` calls made before that read finishes
 * are queued and answered on the main thread once it does. New ids go into memory at once; their
 * database writes are held in `pendingIds` until the initial read is done, then posted as one
 * transaction. The singleton is built on first use and `clearInstance` drops it, so the next
 * `getInstance` reloads for whichever user is current.
 */
package com.zenvidor.hongyan.android.function.message;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.db.BeautyVisitDbHelper;
import com.zenvidor.hongyan.android.db.DatabaseManager;
import com.zenvidor.hongyan.android.db.DbHandler;
import com.zenvidor.hongyan.android.function.account.AccountManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BeautyVisitCache {

    private BeautyVisitDbHelper dbHelper;
    private DbHandler handler;
    /**
     * Ids seen by the current user; every add is preceded by a `contains` check, so each id
     * appears once.
     */
    private List<String> beautyIds;
    /**
     * Ids added to memory but not yet written; kept until the initial load finishes so the write
     * happens after the read.
     */
    private List<String> pendingIds;
    private static volatile BeautyVisitCache instance;
    /**
     * Keyed by id, so a second check for the same id before loading ends replaces the first
     * listener, and only the last one is called.
     */
    private Map<String, OnCheckResultListener> pendingCallbacks;
    private Object lock = new Object();
    /**
     * Flips to true once, at the end of `loadBeautyIds`, and is never reset on this object.
     */
    private volatile boolean ready = false;

    private BeautyVisitCache(Context context) {
        handler = DatabaseManager.getInstance(context).getHandler();
        dbHelper = DatabaseManager.getInstance(context).getDbHelper();
        beautyIds = new ArrayList<>();
        pendingIds = new ArrayList<>();
        pendingCallbacks = new HashMap<>();
        // The read runs on the handler's thread, so the constructor returns before any ids are
        // loaded.
        loadBeautyIdsAsync();
    }

    public static BeautyVisitCache getInstance(Context context) {
        if (instance == null) {
            synchronized (BeautyVisitCache.class) {
                if (instance == null) {
                    // The context is only used here; later `getInstance` calls ignore their
                    // argument.
                    instance = new BeautyVisitCache(context);
                }
            }
        }
        return instance;
    }

    /**
     * With a null listener nothing happens. Once loaded, the answer comes synchronously on the
     * caller's thread; before that, on the main thread after the load.
     */
    public void checkBeautyVisited(String beautyId, OnCheckResultListener listener) {
        if (listener != null) {
            synchronized (lock) {
                if (isReady()) {
                    listener.onResult(beautyId, containsBeautyId(beautyId));
                } else {
                    pendingCallbacks.put(beautyId, listener);
                }
            }
        }
    }

    private boolean isReady() {
        boolean isReady;
        synchronized (lock) {
            isReady = ready;
        }
        return isReady;
    }

    private void markReady() {
        synchronized (lock) {
            ready = true;
        }
    }

    private void loadBeautyIdsAsync() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadBeautyIds();
            }
        });
    }

    private void loadBeautyIds() {
        // The uid is read when the task runs. An empty uid skips the query but still marks the
        // cache ready, so waiting checks all get false.
        String currentUid = AccountManager.getInstance().getCurrentUser().getUid();
        if (!TextUtils.isEmpty(currentUid)) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query(BeautyVisitDbHelper.TABLE_NAME,
                    null,
                    "uid=?",
                    new String[]{currentUid},
                    null,
                    null,
                    null);
            if (cursor != null && cursor.getCount() > 0) {
                int beautyIdColumnIndex = cursor.getColumnIndex("beauty_id");
                if (cursor.moveToFirst()) {
                    do {
                        String beautyId = cursor.getString(beautyIdColumnIndex);
                        if (!beautyIds.contains(beautyId)) {
                            beautyIds.add(beautyId);
                        }
                    } while (cursor.moveToNext());
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        // Marking ready and testing for queued callbacks share the lock with `checkBeautyVisited`,
        // so a check either sees ready or has its listener queued before this test.
        synchronized (lock) {
            markReady();
            if (pendingCallbacks != null && pendingCallbacks.size() > 0) {
                sfApplication.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        flushPendingCallbacks();
                    }
                });
            }
        }
        // Ids added while loading are written now; the copy is passed because `pendingIds` is
        // cleared right after the post.
        if (pendingIds.size() > 0) {
            saveBeautyIds(new ArrayList<>(pendingIds));
            pendingIds.clear();
        }

    }

    private void flushPendingCallbacks() {
        if (pendingCallbacks != null && pendingCallbacks.size() > 0) {
            // Each queued id is answered against the now-loaded list, then the whole map is
            // cleared.
            for (String beautyId : pendingCallbacks.keySet()) {
                OnCheckResultListener listener = pendingCallbacks.get(beautyId);
                if (listener != null) {
                    listener.onResult(beautyId, containsBeautyId(beautyId));
                }
            }
            pendingCallbacks.clear();
        }
    }

    public interface OnCheckResultListener {
        void onResult(String beautyId, boolean visited);
    }

    private boolean containsBeautyId(String beautyId) {
        return beautyIds.contains(beautyId);
    }


    /**
     * Example: with "a" already known, `addBeautyIds("a", "b")` adds only "b" to memory and
     * `pendingIds`; if ready, a write of ["b"] is posted and pending is cleared, otherwise "b"
     * waits for the load.
     */
    public void addBeautyIds(String... beautyIds) {
        for (String id : beautyIds) {
            if (!this.beautyIds.contains(id)) {
                this.beautyIds.add(id);
                pendingIds.add(id);
            }
        }
        if (isReady()) {
            if (pendingIds.size() > 0) {
                saveBeautyIds(new ArrayList<>(pendingIds));
            }
            pendingIds.clear();
        }
    }

    /**
     * Runs on the handler thread as one transaction, one `replace` row per id, using the uid
     * current when the task runs.
     */
    private void saveBeautyIds(final List<String> ids) {
        handler.post(new Runnable() {
            @Override
            public void run() {

                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.beginTransaction();
                String currentUid = AccountManager.getInstance().getCurrentUser().getUid();

                for (String id : ids) {
                    ContentValues values = new ContentValues();
                    values.put("uid", currentUid);
                    values.put("beauty_id", id);
                    db.replace(BeautyVisitDbHelper.TABLE_NAME, null, values);
                }
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        });
    }

    /**
     * Already posted tasks still refer to the old object; the next `getInstance` builds a new
     * cache and reloads from the database.
     */
    public static void clearInstance() {
        if (instance != null) {
            instance.pendingIds.clear();
            instance.beautyIds.clear();
            instance.pendingCallbacks.clear();
            instance = null;
        }
    }

}
