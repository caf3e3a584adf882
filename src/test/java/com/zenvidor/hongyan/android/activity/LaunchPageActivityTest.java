/*
 * Tests the splash screen on its 2 s delay. Signed out, it opens the entry screen and stores the
 * new cover URL. A stored beauty role opens the beauty sign-in. Signed in, it refreshes the token,
 * resends unsent message records and opens home with the launch extras, and it falls back to the
 * entry screen when the server refuses the session. The main looper is run in steps with short
 * real sleeps because Volley and the database answer from other threads.
 */
package com.zenvidor.hongyan.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zenvidor.hongyan.android.AppTestBase;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.db.DatabaseManager;
import com.zenvidor.hongyan.android.function.account.login.BeautyLoginActivity;
import com.zenvidor.hongyan.android.function.message.bean.MessageItemInfo;
import com.zenvidor.hongyan.android.preference.SharedPrefs;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.Robolectric;

import io.rong.imkit.RongIM;

public class LaunchPageActivityTest extends AppTestBase {

    private LaunchPageActivity launch(Intent intent) {
        return Robolectric.buildActivity(LaunchPageActivity.class, intent).setup().get();
    }

    /** Lets the splash's timers run for the given time while Volley's answers come in. */
    private void runFor(long millis) throws Exception {
        // A call of 1500 ms makes 15 looper steps of 100 ms, with 300 ms of real sleep in total.
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The screen the splash opened, once it has (the stand-ins answer in real time). */
    private Intent next(LaunchPageActivity splash) throws Exception {
        // The one-element array lets the lambda store the intent it found, which a local variable
        // cannot do.
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void signedOutOpensTheEntryAfterTwoSecondsAndKeepsTheNewCover() throws Exception {
        LaunchPageActivity splash = launch(new Intent());
        runFor(1500);
        // At 1.5 s nothing has opened yet. The next 1 s passes the 2 s mark.
        assertNull(shadowOf(splash).getNextStartedActivity());
        runFor(1000);
        assertEquals(EntryActivity.class.getName(), next(splash).getComponent().getClassName());
        waitFor(() -> server.image("cover7").equals(
                SharedPrefs.getInstance(sfApplication.getPrefs()).getString("launchPageImgNetUrl", "")));
    }

    @Test
    public void signedOutBeautyOpensTheBeautySignIn() throws Exception {
        // The account has only a role and no token, so it counts as a signed-out beauty.
        storeAccount("{\"role\":1}");
        LaunchPageActivity splash = launch(new Intent());
        runFor(2500);
        assertEquals(BeautyLoginActivity.class.getName(), next(splash).getComponent().getClassName());
    }

    @Test
    public void signedInRefreshesTheTokenConnectsAndOpensHomeWithTheLaunchExtras() throws Exception {
        signIn("10001");
        // A stamp record whose upload failed before is sent again.
        MessageItemInfo unsent = new MessageItemInfo();
        unsent.setName("10001");
        unsent.setHeader("20001");
        // This record should reach the server as one youpiao_records entry with youpiao 5, its
        // count.
        unsent.setDesc("1");
        unsent.setType(1);
        unsent.setCount(5);
        DatabaseManager database = DatabaseManager.getInstance(sfApplication.getAppContext());
        database.recordMessage(unsent);
        final AtomicBoolean stored = new AtomicBoolean();
        // The database answers on another thread, so polling goes on until loadMessageRecords
        // reports a non-null list.
        waitFor(() -> {
            database.loadMessageRecords(records -> stored.set(records != null));
            return stored.get();
        });
        LaunchPageActivity splash = launch(new Intent().putExtra("targetId", "20001"));
        runFor(2500);
        Intent home = next(splash);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The launch intent's targetId is passed on to MainActivity.
        assertEquals("20001", home.getStringExtra("targetId"));
        waitFor(() -> server.state().list("youpiao_records").size() == 1);
        assertEquals(5, server.state().list("youpiao_records").get(0).getAsJsonObject().get("youpiao").getAsInt());
    }

    @Test
    public void aTokenThatComesAfterTheDelayWhileImIsConnectedOpensHome() throws Exception {
        RongIM.connect(signIn("10001").getRong_token(), null);
        // The token answer is held back until the 2 s delay has passed.
        sfApplication.getRequestQueue().stop();
        LaunchPageActivity splash = launch(new Intent());
        runFor(2500);
        sfApplication.getRequestQueue().start();
        assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());
    }

    @Test
    public void aSessionTheServerRefusesFallsBackToSignIn() throws Exception {
        signIn("10001");
        // The reset drops the session that signIn made on the server, so the token refresh is
        // refused.
        server.reset();
        LaunchPageActivity splash = launch(new Intent());
        runFor(2500);
        assertEquals(EntryActivity.class.getName(), next(splash).getComponent().getClassName());
    }
}
