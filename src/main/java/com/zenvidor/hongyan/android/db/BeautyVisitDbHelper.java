/*
 * Opens hongyan.db at version 1 through one shared helper and makes its five tables when the file
 * is new.
 */
package com.zenvidor.hongyan.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local database: the beauties whose messages were notified, the per-pair chat counters,
 * the stamp consumption records, and the beauty entry log and click statistics to upload.
 */
public class BeautyVisitDbHelper extends SQLiteOpenHelper {

    public static final String TABLE_NAME = "beauty_visit";
    public static final String TABLE_BEAUTY_COUNT = "beauty_count";
    public static final String TABLE_MESSAGE_RECORD = "message_record";
    public static final String TABLE_ENTRY_BEAUTY = "entry_beauty";
    public static final String TABLE_USER_CLICK = "user_click";

    private static BeautyVisitDbHelper instance;

    private BeautyVisitDbHelper(Context context) {
        super(context, "hongyan.db", null, 1);
    }

    public static synchronized BeautyVisitDbHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the shared helper never holds on to an activity.
            instance = new BeautyVisitDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs this only when the database file does not exist yet. A second row
        // with the same uid and beauty_id breaks the unique rule, so inserting it fails and insert
        // gives -1.
        db.execSQL("create table " + TABLE_NAME + " (uid text, beauty_id text, unique (uid, beauty_id))");
        db.execSQL("create table " + TABLE_BEAUTY_COUNT + " (uid text, beauty_uid text, send_count integer,"
                + " receive_count integer, huihe_count integer)");
        db.execSQL("create table " + TABLE_MESSAGE_RECORD + " (uid text, beauty_id text, count integer,"
                + " charge integer, time text)");
        // id numbers the rows in order; each row starts with isUpload 0 and the local time at
        // which it was inserted.
        db.execSQL("create table " + TABLE_ENTRY_BEAUTY + " (id integer primary key autoincrement, uid text,"
                + " beauty_id text, isUpload integer default 0,"
                + " timestamp text default (datetime('now', 'localtime')))");
        // Here timestamp has no default, so the code that inserts a row must set it.
        db.execSQL("create table " + TABLE_USER_CLICK + " (id integer primary key autoincrement, uid text,"
                + " beauty_id text, click1 integer, click2 integer, click3 integer, buyVip integer,"
                + " buyYoupiao integer, timestamp text, click_novip integer, click_noyoupiao integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
