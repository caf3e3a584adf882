/*
 * Drives incoming private messages through the hub under different simulated device states and
 * checks which presentation the app picks: a banner inside the open screen, a non-VIP card
 * activity, a floating overlay window, or a locked-screen card activity. Every test signs in and
 * connects first, then calls setDevice before delivering, because the device state has to be in
 * place when a message arrives. Results are observed by polling with waitFor, by taking intents
 * off the started-activity queue, and by querying the beauty-visit table to confirm that a sender
 * was recorded.
 */
package com.zenvidor.hongyan.android.function.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.db.BeautyVisitDbHelper;
import com.zenvidor.hongyan.android.db.DatabaseManager;
import com.zenvidor.hongyan.android.function.message.provide.ExtentionMessage;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;
import io.rong.push.notification.PushNotificationMessage;

import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * An incoming message reaches the view MessageNotificationManager picks from the device's state.
 */
public class MessageNotificationManagerTest extends NotifyTestBase {

    @Before
    public void signInFirst() throws Exception {
        // Runs before every test so that each delivery reaches a signed-in, connected account
        // 10001.
        signInAndConnect();
    }

    @Test
    public void inTheForegroundTheOpenScreenShowsTheBannerWhoseTapOpensTheChat() throws Exception {
        // Foreground, unlocked, no overlay: the banner must appear inside the activity that is
        // already open, not as a newly started screen.
        setDevice(true, false, false);
        View screen = Robolectric.buildActivity(SystemMessageActivity.class, new Intent().putExtra("targetId", "1000"))
                .setup().get().getWindow().getDecorView();

        deliverText("20001", "你好");
        // Polls for the view and the sender's name together, because the name may be filled in
        // later than the banner itself.
        waitFor(() -> screen.findViewById(R.id.name_tv) != null && "小雪".equals(text(screen, R.id.name_tv)));
        assertEquals("你好", text(screen, R.id.content_tv));

        // The tap must start a chat whose URI carries the sender as its targetId query parameter.
        screen.findViewById(R.id.look_btn).performClick();
        assertEquals("20001", waitForStarted().getData().getQueryParameter("targetId"));

        // The next banner, from a sender the server does not know, keeps nothing of hers.
        deliverText("20009", "在吗");
        waitFor(() -> "在吗".equals(text(screen, R.id.content_tv)));
        assertEquals("", text(screen, R.id.name_tv));
    }

    @Test
    public void inTheBackgroundANonVipSeesOnlyTheFirstMessageOfEachSender() throws Exception {
        // Background, unlocked, no overlay: for the non-VIP account 10001 the first message starts
        // NotVipNotificationActivity.
        setDevice(false, false, false);
        deliverText("20001", "你好");
        Intent shown = waitForStarted();
        assertEquals(NotVipNotificationActivity.class.getName(), shown.getComponent().getClassName());
        NotVipNotificationActivity card = Robolectric.buildActivity(NotVipNotificationActivity.class, shown).setup().get();
        assertEquals("你好", text(card.getWindow().getDecorView(), R.id.content_tv));
        // The first notice must also write the pair 10001/20001 to the visit table.
        waitFor(() -> notified("10001", "20001"));

        deliverText("20001", "在吗");
        // Idling the main looper runs any pending work, so a start caused by the second message
        // would already be queued; a null next started activity then means none was started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void withOverlayPermissionTheFloatingViewShowsOverTheUnlockedScreen() throws Exception {
        // Background, unlocked, overlay allowed: the message shows as a floating view added to the
        // window manager.
        setDevice(false, false, true);
        deliverText("20002", "晚上好");
        waitFor(() -> overlayShowing("晚上好") != null);
        // The name is polled separately because it may be set after the overlay has been added.
        waitFor(() -> "婉儿".equals(text(overlayShowing("晚上好"), R.id.name_tv)));
    }

    @Test
    public void onTheLockedScreenAVisitNoticeShowsUntilClosedAndKeepsItsTitle() throws Exception {
        setDevice(false, true, true);
        // The num field of 3 in the JSON payload appears as the count inside the notice text that
        // is waited for below.
        deliver("20003", new ExtentionMessage(3, "{\"num\":3}"));
        waitFor(() -> overlayShowing("有3位新朋友看过你") != null);
        overlayShowing("有3位新朋友看过你").findViewById(R.id.close_btn).performClick();
        // Closing removes the overlay from the window manager and starts no screen.
        assertNull(overlayShowing("有3位新朋友看过你"));
        assertNull(shadowOf(app()).getNextStartedActivity());

        // Fills the user-info cache for 20002 before the push arrives, so that sender's profile is
        // already known on the push path.
        RongIM.getInstance().refreshUserInfoCache(new UserInfo("20002", "婉儿", Uri.parse(server.image("u20002"))));
        // The push carries the notice text itself instead of an ExtentionMessage, yet the overlay
        // must still show that text and the fixed title in username_tv.
        MessageNotificationManager.getInstance().dispatchPushMessage(new PushNotificationMessage(
                Conversation.ConversationType.PRIVATE, "20002", "HY:extention", "有5位新朋友看过你", 0));
        waitFor(() -> overlayShowing("有5位新朋友看过你") != null);
        assertEquals("谁看过我", text(overlayShowing("有5位新朋友看过你"), R.id.username_tv));
    }

    @Test
    public void onTheLockedScreenWithoutOverlayTheCardScreenTakesTheNextMessage() throws Exception {
        // Background, locked, no overlay: a card activity is started instead of an overlay.
        setDevice(false, true, false);
        deliverText("20001", "你好");
        Intent first = waitForStarted();
        assertEquals(LockedMsgNotificationActivity.class.getName(), first.getComponent().getClassName());
        ActivityController<LockedMsgNotificationActivity> card =
                Robolectric.buildActivity(LockedMsgNotificationActivity.class, first).setup();

        deliverText("20002", "在忙吗");
        // Hands the second intent to the card that is already running through newIntent, so the
        // test checks that the card replaces its content in place.
        card.newIntent(waitForStarted());
        assertEquals("在忙吗", text(card.get().getWindow().getDecorView(), R.id.content_tv));
    }

    @Test
    public void aSenderRecordedWhileTheCacheIsStillLoadingIsStored() throws Exception {
        // Parks DatabaseManager's handler on this latch, so anything posted to that handler
        // afterwards stays queued while addBeautyIds runs.
        CountDownLatch loading = new CountDownLatch(1);
        DatabaseManager.getInstance(app()).getHandler().post(() -> {
            try {
                loading.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag, which catching InterruptedException cleared.
                Thread.currentThread().interrupt();
            }
        });
        BeautyVisitCache.getInstance(app()).addBeautyIds("20001");
        loading.countDown();
        // Once the handler is released, the queued work must still store the pair.
        waitFor(() -> notified("10001", "20001"));
    }

    /**
     * True only when exactly one row matches, so a duplicate insert fails the check just as a
     * missing row does.
     */
    private boolean notified(String uid, String beautyId) {
        // try-with-resources closes the cursor even when getCount throws.
        try (Cursor cursor = BeautyVisitDbHelper.getInstance(app()).getReadableDatabase().query(BeautyVisitDbHelper.TABLE_NAME,
                null, "uid=? and beauty_id=?", new String[]{uid, beautyId}, null, null, null)) {
            return cursor.getCount() == 1;
        }
    }
}
