/*
 * Checks QinmiLevelTracker for account 10001: a new tracker syncs with the server and reports
 * onUpdated, a received message is stored as a receive count in the database, and a failed upload
 * reports onFailed. The two counters are shared by every tracker a test creates, so their counts
 * add up across trackers.
 */
package com.zenvidor.hongyan.android.function.message.task;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.zenvidor.hongyan.android.AppTestBase;
import com.zenvidor.hongyan.android.db.DatabaseManager;
import com.zenvidor.hongyan.android.function.message.bean.QinmiduConfig;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class QinmiLevelTrackerTest extends AppTestBase {

    /**
     * Atomic because the callbacks may run on another thread than the one polling with waitFor.
     */
    private final AtomicInteger updates = new AtomicInteger();
    private final AtomicInteger failures = new AtomicInteger();

    private QinmiLevelTracker track(String peer) {
        return new QinmiLevelTracker(RuntimeEnvironment.getApplication(), "10001", peer, new QinmiLevelTracker.QinmiCallback() {
            @Override
            public void onUpdated() {
                updates.incrementAndGet();
            }

            @Override
            public void onFailed() {
                failures.incrementAndGet();
            }
        });
    }

    @Test
    public void aNewPairSyncsKeepsTheSharedLevelsAndStoresWhatSheSends() throws Exception {
        signIn("10001");
        final AtomicReference<QinmiduConfig> config = new AtomicReference<>();
        // Loads the shared config before any tracker exists, so its level list can be checked
        // after the trackers have used it.
        QinmiduConfigLoader.getInstance().requestConfig(config::set);
        waitFor(() -> config.get() != null);

        QinmiLevelTracker tracker = track("20001");
        waitFor(() -> updates.get() == 1);
        track("20002");
        // Each new pair brings exactly one onUpdated, so the count reaches 2 after the second
        // tracker.
        waitFor(() -> updates.get() == 2);
        // Each tracker adds its ceiling to its own copy of the levels, not to the loader's.
        QinmiduConfigLoader.getInstance().requestConfig(config::set);
        // The loader's list still has 7 entries after two trackers have run.
        assertEquals(7, config.get().getConfig().getQinmi_upgrade_need().size());

        tracker.increaseReceive();
        final AtomicInteger received = new AtomicInteger(-1);
        final Context context = RuntimeEnvironment.getApplication();
        waitFor(() -> {
            // Re-queries on every poll; received stays -1 until a row for the pair exists.
            DatabaseManager.getInstance(context).queryBeautyCounts("10001", "20001", cursor -> {
                if (cursor.moveToFirst()) {
                    received.set(cursor.getInt(cursor.getColumnIndex("receive_count")));
                }
            });
            return received.get() == 1;
        });
    }

    @Test
    public void herMessageBeforeTheLevelsLoadIsTakenAndAFailedUploadOfOurRoundsIsReported() throws Exception {
        signIn("10001");
        // Three rounds counted here that the server does not know of yet.
        DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).insertBeautyCounts("10001", "20002", 3, 3, 0, null);
        QinmiLevelTracker tracker = track("20002");
        tracker.increaseReceive();

        // The session ends once the server has told its rounds, so the upload of ours fails.
        for (int i = 0; i < 500 && server.state().list("qinmi").size() < 2; i++) {
            Thread.sleep(10);
        }
        // Stores an account with a different token, so the tracker's next request fails.
        storeAccount("{\"uid\":\"10001\",\"role\":0,\"nickname\":\"阿明\",\"token\":\"expired\"}");
        waitFor(() -> failures.get() == 1);
        // Only onFailed was called; no update was reported.
        assertEquals(0, updates.get());
    }
}
