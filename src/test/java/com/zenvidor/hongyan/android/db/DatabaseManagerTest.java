/*
 * Exercises DatabaseManager's asynchronous writes and reads for user 10001: per-pair chat
 * counters, message consumption records, entry logs and click statistics. Writes are queued and
 * reads answer through callbacks, so every read helper blocks in waitFor until its callback has
 * fired. settle() is called between writes whose order matters, so that earlier rows exist before
 * later writes touch them. Writes to the same key are merged into one row with summed counts
 * rather than added as new rows, which the array and batch-size assertions check.
 */
package com.zenvidor.hongyan.android.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.zenvidor.hongyan.android.AppTestBase;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.function.message.bean.EntryBeautyBean;
import com.zenvidor.hongyan.android.function.message.bean.MessageItemInfo;
import com.zenvidor.hongyan.android.function.message.bean.UploadUserClickBean;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;

public class DatabaseManagerTest extends AppTestBase {

    /**
     * The instance fetched in signIn(); every write and helper query in these tests goes through
     * it.
     */
    private DatabaseManager database;

    @Before
    public void signIn() {
        // Runs before every test, so the account holds uid 10001 before the manager is fetched and
        // before any write is sent.
        storeAccount("{\"uid\":\"10001\",\"role\":0}");
        database = DatabaseManager.getInstance(sfApplication.getAppContext());
    }

    /** Waits until the database thread and the main thread have handled what was sent so far. */
    private void settle() throws Exception {
        // Two rounds, so that any work a first-round callback itself posts is also handled before
        // settle() returns.
        for (int i = 0; i < 2; i++) {
            final AtomicReference<Boolean> done = new AtomicReference<>(false);
            // The "-" ids match no pair; the query serves only as a marker whose callback fires
            // once everything queued ahead of it has run.
            database.queryBeautyCounts("-", "-", new DbQueryCallback() {
                @Override
                public void onQuery(Cursor cursor) {
                    done.set(true);
                }
            });
            waitFor(done::get);
        }
    }

    private int[] counts(String beautyUid) throws Exception {
        final AtomicReference<int[]> counts = new AtomicReference<>();
        database.queryBeautyCounts("10001", beautyUid, new DbQueryCallback() {
            @Override
            public void onQuery(Cursor cursor) {
                // A missing row reads as [0, 0, 0], so a pair that was never written looks the
                // same as one whose counters are all zero.
                int[] row = new int[3];
                if (cursor.moveToFirst()) {
                    row = new int[]{cursor.getInt(cursor.getColumnIndex("send_count")),
                            cursor.getInt(cursor.getColumnIndex("receive_count")),
                            cursor.getInt(cursor.getColumnIndex("huihe_count"))};
                }
                counts.set(row);
            }
        });
        // Waiting on a non-null array rather than a flag works because onQuery always sets an
        // array, even when no row is found.
        waitFor(() -> counts.get() != null);
        return counts.get();
    }

    @Test
    public void keepsPerPairChatCounters() throws Exception {
        // The starting row is send 0, receive 3, huihe 1; two increments and setting receive to 5
        // should then give [2, 5, 1].
        database.insertBeautyCounts("10001", "20001", 0, 3, 1, null);
        database.incrementSendCount("10001", "20001");
        // Settling here lets the insert and the first increment land before the later writes, so
        // the second increment adds to an existing row.
        settle();
        database.incrementSendCount("10001", "20001");
        database.updateReceiveCount("10001", "20001", 5, null);
        // No row was inserted for 10001/20002, so this increment must create one, giving [1, 0,
        // 0].
        database.incrementSendCount("10001", "20002");
        settle();

        assertEquals("[2, 5, 1]", java.util.Arrays.toString(counts("20001")));
        assertEquals("[1, 0, 0]", java.util.Arrays.toString(counts("20002")));
    }

    @Test
    public void countsAndMergesSentTwiceInARowBothCount() throws Exception {
        database.incrementSendCount("10001", "20001");
        database.incrementSendCount("10001", "20001");
        // Both clicks carry timestamp "0" and beauty 20001, so they merge into one row: click1 is
        // 1 + 1 = 2 and buyVip is 1 + 1 = 2.
        database.mergeUserClick(click());
        database.mergeUserClick(click());
        settle();

        assertEquals("[2, 0, 0]", java.util.Arrays.toString(counts("20001")));
        // Clicks come back grouped by their timestamp string, and "0" is the timestamp that
        // click() sets.
        List<UploadUserClickBean.UserClick> batch = clicks().get("0");
        assertEquals(1, batch.size());
        assertEquals(2, batch.get(0).getClick1());
        assertEquals(2, batch.get(0).getBuyVip());
    }

    private List<MessageItemInfo> records() throws Exception {
        final AtomicReference<List<MessageItemInfo>> records = new AtomicReference<>();
        final AtomicReference<Boolean> done = new AtomicReference<>(false);
        database.loadMessageRecords(new DatabaseManager.MessageRecordCallback() {
            @Override
            public void onMessageRecords(List<MessageItemInfo> list) {
                records.set(list);
                done.set(true);
            }
        });
        waitFor(done::get);
        return records.get();
    }

    /**
     * Name holds the user's uid, header the partner's uid, count the charge, and desc a
     * millisecond timestamp as text.
     */
    private MessageItemInfo record(int charge) {
        MessageItemInfo info = new MessageItemInfo();
        info.setName("10001");
        info.setHeader("20001");
        info.setType(1);
        info.setCount(charge);
        info.setDesc("1700000000000");
        return info;
    }

    @Test
    public void recordsUpdatesAndDeletesStampConsumption() throws Exception {
        database.recordMessage(record(2));
        settle();
        // Same name and header as the first record, so it replaces that row and the count becomes
        // 3 instead of a second row appearing.
        database.recordMessage(record(3));
        settle();

        List<MessageItemInfo> stored = records();
        assertEquals(1, stored.size());
        assertEquals("20001", stored.get(0).getHeader());
        assertEquals(3, stored.get(0).getCount());

        // There is no settle() after the delete; records() queues its load behind the delete, so
        // the load already sees the row gone.
        database.deleteMessageRecord(record(3), null);
        // An empty message table is reported as null here, not as an empty list.
        assertNull(records());
    }

    private List<EntryBeautyBean> entries() throws Exception {
        final AtomicReference<List<EntryBeautyBean>> entries = new AtomicReference<>();
        database.loadEntryBeauties(new DatabaseManager.EntryBeautyCallback() {
            @Override
            public void onEntryBeauty(EntryBeautyBean beauty) {
            }

            @Override
            public void onEntryBeauties(List<EntryBeautyBean> beauties) {
                entries.set(beauties);
            }
        });
        waitFor(() -> entries.get() != null);
        return entries.get();
    }

    private Map<String, List<UploadUserClickBean.UserClick>> clicks() throws Exception {
        final AtomicReference<Map<String, List<UploadUserClickBean.UserClick>>> clicks = new AtomicReference<>();
        database.loadUserClicks(new DatabaseManager.UserClickCallback() {
            @Override
            public void onUserClick(UploadUserClickBean.UserClick bean) {
            }

            @Override
            public void onUserClicksGrouped(Map<String, List<UploadUserClickBean.UserClick>> grouped) {
                clicks.set(grouped);
            }
        });
        waitFor(() -> clicks.get() != null);
        return clicks.get();
    }

    private UploadUserClickBean.UserClick click() {
        UploadUserClickBean.UserClick click = new UploadUserClickBean.UserClick();
        click.setBeauty_uid("20001");
        click.setClick1(1);
        click.setBuyVip(1);
        click.setTimestamp("0");
        return click;
    }

    @Test
    public void logsEntriesAndMergesClickStatistics() throws Exception {
        database.addEntryBeauty("20001");
        settle();
        // Adding the same uid a second time still leaves only one entry in the list read below.
        database.addEntryBeauty("20001");
        database.mergeUserClick(click());
        settle();
        database.mergeUserClick(click());
        settle();

        List<EntryBeautyBean> entered = entries();
        assertEquals(1, entered.size());
        assertEquals("20001", entered.get(0).getBeauty_id());
        List<UploadUserClickBean.UserClick> batch = clicks().get("0");
        assertEquals(1, batch.size());
        assertEquals(2, batch.get(0).getClick1());
        assertEquals(2, batch.get(0).getBuyVip());

        // The entry is marked uploaded by its timestamp formatted as yyyy-MM-dd HH:mm:ss; once
        // marked, loadEntryBeauties no longer returns it.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(entered.get(0).getTimestamp());
        database.markEntryUploaded(time, null);
        database.deleteUserClicksByTimestamp("0", null);
        // Unlike records(), these loads report an empty list and an empty map once their rows are
        // gone.
        assertTrue(entries().isEmpty());
        assertTrue(clicks().isEmpty());
    }
}
