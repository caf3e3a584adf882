/*
 * Queues SQLite reads and writes for beauty counts, message records, entry records and user clicks
 * onto one background thread named "dbOption". Most methods build a DbRequest holding a table, SQL
 * text, a where clause with its arguments or content values, plus a callback. They wrap it in a
 * Message whose what is a DbOption code and send it to the DbHandler bound to that thread's
 * looper. The two read-modify-write methods instead post a Runnable that uses the shared
 * BeautyVisitDbHelper directly. Because every request goes through the same looper, requests are
 * handled on that one thread in the order they were sent. Query cursors come back through
 * DbQueryCallback and are turned into beans for the typed callback interfaces declared here.
 */
package com.zenvidor.hongyan.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.message.bean.EntryBeautyBean;
import com.zenvidor.hongyan.android.function.message.bean.MessageItemInfo;
import com.zenvidor.hongyan.android.function.message.bean.UploadUserClickBean;
import com.zenvidor.hongyan.android.utils.CustomerServiceHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseManager {
    private static final String TAG = DatabaseManager.class.getSimpleName();
    /**
     * Handler on the "dbOption" looper; every message and runnable from this class is queued here,
     * which is what keeps their relative order.
     */
    private DbHandler handler;
    /**
     * Shared helper; the posted runnables in incrementSendCount and mergeUserClick open its
     * writable database themselves instead of going through DbHandler.
     */
    private BeautyVisitDbHelper dbHelper;
    /**
     * Lazily created by getInstance; the query callbacks in recordMessage reach the insert and
     * update methods through this field.
     */
    private static DatabaseManager instance;

    private DatabaseManager(Context context) {
        dbHelper = BeautyVisitDbHelper.getInstance(context);
        HandlerThread handlerThread = new HandlerThread("dbOption");
        // 开启一个新线程
        handlerThread.start();
        // getLooper must come after start(), since HandlerThread only has a looper once its thread
        // is running; called earlier it would hand the handler no looper.
        handler = new DbHandler(dbHelper, handlerThread.getLooper());
    }

    /**
     * 获取一个单例
     */
    public static DatabaseManager getInstance(Context context) {
        // Only the first caller's context is used; later calls return the existing instance and
        // ignore their argument.
        if (instance == null) {
            synchronized (DatabaseManager.class) {
                if (instance == null) {
                    // Keeps the application context rather than the caller's, because the instance
                    // lives as long as the process.
                    instance = new DatabaseManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * 获取一个处理消息的handler用以处理消息
     */
    public DbHandler getHandler() {
        // Callers can send their own messages through this handler and they will be queued in
        // order with the requests built here.
        return handler;
    }

    /**
     * 获取帮助类
     */
    public BeautyVisitDbHelper getDbHelper() {
        return dbHelper;
    }

    /**
     * 插入计数记录
     */
    public void insertBeautyCounts(String uid, String beautyUid, int sendCount, int receiveCount, int huiheCount, DbResultCallback resultCallback) {
        // Adds a new row on every call without checking for an existing row of the same uid and
        // beauty pair or for empty ids; incrementSendCount is the path that checks first.
        Message msg = new Message();
        DbRequest request = new DbRequest();

        ContentValues values = new ContentValues();
        values.put("beauty_uid", beautyUid);
        values.put("uid", uid);
        values.put("send_count", sendCount);
        values.put("receive_count", receiveCount);
        values.put("huihe_count", huiheCount);

        request.params.values = values;
        request.params.table = BeautyVisitDbHelper.TABLE_BEAUTY_COUNT;
        request.resultCallback = resultCallback;

        msg.what = DbOption.OPTION_INSERT.code;
        msg.obj = request;
        handler.sendMessage(msg);
    }

    /**
     * Reads and writes the count in one step on the "dbOption" thread, so a second call for the
     * same pair reads the count the first one wrote.
     */
    public void incrementSendCount(final String uid, final String beautyUid) {
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(beautyUid))
            return;
        // The lookup and the write run inside one runnable on the "dbOption" thread, so no other
        // queued request can run between them.
        handler.post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                Cursor cursor = db.rawQuery("select * from " + BeautyVisitDbHelper.TABLE_BEAUTY_COUNT
                        + " where beauty_uid = ? and uid = ?", new String[]{beautyUid, uid});
                ContentValues values = new ContentValues();
                // Any exception while reading or writing is dropped without a trace; the finally
                // block still closes the cursor.
                try {
                    // No row yet: a new one is created with send_count 1 and the other two counts
                    // 0; the loop below then does nothing because the cursor is empty.
                    if (cursor.getCount() == 0) {
                        values.put("beauty_uid", beautyUid);
                        values.put("uid", uid);
                        values.put("send_count", 1);
                        values.put("receive_count", 0);
                        values.put("huihe_count", 0);
                        db.insert(BeautyVisitDbHelper.TABLE_BEAUTY_COUNT, null, values);
                    }
                    // For an existing row the stored count is read and written back plus one, e.g.
                    // 4 becomes 5; the where clause matches every row of this uid and beauty pair,
                    // not just the row being read.
                    while (cursor.moveToNext()) {

                        values.put("send_count", cursor.getInt(cursor.getColumnIndex("send_count")) + 1);
                        db.update(BeautyVisitDbHelper.TABLE_BEAUTY_COUNT, values, "uid = ? and beauty_uid = ? ",
                                new String[]{uid, beautyUid});
                    }
                } catch (Exception e) {
                } finally {
                    cursor.close();
                }
            }
        });
    }


    public void queryBeautyCounts(String uid, String beautyUid, DbQueryCallback queryCallback) {
        // If either id is empty, nothing is posted and the callback is never called.
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(beautyUid))
            return;

        Message msg = new Message();
        DbRequest request = new DbRequest();

        request.queryCallback = queryCallback;
        request.params.sql = "select * from " + BeautyVisitDbHelper.TABLE_BEAUTY_COUNT
                + " where beauty_uid = ? and uid = ?";
        // Arguments follow the placeholder order of the SQL, beauty id first and uid second, which
        // is the reverse of the method's parameters.
        request.params.whereArgs = new String[]{beautyUid, uid};

        msg.obj = request;
        msg.what = DbOption.OPTION_QUERY.code;
        handler.sendMessage(msg);
    }

    /**
     * Writes sendCount as an absolute value, not an increment, into every row matching the pair;
     * empty ids are not rejected here.
     */
    public void updateSendCount(String uid, String beautyUid, int sendCount, DbResultCallback dbResultCallback) {
        Message msg = new Message();
        DbRequest request = new DbRequest();

        ContentValues values = new ContentValues();
        values.put("send_count", sendCount);

        request.params.table = BeautyVisitDbHelper.TABLE_BEAUTY_COUNT;

        // The uid comes first here because the where clause names uid before beauty_uid.
        request.params.whereArgs = new String[]{uid, beautyUid};
        request.params.whereClause = "uid = ? and beauty_uid = ? ";
        request.params.values = values;
        request.resultCallback = dbResultCallback;

        msg.what = DbOption.OPTION_UPDATE.code;
        msg.obj = request;
        handler.sendMessage(msg);
    }

    /**
     * Same shape as updateSendCount but only touches receive_count; send_count and huihe_count
     * keep their stored values.
     */
    public void updateReceiveCount(String uid, String beautyUid, int receiveCount, DbResultCallback dbResultCallback) {
        Message msg = new Message();
        DbRequest request = new DbRequest();

        ContentValues values = new ContentValues();
        values.put("receive_count", receiveCount);

        request.params.table = BeautyVisitDbHelper.TABLE_BEAUTY_COUNT;

        request.params.whereArgs = new String[]{uid, beautyUid};
        request.params.whereClause = "uid = ? and beauty_uid = ? ";
        request.params.values = values;
        request.resultCallback = dbResultCallback;

        msg.what = DbOption.OPTION_UPDATE.code;
        msg.obj = request;
        handler.sendMessage(msg);
    }

    /**
     * Upserts a message record in two queued steps: a lookup by uid and time, then an insert or
     * update message sent from the lookup's callback, so the write runs after the lookup, not
     * within it.
     */
    public void recordMessage(final MessageItemInfo info) {
        queryMessageRecord(info, new DbQueryCallback() {

            @Override
            public void onQuery(Cursor cursor) {
                // A null or empty cursor means no record for this uid and time, so the info is
                // inserted as a new row.
                if (cursor == null || cursor.getCount() == 0) {
                    instance.insertMessageRecord(info, null);
                    return;
                }
                try {
                    // One update message is queued per matching row; each update matches by time
                    // alone, so rows of other uids with the same time are changed as well.
                    while (cursor.moveToNext()) {
                        instance.updateMessageRecord(info, null);
                    }
                } catch (Exception e) {
                } finally {
                    cursor.close();
                }
            }
        });
    }

    public void queryMessageRecord(MessageItemInfo info, DbQueryCallback queryCallback) {
        // Without info, a name or a desc nothing is queued and the callback is never called, so
        // recordMessage writes nothing for such input.
        if (info == null || TextUtils.isEmpty(info.getDesc())
                || TextUtils.isEmpty(info.getName()))
            return;

        Message msg = new Message();
        DbRequest request = new DbRequest();

        request.queryCallback = queryCallback;
        request.params.sql = "select * from " + BeautyVisitDbHelper.TABLE_MESSAGE_RECORD
                + " where uid = ? and time = ?";
        // The info's name is matched against the uid column and its desc against the time column.
        request.params.whereArgs = new String[]{info.getName(), info.getDesc() + ""};

        msg.obj = request;
        msg.what = DbOption.OPTION_QUERY.code;
        handler.sendMessage(msg);
    }

    /**
     * Loads all message records of the signed-in uid; an empty uid returns without calling the
     * callback.
     */
    public void loadMessageRecords(final MessageRecordCallback callback) {
        AccountManager accountManager = AccountManager.getInstance();
        String uid = accountManager.getUserInfo().getUid();
        if (TextUtils.isEmpty(uid))
            return;

        Message msg = new Message();
        DbRequest request = new DbRequest();

        request.queryCallback = new DbQueryCallback() {
            @Override
            public void onQuery(Cursor cursor) {
                List<MessageItemInfo> records = null;
                // An empty or null cursor yields a null list rather than an empty one, so
                // callbacks must handle null.
                if (cursor != null && cursor.getCount() != 0) {
                    records = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        MessageItemInfo info = new MessageItemInfo();
                        // Columns are mapped back onto the bean the same way insertMessageRecord
                        // wrote them: uid to name, beauty_id to header, count to type, charge to
                        // count, time to desc.
                        info.setName(cursor.getString(cursor.getColumnIndex("uid")));
                        info.setHeader(cursor.getString(cursor.getColumnIndex("beauty_id")));
                        info.setType(cursor.getInt(cursor.getColumnIndex("count")));
                        info.setCount(cursor.getInt(cursor.getColumnIndex("charge")));
                        info.setDesc(cursor.getString(cursor.getColumnIndex("time")));
                        records.add(info);
                    }
                }
                if (callback != null) {
                    callback.onMessageRecords(records);
                }
            }
        };

        request.params.sql = "select * from " + BeautyVisitDbHelper.TABLE_MESSAGE_RECORD
                + " where uid = ? ";
        request.params.whereArgs = new String[]{uid};

        msg.obj = request;
        msg.what = DbOption.OPTION_QUERY.code;
        handler.sendMessage(msg);
    }

    /**
     * 插入消息
     */
    private void insertMessageRecord(MessageItemInfo info, DbResultCallback resultCallback) {
        Message msg = new Message();
        DbRequest request = new DbRequest();

        // The bean's fields go into differently named columns: header to beauty_id, name to uid,
        // type to count, count to charge, desc to time.
        ContentValues values = new ContentValues();
        values.put("beauty_id", info.getHeader());
        values.put("uid", info.getName());
        values.put("count", info.getType());
        values.put("charge", info.getCount());
        values.put("time", info.getDesc());

        request.params.values = values;
        request.params.table = BeautyVisitDbHelper.TABLE_MESSAGE_RECORD;
        request.resultCallback = resultCallback;

        msg.what = DbOption.OPTION_INSERT.code;
        msg.obj = request;
        handler.sendMessage(msg);
    }

    /**
     * Updates count and charge in every row whose time equals the info's desc, whatever their uid.
     */
    public void updateMessageRecord(MessageItemInfo info, DbResultCallback dbResultCallback) {
        Message msg = new Message();
        DbRequest request = new DbRequest();

        ContentValues values = new ContentValues();
        values.put("count", info.getType());
        values.put("charge", info.getCount());

        request.params.table = BeautyVisitDbHelper.TABLE_MESSAGE_RECORD;

        request.params.whereArgs = new String[]{info.getDesc() + ""};
        request.params.whereClause = "time = ? ";
        request.params.values = values;
        request.resultCallback = dbResultCallback;

        msg.what = DbOption.OPTION_UPDATE.code;
        msg.obj = request;
        handler.sendMessage(msg);
    }

    /**
     * Deletes every message record whose time equals the info's desc, across all uids; info must
     * be non-null since its desc is read.
     */
    public void deleteMessageRecord(MessageItemInfo info, DbCallback callback) {
		Message msg = new Message();
		DbRequest request = new DbRequest();

		request.deleteCallback = callback;
		request.params.whereClause = "time = ?";
		request.params.whereArgs = new String[] { info.getDesc() + "" };
		request.params.table = BeautyVisitDbHelper.TABLE_MESSAGE_RECORD;

		msg.what = DbOption.OPTION_DELETE.code;
		msg.obj = request;
		handler.sendMessage(msg);
	}


	/**
     * 插入进入记录
     */
    public void insertEntryBeauty(String beautyUid, DbResultCallback resultCallback) {
        // The uid is taken from the signed-in account with no empty check; only beauty_id and uid
        // are supplied, so isUpload and timestamp are left to the table.
        AccountManager accountManager = AccountManager.getInstance();
        String uid = accountManager.getUserInfo().getUid();

        Message msg = new Message();
        DbRequest request = new DbRequest();

        ContentValues values = new ContentValues();
        values.put("beauty_id", beautyUid);
        values.put("uid", uid);

        request.params.values = values;
        request.params.table = BeautyVisitDbHelper.TABLE_ENTRY_BEAUTY;
        request.resultCallback = resultCallback;

        msg.what = DbOption.OPTION_INSERT.code;
        msg.obj = request;
        handler.sendMessage(msg);
    }

    /**
     * Looks up the entry of the signed-in uid for one beauty and reports a single bean, or null
     * when none exists.
     */
    private void queryEntryBeauty(String beautyUid, final EntryBeautyCallback callback) {
        AccountManager accountManager = AccountManager.getInstance();
        String uid = accountManager.getUserInfo().getUid();
        // With no signed-in uid nothing is queued and the callback never fires, so addEntryBeauty
        // inserts nothing in that case.
        if (TextUtils.isEmpty(uid))
            return;

        Message msg = new Message();
        DbRequest request = new DbRequest();

        request.queryCallback = new DbQueryCallback() {

            @Override
            public void onQuery(Cursor cursor) {
                EntryBeautyBean bean = null;
                if (cursor != null && cursor.getCount() != 0) {
                    // Only the first matching row is read; further duplicates are ignored.
                    if (cursor.moveToFirst()) {
                        bean = new EntryBeautyBean();
                        bean.setId(cursor.getInt(cursor.getColumnIndex("id")));
                        bean.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                        bean.setBeauty_id(cursor.getString(cursor.getColumnIndex("beauty_id")));
                        bean.setIsUpload(cursor.getInt(cursor.getColumnIndex("isUpload")));
                        Date date = null;
                        // The stored timestamp text is parsed as "yyyy-MM-dd HH:mm:ss"; text in
                        // another form fails to parse.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try {
                            date = simpleDateFormat.parse(cursor.getString(cursor.getColumnIndex("timestamp")));
                        } catch (ParseException e) {
                            // On a parse failure the stack trace is printed and the bean is
                            // delivered with a null timestamp.
                            e.printStackTrace();
                        }
                        bean.setTimestamp(date);
                    }
                }
                if (callback != null)
                    callback.onEntryBeauty(bean);
            }
        };

        request.params.sql = "select * from " + BeautyVisitDbHelper.TABLE_ENTRY_BEAUTY
                + " where uid = ? and beauty_id = ? ";
        request.params.whereArgs = new String[]{uid, beautyUid};

        msg.obj = request;
        msg.what = DbOption.OPTION_QUERY.code;
        handler.sendMessage(msg);
    }

    /**
     * Inserts an entry only when the lookup finds none; the insert is queued from the lookup's
     * callback, so it runs after that lookup.
     */
    public void addEntryBeauty(final String beautyUid) {
        queryEntryBeauty(beautyUid, new EntryBeautyCallback() {
            @Override
            public void onEntryBeauty(EntryBeautyBean bean) {
                // 尚无记录时才插入
                if (bean == null) {
                    insertEntryBeauty(beautyUid, null);
                }
            }

            // Never called by queryEntryBeauty, which only reports through onEntryBeauty.
            @Override
            public void onEntryBeauties(List<EntryBeautyBean> beauties) {

            }

        });
    }

    /**
     * Single-row lookups report through onEntryBeauty, list loads through onEntryBeauties.
     */
    public interface EntryBeautyCallback {
        void onEntryBeauty(EntryBeautyBean beauty);

        void onEntryBeauties(List<EntryBeautyBean> beauties);
    }

    /**
     * Loads the signed-in uid's entries that are not yet uploaded; an empty uid returns without
     * calling the callback.
     */
    public void loadEntryBeauties(final EntryBeautyCallback callback) {
        AccountManager accountManager = AccountManager.getInstance();
        String uid = accountManager.getUserInfo().getUid();
        if (TextUtils.isEmpty(uid))
            return;

        Message msg = new Message();
        DbRequest request = new DbRequest();

        request.queryCallback = new DbQueryCallback() {
            @Override
            public void onQuery(Cursor cursor) {
                // The list is created before the cursor check, so callers always get a list, empty
                // when nothing matches.
                List<EntryBeautyBean> beauties = new ArrayList<EntryBeautyBean>();
                if (cursor != null && cursor.getCount() != 0) {
                    // Column indexes are resolved once before the loop rather than per row.
                    int idIndex = cursor.getColumnIndex("id");
                    int uidIndex = cursor.getColumnIndex("uid");
                    int beautyIdIndex = cursor.getColumnIndex("beauty_id");
                    int isUploadIndex = cursor.getColumnIndex("isUpload");
                    int timeIndex = cursor.getColumnIndex("timestamp");
                    while (cursor.moveToNext()) {
                        EntryBeautyBean bean = new EntryBeautyBean();
                        bean.setId(cursor.getInt(idIndex));
                        bean.setUid(cursor.getString(uidIndex));
                        bean.setBeauty_id(cursor.getString(beautyIdIndex));
                        bean.setIsUpload(cursor.getInt(isUploadIndex));
                        Date date = null;
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try {
                            date = simpleDateFormat.parse(cursor.getString(timeIndex));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        bean.setTimestamp(date);
                        beauties.add(bean);
                    }
                }
                if (callback != null) {
                    callback.onEntryBeauties(beauties);
                }
            }
        };

        request.params.sql = "select * from " + BeautyVisitDbHelper.TABLE_ENTRY_BEAUTY
                + " where uid = ? and isUpload = ? ";
        // The literal "0" selects rows not yet marked by markEntryUploaded, which sets isUpload to
        // 1.
        request.params.whereArgs = new String[]{uid, "0"};

        msg.obj = request;
        msg.what = DbOption.OPTION_QUERY.code;
        handler.sendMessage(msg);
    }

    /**
     * Sets isUpload to 1 in every row whose timestamp text equals the argument, for any uid, so
     * the argument must be written exactly as stored.
     */
    public void markEntryUploaded(String timestamp, DbResultCallback callback) {
        Message msg = new Message();
        DbRequest request = new DbRequest();

        ContentValues values = new ContentValues();
        values.put("isUpload", 1);

        request.params.table = BeautyVisitDbHelper.TABLE_ENTRY_BEAUTY;

        request.params.whereArgs = new String[]{timestamp};
        request.params.whereClause = "timestamp = ? ";
        request.params.values = values;
        request.resultCallback = callback;

        msg.what = DbOption.OPTION_UPDATE.code;
        msg.obj = request;
        handler.sendMessage(msg);
    }

    // 删除时间戳以该前缀开头且已上传的记录
    public void deleteUploadedEntries(DbCallback callback) {
        // The prefix comes from CustomerServiceHelper at call time; only rows already marked
        // uploaded by markEntryUploaded are removed.
        String prefix = CustomerServiceHelper.getDatePrefix();
        Message msg = new Message();
        DbRequest request = new DbRequest();

        request.deleteCallback = callback;
        request.params.whereClause = "isUpload = ? and timestamp like ?";
        // The prefix plus "%" forms a LIKE pattern, so a prefix "P" matches any timestamp
        // beginning with "P"; "%" or "_" inside the prefix would also act as wildcards.
        request.params.whereArgs = new String[]{"1", prefix + "%"};
        request.params.table = BeautyVisitDbHelper.TABLE_ENTRY_BEAUTY;

        msg.what = DbOption.OPTION_DELETE.code;
        msg.obj = request;
        handler.sendMessage(msg);
    }



    /**
     * Inserts a full click row for the signed-in uid, timestamp included, without checking for an
     * existing row; mergeUserClick is the path that sums into one.
     */
    public void insertUserClick(UploadUserClickBean.UserClick userClick, DbResultCallback resultCallback) {
        AccountManager accountManager = AccountManager.getInstance();
        String uid = accountManager.getUserInfo().getUid();

        Message msg = new Message();
        DbRequest request = new DbRequest();

        ContentValues values = new ContentValues();
        values.put("beauty_id", userClick.getBeauty_uid());
        values.put("uid", uid);
        values.put("click1", userClick.getClick1());
        values.put("click2", userClick.getClick2());
        values.put("click3", userClick.getClick3());
        values.put("buyVip", userClick.getBuyVip());
        values.put("buyYoupiao", userClick.getBuyYoupiao());
        values.put("timestamp", userClick.getTimestamp());
        values.put("click_novip", userClick.getClick_novip());
        values.put("click_noyoupiao", userClick.getClick_noyoupiao());

        request.params.values = values;
        request.params.table = BeautyVisitDbHelper.TABLE_USER_CLICK;
        request.resultCallback = resultCallback;

        msg.what = DbOption.OPTION_INSERT.code;
        msg.obj = request;
        handler.sendMessage(msg);
    }

    /**
     * Looks up the signed-in uid's click row for one beauty whose timestamp is "0"; empty ids
     * return without calling the callback.
     */
    public void queryUserClick(String beautyUid, final UserClickCallback callback) {
        AccountManager accountManager = AccountManager.getInstance();
        String uid = accountManager.getUserInfo().getUid();
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(beautyUid))
            return;

        Message msg = new Message();
        DbRequest request = new DbRequest();

        request.queryCallback = new DbQueryCallback() {

            @Override
            public void onQuery(Cursor cursor) {
                UploadUserClickBean.UserClick bean = null;
                if (cursor != null && cursor.getCount() != 0) {
                    int idIndex = cursor.getColumnIndex("id");
                    int uidIndex = cursor.getColumnIndex("uid");
                    int beautyIdIndex = cursor.getColumnIndex("beauty_id");
                    int click1Index = cursor.getColumnIndex("click1");
                    int click2Index = cursor.getColumnIndex("click2");
                    int click3Index = cursor.getColumnIndex("click3");
                    int buyVipIndex = cursor.getColumnIndex("buyVip");
                    int buyYoupiaoIndex = cursor.getColumnIndex("buyYoupiao");
                    int timeIndex = cursor.getColumnIndex("timestamp");
                    int clickNoVipIndex = cursor.getColumnIndex("click_novip");
                    int clickNoYoupiaoIndex = cursor.getColumnIndex("click_noyoupiao");
                    // A fresh cursor sits before its first row, so one moveToNext reads only the
                    // first match; the bean stays null when there is none.
                    if (cursor.moveToNext()) {
                        bean = new UploadUserClickBean.UserClick();
                        bean.setId(cursor.getInt(idIndex));
                        bean.setUid(cursor.getString(uidIndex));
                        bean.setBeauty_uid(cursor.getString(beautyIdIndex));
                        bean.setClick1(cursor.getInt(click1Index));
                        bean.setClick2(cursor.getInt(click2Index));
                        bean.setClick3(cursor.getInt(click3Index));
                        bean.setBuyVip(cursor.getInt(buyVipIndex));
                        bean.setBuyYoupiao(cursor.getInt(buyYoupiaoIndex));
                        bean.setTimestamp(cursor.getString(timeIndex));
                        bean.setClick_novip(cursor.getInt(clickNoVipIndex));
                        bean.setClick_noyoupiao(cursor.getInt(clickNoYoupiaoIndex));
                    }
                }
                if (callback != null)
                    callback.onUserClick(bean);
            }
        };

        request.params.sql = "select * from " + BeautyVisitDbHelper.TABLE_USER_CLICK
                + " where uid = ? and beauty_id = ? and timestamp = ?";
        request.params.whereArgs = new String[]{uid, beautyUid, "0"};

        msg.obj = request;
        msg.what = DbOption.OPTION_QUERY.code;
        handler.sendMessage(msg);
    }

    /**
     * Upserts click counters for the beauty in userClick. Rows are found only when their timestamp
     * is "0", so an inserted row with any other timestamp is not found by later merges. The row is
     * read and written in one step on the "dbOption" thread, so a second merge reads the counts
     * the first one wrote. If the uid or beautyUid is empty, nothing is written.
     */
    public void mergeUserClick(final UploadUserClickBean.UserClick userClick) {
        final String uid = AccountManager.getInstance().getUserInfo().getUid();
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(userClick.getBeauty_uid()))
            return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                Cursor cursor = db.rawQuery("select * from " + BeautyVisitDbHelper.TABLE_USER_CLICK
                        + " where uid = ? and beauty_id = ? and timestamp = ?", new String[]{uid, userClick.getBeauty_uid(), "0"});
                // At this point values holds only the seven counter columns, which is exactly the
                // set summed in the update branch.
                ContentValues values = new ContentValues();
                values.put("click1", userClick.getClick1());
                values.put("click2", userClick.getClick2());
                values.put("click3", userClick.getClick3());
                values.put("buyVip", userClick.getBuyVip());
                values.put("buyYoupiao", userClick.getBuyYoupiao());
                values.put("click_novip", userClick.getClick_novip());
                values.put("click_noyoupiao", userClick.getClick_noyoupiao());
                // Unlike incrementSendCount there is no catch here, so a failure propagates out of
                // the runnable after the cursor is closed.
                try {
                    if (cursor.moveToFirst()) {
                        // 与已有记录累加后更新
                        for (String column : new ArrayList<>(values.keySet())) {
                            // Each incoming counter is added to the stored one, e.g. click1 of 2
                            // on top of a stored 3 writes 5; the loop walks a copy of the key set
                            // while replacing each value.
                            values.put(column, values.getAsInteger(column) + cursor.getInt(cursor.getColumnIndex(column)));
                        }
                        // The update targets the found row's id, so only that row changes even if
                        // several rows share uid, beauty and timestamp "0".
                        db.update(BeautyVisitDbHelper.TABLE_USER_CLICK, values, "id = ?",
                                new String[]{cursor.getInt(cursor.getColumnIndex("id")) + ""});
                    } else {
                        // Only a new row needs the identifying columns, which is why they are
                        // added after the counters and only in this branch.
                        values.put("beauty_id", userClick.getBeauty_uid());
                        values.put("uid", uid);
                        values.put("timestamp", userClick.getTimestamp());
                        db.insert(BeautyVisitDbHelper.TABLE_USER_CLICK, null, values);
                    }
                } finally {
                    cursor.close();
                }
            }
        });
    }

    /**
     * onUserClick serves queryUserClick's single lookup, onUserClicksGrouped serves
     * loadUserClicks.
     */
    public interface UserClickCallback {

        void onUserClick(UploadUserClickBean.UserClick bean);

        void onUserClicksGrouped(Map<String, List<UploadUserClickBean.UserClick>> clicks);
    }

    /**
     * Receives the list from loadMessageRecords, which is null when no record exists.
     */
    public interface MessageRecordCallback {
        void onMessageRecords(List<MessageItemInfo> records);
    }

    /**
     * Loads every click row of the signed-in uid, with any timestamp, "0" included, and groups
     * them; an empty uid returns without calling the callback.
     */
    public void loadUserClicks(final UserClickCallback callback) {
        AccountManager accountManager = AccountManager.getInstance();
        String uid = accountManager.getUserInfo().getUid();
        if (TextUtils.isEmpty(uid))
            return;

        Message msg = new Message();
        DbRequest request = new DbRequest();

        request.queryCallback = new DbQueryCallback() {
            @Override
            public void onQuery(Cursor cursor) {
                // 按时间戳分组
                Map<String, List<UploadUserClickBean.UserClick>> clicks = new HashMap<String, List<UploadUserClickBean.UserClick>>();
                // The map exists before this check, so the callback always gets a map, empty when
                // no rows match.
                if (cursor != null && cursor.getCount() != 0) {
                    int idIndex = cursor.getColumnIndex("id");
                    int uidIndex = cursor.getColumnIndex("uid");
                    int beautyIdIndex = cursor.getColumnIndex("beauty_id");
                    int click1Index = cursor.getColumnIndex("click1");
                    int click2Index = cursor.getColumnIndex("click2");
                    int click3Index = cursor.getColumnIndex("click3");
                    int buyVipIndex = cursor.getColumnIndex("buyVip");
                    int buyYoupiaoIndex = cursor.getColumnIndex("buyYoupiao");
                    int timeIndex = cursor.getColumnIndex("timestamp");
                    int clickNovipIndex = cursor.getColumnIndex("click_novip");
                    int clickNoyoupiaoIndex = cursor.getColumnIndex("click_noyoupiao");
                    while (cursor.moveToNext()) {
                        UploadUserClickBean.UserClick click = new UploadUserClickBean.UserClick();
                        click.setId(cursor.getInt(idIndex));
                        click.setUid(cursor.getString(uidIndex));
                        click.setBeauty_uid(cursor.getString(beautyIdIndex));
                        click.setClick1(cursor.getInt(click1Index));
                        click.setClick2(cursor.getInt(click2Index));
                        click.setClick3(cursor.getInt(click3Index));
                        click.setBuyVip(cursor.getInt(buyVipIndex));
                        click.setBuyYoupiao(cursor.getInt(buyYoupiaoIndex));
                        String time = cursor.getString(timeIndex);
                        click.setClick_novip(cursor.getInt(clickNovipIndex));
                        click.setClick_noyoupiao(cursor.getInt(clickNoyoupiaoIndex));
                        click.setTimestamp(time);
                        // Rows with the same timestamp text share one list, e.g. two rows at "T1"
                        // and one at "0" give the keys "T1" with two clicks and "0" with one; a
                        // null timestamp becomes a null key.
                        List<UploadUserClickBean.UserClick> timeClicks = clicks.get(time);
                        if (timeClicks == null) {
                            timeClicks = new ArrayList<>();
                            clicks.put(time, timeClicks);
                        }
                        timeClicks.add(click);
                    }
                }
                if (callback != null)
                    callback.onUserClicksGrouped(clicks);

            }
        };

        request.params.sql = "select * from " + BeautyVisitDbHelper.TABLE_USER_CLICK + " where uid = ? ";
        request.params.whereArgs = new String[]{uid};

        msg.obj = request;
        msg.what = DbOption.OPTION_QUERY.code;
        handler.sendMessage(msg);
    }

    /**
     * Deletes every click row whose timestamp equals the argument, for any uid.
     */
    public void deleteUserClicksByTimestamp(String timestamp, DbCallback callback) {
        Message msg = new Message();
        DbRequest request = new DbRequest();

        request.deleteCallback = callback;
        request.params.whereClause = "timestamp = ?";
        request.params.whereArgs = new String[]{timestamp};
        request.params.table = BeautyVisitDbHelper.TABLE_USER_CLICK;

        msg.what = DbOption.OPTION_DELETE.code;
        msg.obj = request;
        handler.sendMessage(msg);
    }

    /**
     * Overwrites the counters and timestamp of the row with the bean's id; unlike mergeUserClick
     * nothing is added to the stored values, and uid and beauty_id are left as they are.
     */
    public void updateUserClick(UploadUserClickBean.UserClick bean, DbResultCallback dbResultCallback) {
        Message msg = new Message();
        DbRequest request = new DbRequest();

        ContentValues values = new ContentValues();
        values.put("click1", bean.getClick1());
        values.put("click2", bean.getClick2());
        values.put("click3", bean.getClick3());
        values.put("buyVip", bean.getBuyVip());
        values.put("buyYoupiao", bean.getBuyYoupiao());
        // Setting the timestamp here can move a row out of the "0" set that queryUserClick and
        // mergeUserClick look in.
        values.put("timestamp", bean.getTimestamp());
        values.put("click_novip", bean.getClick_novip());
        values.put("click_noyoupiao", bean.getClick_noyoupiao());

        request.params.table = BeautyVisitDbHelper.TABLE_USER_CLICK;

        request.params.whereArgs = new String[]{bean.getId() + ""};
        request.params.whereClause = "id = ?";
        request.params.values = values;
        request.resultCallback = dbResultCallback;

        msg.what = DbOption.OPTION_UPDATE.code;
        msg.obj = request;
        handler.sendMessage(msg);

    }
}
