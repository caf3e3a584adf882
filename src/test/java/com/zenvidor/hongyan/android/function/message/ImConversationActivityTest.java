/*
 * Robolectric tests that open ImConversationActivity the way the app does and check what it shows,
 * stores and reports. Messages are put in through ImHub, the in-memory IM hub, and server-side
 * results are read back through server.state() from AppTestBase. start signs in, connects, asks
 * the IM helper for the chat, checks the captured intent and builds the activity. The other
 * helpers reach private fields by reflection, lay out the message list to get row views, and drain
 * the main looper. The chat field always holds the most recently started chat, and closeChat tears
 * down only that one, so a test that opens a second chat destroys the first itself.
 */
package com.zenvidor.hongyan.android.function.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.qukan.playsdk.QkMediaPlayer;
import com.zenvidor.hongyan.android.AppTestBase;
import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.db.DatabaseManager;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.buy.VipBuyDialog;
import com.zenvidor.hongyan.android.function.buy.stamp.StampDialog;
import com.zenvidor.hongyan.android.function.common.MessageDialog;
import com.zenvidor.hongyan.android.function.detail.GirlDetailActivity;
import com.zenvidor.hongyan.android.function.gift.SendGiftActivity;
import com.zenvidor.hongyan.android.function.honey.HoneyActivity;
import com.zenvidor.hongyan.android.function.message.bean.EntryBeautyBean;
import com.zenvidor.hongyan.android.function.message.bean.UploadUserClickBean;
import com.zenvidor.hongyan.android.function.message.provide.GiftMessage;
import com.zenvidor.hongyan.android.function.message.provide.VoiceOrVideoChatMessage;
import com.zenvidor.hongyan.android.function.message.task.BeautyReplyManager;
import com.zenvidor.hongyan.android.function.message.task.ClickUploader;
import com.zenvidor.hongyan.android.function.message.view.ImVideoView;
import com.zenvidor.hongyan.android.function.message.view.ShutUpDialog;
import com.zenvidor.hongyan.android.function.recommend.starbeauty.StarBeautyManager;
import com.zenvidor.hongyan.android.view.BeautyRankDialog;
import com.zenvidor.hongyan.android.view.BlacklistDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import io.rong.imlib.ImHub;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;
import standin.billing.PayService;

public class ImConversationActivityTest extends AppTestBase {

    /**
     * Every chat in these tests is a private one-to-one conversation.
     */
    private static final Conversation.ConversationType PRIVATE = Conversation.ConversationType.PRIVATE;

    /**
     * Replaced by each call to start, so earlier controllers are no longer reachable from here.
     */
    private ActivityController<ImConversationActivity> chat;

    @After
    public void closeChat() {
        // Several tests destroy the chat themselves to trigger leave-time reporting, so an already
        // destroyed chat is skipped.
        if (chat != null && !chat.get().isDestroyed()) {
            chat.pause().stop().destroy();
        }
    }

    /** Signs me in, connects IM and opens the chat with target as the app does. */
    private ImConversationActivity start(String me, String target) throws Exception {
        // The IM token is issued for the same uid that signs in, so the connected session belongs
        // to the signed-in account.
        signIn(me);
        RongIMClient.connect(ImHub.issueToken(me), null);
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric records the started intent instead of launching it, so the intent is read
        // back and the activity is built from it by hand.
        sfApplication.getImHelper().startConversation(app, PRIVATE, target, "");
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Resolving through the package manager fails the test if the helper's intent no longer
        // routes to ImConversationActivity.
        assertEquals(ImConversationActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        // setup drives the activity through create, start and resume, so views and the fragment
        // exist on return.
        chat = Robolectric.buildActivity(ImConversationActivity.class, intent).setup();
        return chat.get();
    }

    /** The chat opened by start, once her name shows. */
    private ImConversationActivity open(String me, String target) throws Exception {
        final ImConversationActivity activity = start(me, target);
        // A non-empty title is the signal that her profile has arrived.
        waitFor(() -> text(activity, R.id.title).length() > 0);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ImConversationFragment fragment(ImConversationActivity activity) throws Exception {
        // Bound to the private field name conversationFragment; renaming that field breaks every
        // test that uses this helper.
        return (ImConversationFragment) field(activity, "conversationFragment");
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField only sees fields declared on that exact class, so the search climbs the
        // superclass chain; the first class that declares the name wins.
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // a field of a superclass
            }
        }
        // Reached only when no class in the chain, up to Object, declares the name.
        throw new NoSuchFieldException(name);
    }

    /** The message list's row for the message at position, laid out in the chat's window. */
    private static View row(ImConversationActivity activity, int position) throws Exception {
        ListView list = fragment(activity).infoPanel;
        // The list is given a fixed 480 by 8000 size and laid out so it creates child views; with
        // no layout pass getChildAt has nothing to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        // Child index is adapter position plus header count minus first visible position; with one
        // header and the list at its top, message 0 is child 1.
        return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    /** Drags the message list down, as a user scrolls to its top. */
    private static void swipeDown(ListView list) {
        // Laid out before the touches so the events land inside the list's bounds.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        long time = android.os.SystemClock.uptimeMillis();
        // y runs 100, 150 … 400: DOWN at 100, MOVE at 150 to 350, UP at 400, each 50 ms after the
        // last, all at x 240, giving a 300-pixel downward drag.
        for (int y = 100; y <= 400; y += 50) {
            int action = y == 100 ? MotionEvent.ACTION_DOWN : y == 400 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + y, action, 240, y, 0));
        }
    }

    /** Count messages from the partner, stored before my chat with her opens. */
    private void history(String me, String partner, int count) throws Exception {
        signIn(me);
        RongIMClient.connect(ImHub.issueToken(me), null);
        for (int i = 0; i < count; i++) {
            // Each message gets its own text, so stored messages can be told apart.
            ImHub.deliver(PRIVATE, partner, partner, TextMessage.obtain("消息" + i));
        }
        // Drained so the delivered messages are handled before the chat is opened.
        idle();
    }

    /** The entered beauties the database keeps. */
    private static int entries(Activity activity) throws Exception {
        // The callback may answer on another thread, so a latch waits for it; after 10 seconds
        // without an answer the count stays at 0.
        final java.util.concurrent.CountDownLatch answered = new java.util.concurrent.CountDownLatch(1);
        final AtomicInteger count = new AtomicInteger();
        DatabaseManager.getInstance(activity).loadEntryBeauties(new DatabaseManager.EntryBeautyCallback() {
            @Override
            public void onEntryBeauty(EntryBeautyBean beauty) {
            }

            @Override
            public void onEntryBeauties(List<EntryBeautyBean> beauties) {
                // Only the grouped callback sets the count; onEntryBeauty is left empty.
                count.set(beauties.size());
                answered.countDown();
            }
        });
        answered.await(10, java.util.concurrent.TimeUnit.SECONDS);
        return count.get();
    }

    private static View content(View row) {
        // The first child of rc_content is the view the message's provider drew.
        return ((ViewGroup) row.findViewById(R.id.rc_content)).getChildAt(0);
    }

    /** Types the text into the input bar and presses its send button. */
    private static void send(ImConversationActivity activity, String text) throws Exception {
        ViewGroup extension = fragment(activity).getRongExtension();
        // The text is set on the input that the send button reads.
        fragment(activity).getRongExtension().getInputEditText().setText(text);
        // button returns null when no view has this exact label, so a changed label makes this
        // call throw.
        button(extension, "发送").performClick();
    }

    private static View button(View view, String text) {
        // Depth-first, parent before children, matching the exact label on any TextView, which
        // includes buttons.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void idle() {
        // Runs the tasks already due on the main looper without moving its clock forward.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private int userField(String uid, String name) throws Exception {
        com.google.gson.JsonObject user = server.state().user(uid);
        // An absent field reads as 0, so a missing field and a stored zero look the same.
        return user.has(name) ? user.get(name).getAsInt() : 0;
    }

    @Test
    public void opensThroughTheImHelperAndShowsThePartnerHerMessagesAndTheUnreadCount() throws Exception {
        signIn("10001");
        RongIMClient.connect(ImHub.issueToken("10001"), null);
        // Messages from two partners arrive before the chat opens; only the first belongs in this
        // chat.
        ImHub.deliver(PRIVATE, "20001", "20001", TextMessage.obtain("你好呀"));
        ImHub.deliver(PRIVATE, "20002", "20002", TextMessage.obtain("在吗"));
        final ImConversationActivity activity = open("10001", "20001");

        assertEquals("小雪", text(activity, R.id.title));
        final ImConversationFragment fragment = fragment(activity);
        waitFor(() -> fragment.getMessageAdapter().getCount() == 1);
        assertEquals("你好呀", ((TextView) content(row(activity, 0))).getText().toString());
        // The refresh indicator is gone once the history load has finished.
        assertEquals(View.GONE, fragment.infoPanel.findViewById(R.id.refresh_loading_indicator).getVisibility());
        // The intimacy of a pair with no stored counts yet loads once the pair has synced.
        waitFor(() -> activity.findViewById(R.id.honey_level_iv).getVisibility() == View.VISIBLE);
        waitFor(() -> fragment.infoPanel.getmMeiNvVideoBean() != null);
        // Unread when the chat opened: hers and another beauty's.
        assertEquals("2", text(activity, R.id.unread_message_count_tv));

        ImHub.deliver(PRIVATE, "20001", "20001", TextMessage.obtain("今天好开心"));
        // The second message is for another partner and must not be added to this chat.
        ImHub.deliver(PRIVATE, "20002", "20002", TextMessage.obtain("不是这里"));
        waitFor(() -> fragment.getMessageAdapter().getCount() == 2);
        // After the count reaches 2 the looper is drained and the count checked again, so a late
        // addition of the other message would fail.
        idle();
        assertEquals(2, fragment.getMessageAdapter().getCount());
        assertEquals("今天好开心", ((TextView) content(row(activity, 1))).getText().toString());

        // Tapping the title opens her profile, with her uid in the girl_detail_id extra.
        activity.findViewById(R.id.title_ll).performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(GirlDetailActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("20001", profile.getStringExtra("girl_detail_id"));
    }

    @Test
    public void aBeautysLoadingOverlayHidesOnceTheManIsLoaded() throws Exception {
        // Roles reversed: the beauty is signed in and the man is the partner.
        ImConversationActivity activity = open("20001", "10001");

        assertEquals("阿明", text(activity, R.id.title));
        // The loading task is read once and run by hand up to five times instead of waiting for
        // its timer; if the activity holds no task, nothing runs and the overlay must already be
        // hidden.
        TimerTask loading = (TimerTask) field(activity, "loadingTask");
        for (int tick = 0; loading != null && tick < 5; tick++) {
            loading.run();
        }
        // Drained so view changes posted by the task are applied before the check.
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.loading_rl).getVisibility());
    }

    @Test
    public void withoutStampsTextStaysLocalAndTheBarSellsThemThenEachMessageCosts() throws Exception {
        final ImConversationActivity activity = open("10001", "20001");
        waitFor(() -> text(activity, R.id.postage_tv).equals("邮票：0"));
        waitFor(() -> activity.findViewById(R.id.honey_level_iv).getVisibility() == View.VISIBLE);

        // A whitespace-only send comes first; the stored count of 1 below shows it was never sent.
        send(activity, "   ");
        send(activity, "你好");
        waitFor(() -> fragment(activity).getMessageAdapter().getCount() == 1);
        List<Message> stored = ImHub.messages(PRIVATE, "20001");
        assertEquals(1, stored.size());
        assertEquals("你好", ((TextMessage) stored.get(0).getContent()).getContent());
        // The first message is reported once and the bar now covers the input.
        waitFor(() -> userField("10001", "has_send") == 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.chat_limt_view).getVisibility());
        assertEquals("邮票：0", text(activity, R.id.postage_tv));

        activity.findViewById(R.id.chat_limt_view).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof StampDialog && ShadowDialog.getLatestDialog().isShowing());
        // Payments are set to succeed just before pay is pressed in the stamp dialog.
        PayService.setPays(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pay).performClick();
        waitFor(() -> text(activity, R.id.postage_tv).equals("邮票：50"));
        assertEquals(View.GONE, activity.findViewById(R.id.chat_limt_view).getVisibility());

        send(activity, "我买了邮票");
        // 50 after buying and 48 after one message, so each message costs 2 stamps.
        waitFor(() -> text(activity, R.id.postage_tv).equals("邮票：48"));
        waitFor(() -> ImHub.messages(PRIVATE, "20001").get(1).getSentStatus() == Message.SentStatus.SENT);

        // Leaving the chat reports the stamps spent.
        chat.pause().stop().destroy();
        // The stamps left are written to the server's youpiao field only after the chat is
        // destroyed.
        waitFor(() -> userField("10001", "youpiao") == 48);
        final AtomicBoolean uploaded = new AtomicBoolean();
        // The load is issued again on every poll; a null result means no message records remain
        // locally.
        waitFor(() -> {
            DatabaseManager.getInstance(activity).loadMessageRecords(records -> uploaded.set(records == null));
            return uploaded.get();
        });

        // Back in her chat, a message sent while the stamps spent are still being counted costs once.
        final CountDownLatch counting = new CountDownLatch(1);
        // A blocking task posted on the database handler holds back database work queued after it
        // until counting is released, so the message below is sent while the stamps spent are
        // still being counted.
        DatabaseManager.getInstance(activity).getHandler().post(() -> {
            try {
                counting.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        final ImConversationActivity again = start("10001", "20001");
        // youpiaoInfo being set shows the stamps have loaded for the new chat before sending.
        waitFor(() -> field(again, "youpiaoInfo") != null);
        send(again, "再来一条");
        counting.countDown();
        // 48 minus one charge of 2 is 46; a double charge would give 44.
        waitFor(() -> text(again, R.id.postage_tv).equals("邮票：46"));
        // Drained and checked again so a charge arriving late still fails the test.
        idle();
        assertEquals("邮票：46", text(again, R.id.postage_tv));
    }

    @Test
    public void herQqIsShownOnceVipIsBoughtInTheChat() throws Exception {
        // A non-VIP is offered VIP even while nothing of hers has loaded yet.
        sfApplication.getRequestQueue().stop();
        final ImConversationActivity activity = start("10001", "20001");
        activity.findViewById(R.id.tv_check_qq).performClick();
        sfApplication.getRequestQueue().start();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof VipBuyDialog && ShadowDialog.getLatestDialog().isShowing());
        PayService.setPays(true);
        // Paying in the VIP dialog makes the account a VIP, which the next wait confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pay).performClick();
        waitFor(() -> AccountManager.getInstance().isVip());
        waitFor(() -> fragment(activity).infoPanel.getmMeiNvVideoBean() != null);

        // The button takes no second tap within 200 ms: tap until the chat answers.
        waitFor(() -> {
            activity.findViewById(R.id.tv_check_qq).performClick();
            return ShadowDialog.getLatestDialog() instanceof MessageDialog;
        });
        // The QQ is shown in the message dialog's text.
        assertEquals("12345678", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());

        // In the next chat, a VIP's tap before her details have loaded shows nothing yet.
        chat.pause().stop().destroy();
        // The last dialog is remembered; after the tap in the next chat the latest dialog must be
        // that same object, so nothing new opened.
        Dialog shown = ShadowDialog.getLatestDialog();
        sfApplication.getRequestQueue().stop();
        start("10001", "20002").findViewById(R.id.tv_check_qq).performClick();
        sfApplication.getRequestQueue().start();
        assertSame(shown, ShadowDialog.getLatestDialog());
    }

    @Test
    public void atTheTopOfAShortChatHerTipAndVideoShowAndTheVideoPlaysUntilTheChatPauses() throws Exception {
        // Three stored messages, fewer than the first page of 20 that a later test shows.
        history("10001", "20001", 3);
        final ImConversationActivity activity = open("10001", "20001");
        final ImConversationFragment fragment = fragment(activity);
        waitFor(() -> fragment.infoPanel.getmMeiNvVideoBean() != null && fragment.getMessageAdapter().getCount() == 3);

        // Swiping down at the top of the list puts the warning tip in the header.
        swipeDown(fragment.infoPanel);
        assertEquals(activity.getString(R.string.str_warning_tips),
                ((TextView) fragment.infoPanel.findViewById(R.id.im_header_tip)).getText().toString());
        ImVideoView video = (ImVideoView) fragment.infoPanel.findViewById(R.id.im_header_videoview);
        // Waits until the video view has created its player and it reports playing.
        waitFor(() -> field(video, "player") != null && ((QkMediaPlayer) field(video, "player")).isPlaying());

        chat.pause();
        // Pausing the chat releases the player and clears the field.
        assertNull(field(video, "player"));
    }

    @Test
    public void herVideoLoadedAfterTheTipGoesUnderItWithoutASecondTip() throws Exception {
        history("10001", "20001", 3);
        // The queue is stopped so the swipe adds the tip before her video details arrive.
        sfApplication.getRequestQueue().stop();
        final ImConversationActivity activity = start("10001", "20001");
        final ImConversationFragment fragment = fragment(activity);
        waitFor(() -> fragment.getMessageAdapter().getCount() == 3);
        swipeDown(fragment.infoPanel);
        sfApplication.getRequestQueue().start();
        // Once requests flow again, the video view appears in the header.
        waitFor(() -> fragment.infoPanel.findViewById(R.id.im_header_videoview) != null);

        ViewGroup header = (ViewGroup) fragment.infoPanel.findViewById(R.id.header_rl);
        int tips = 0;
        // Counts the header's direct children with the tip id; exactly one means the video did not
        // bring a second tip.
        for (int i = 0; i < header.getChildCount(); i++) {
            tips += header.getChildAt(i).getId() == R.id.im_header_tip ? 1 : 0;
        }
        assertEquals(1, tips);
    }

    @Test
    public void theScrollThatLoadsTheRestOfHerHistoryShowsTheTipAboveIt() throws Exception {
        // 24 stored messages: the first load brings 20 and the swipe loads the remaining 4.
        history("10001", "20001", 24);
        final ImConversationActivity activity = open("10001", "20001");
        final ImConversationFragment fragment = fragment(activity);
        waitFor(() -> fragment.getMessageAdapter().getCount() == 20);

        swipeDown(fragment.infoPanel);
        waitFor(() -> fragment.getMessageAdapter().getCount() == 24);
        // The tip is in the list after the extra page has loaded.
        assertNotNull(fragment.infoPanel.findViewById(R.id.im_header_tip));
    }

    @Test
    public void herSilenceBringsTheReplyTipAndAnImageTapOpensThePicture() throws Exception {
        final ImConversationActivity activity = open("10001", "20001");
        waitFor(() -> text(activity, R.id.postage_tv).equals("邮票：0"));
        waitFor(() -> activity.findViewById(R.id.honey_level_iv).getVisibility() == View.VISIBLE);
        send(activity, "在吗");
        waitFor(() -> fragment(activity).getMessageAdapter().getCount() == 1);

        // Three minutes pass without her answer.
        ((TimerTask) field(BeautyReplyManager.instance, "timerTask")).run();
        waitFor(() -> fragment(activity).getMessageAdapter().getCount() == 2);
        // The tip is stored in the hub as an information notification after my message.
        assertTrue(ImHub.messages(PRIVATE, "20001").get(1).getContent() instanceof InformationNotificationMessage);

        // A resource URI to a bundled drawable, so the picture can be decoded without any file.
        Uri picture = Uri.parse("android.resource://" + activity.getPackageName() + "/" + R.drawable.default_header);
        ImHub.deliver(PRIVATE, "20001", "20001", ImageMessage.obtain(picture, picture, false));
        waitFor(() -> fragment(activity).getMessageAdapter().getCount() == 3);
        // Row 2 is the image after my message and the tip.
        content(row(activity, 2)).performClick();
        Intent pager = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImPicturePagerActivity.class.getName(), pager.getComponent().getClassName());
        // The pager is built from the captured intent to check it really loads the picture.
        Activity shown = Robolectric.buildActivity(ImPicturePagerActivity.class, pager).setup().get();
        assertNotNull(((android.widget.ImageView) shown.findViewById(R.id.picture_iv)).getDrawable());
    }

    @Test
    public void herAnswerCancelsTheReplyTip() throws Exception {
        final ImConversationActivity activity = open("10001", "20001");
        waitFor(() -> text(activity, R.id.postage_tv).equals("邮票：0"));
        waitFor(() -> activity.findViewById(R.id.honey_level_iv).getVisibility() == View.VISIBLE);
        send(activity, "在吗");
        // Sending starts the reply timer.
        waitFor(() -> field(BeautyReplyManager.instance, "timerTask") != null);

        ImHub.deliver(PRIVATE, "20001", "20001", TextMessage.obtain("在的"));
        // Her answer clears the timer, and the hub still holds only the two messages, with no tip
        // added.
        waitFor(() -> field(BeautyReplyManager.instance, "timerTask") == null);
        assertEquals(2, ImHub.messages(PRIVATE, "20001").size());
    }

    @Test
    public void thePlusPanelSendsAPickedPicture() throws Exception {
        ImConversationActivity activity = open("10001", "20001");
        ViewGroup extension = fragment(activity).getRongExtension();
        // The plus button opens the panel; its picture item then asks for content.
        button(extension, "+").performClick();
        button(extension, "图片").performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        Uri picture = Uri.parse("file:///sdcard/me.png");
        // The pick result is fed back on the same intent, as the system would return it.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        waitFor(() -> ImHub.messages(PRIVATE, "20001").size() == 1);
        // The sent image message keeps the picked URI as its local URI.
        assertEquals(picture, ((ImageMessage) ImHub.messages(PRIVATE, "20001").get(0).getContent()).getLocalUri());
    }

    @Test
    public void theAppsProvidersDrawItsMessagesAndALongPressDeletes() throws Exception {
        final ImConversationActivity activity = open("10001", "20001");
        // A gift message built with the app's own type; its second argument is the text the row
        // must show.
        ImHub.deliver(PRIVATE, "20001", "20001", new GiftMessage("玫瑰", "送你一朵玫瑰", "魅力+10", "1", "3", "1", "", 10, 0));
        // The first argument "0" is the call type, checked below against the voice-call icon.
        ImHub.deliver(PRIVATE, "20001", "20001", new VoiceOrVideoChatMessage("0", "通话时长 01:02"));
        waitFor(() -> fragment(activity).getMessageAdapter().getCount() == 2);

        assertEquals("送你一朵玫瑰", ((TextView) content(row(activity, 0)).findViewById(R.id.content_tv)).getText().toString());
        View call = content(row(activity, 1));
        assertEquals("通话时长 01:02", ((TextView) call.findViewById(R.id.chat_content_tv)).getText().toString());
        // Type "0" is a voice call in the bubble as in the summary.
        assertEquals(R.drawable.icon_im_voice_calls,
                shadowOf(call.findViewById(R.id.chat_type_iv).getBackground()).getCreatedFromResId());

        // A long press opens the row's popup menu, read from the application shadow.
        content(row(activity, 0)).performLongClick();
        android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Copy is hidden for this message, while delete removes it from the list and from the hub.
        assertEquals(View.GONE, menu.getContentView().findViewById(R.id.copy_btn).getVisibility());
        menu.getContentView().findViewById(R.id.delete_btn).performClick();
        waitFor(() -> fragment(activity).getMessageAdapter().getCount() == 1);
        assertEquals(1, ImHub.messages(PRIVATE, "20001").size());

        // Without a behaviour listener a tap goes to the provider alone.
        io.rong.imkit.RongIM.setConversationBehaviorListener(null);
        // Nothing is asserted after this tap; it must only not throw.
        content(row(activity, 0)).performClick();
    }

    @Test
    public void mutedOrBlockedTheChatCloses() throws Exception {
        com.google.gson.JsonObject mute = new com.google.gson.JsonObject();
        mute.addProperty("uid", "10001");
        // The mute ends an hour from now, in seconds.
        mute.addProperty("until", System.currentTimeMillis() / 1000 + 3600);
        server.state().list("shutups").add(mute);
        ImConversationActivity activity = open("10001", "20001");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShutUpDialog);
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        // Dismissing the mute dialog finishes the chat.
        assertTrue(activity.isFinishing());
        // Destroyed here because the next open replaces chat and closeChat would no longer reach
        // this one.
        chat.pause().stop().destroy();

        // The mute is removed so the second chat meets only the blacklist entry, with 20002 as its
        // first uid and 10001 as its second.
        server.state().list("shutups").remove(0);
        server.state().pair("blacklist", "20002", "10001").addProperty("since", 1);
        activity = open("10001", "20002");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof BlacklistDialog);
        assertEquals(activity.getString(R.string.str_you_haved_pull_black),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.blacklist_message_tv)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void followTogglesTheBadgesOpenHoneyAndTheStarRankAndSilenceBringsATip() throws Exception {
        // The star beauty list is loaded and enabled before the chat opens, so her rank can show.
        StarBeautyManager.getInstance().load();
        waitFor(() -> StarBeautyManager.getInstance().isEnabled());
        final ImConversationActivity activity = open("10001", "20001");
        waitFor(() -> activity.findViewById(R.id.honey_level_iv).getVisibility() == View.VISIBLE);

        // A follow tap switches the label and records the pair under follows on the server.
        activity.findViewById(R.id.attend_tv).performClick();
        waitFor(() -> text(activity, R.id.attend_tv).equals(activity.getString(R.string.title_attented)));
        assertTrue(server.state().pair("follows", "10001", "20001").has("since"));

        // The honey level opens HoneyActivity for her uid.
        activity.findViewById(R.id.honey_level_iv).performClick();
        Intent honey = shadowOf(activity).getNextStartedActivity();
        assertEquals(HoneyActivity.class.getName(), honey.getComponent().getClassName());
        assertEquals("20001", honey.getStringExtra("uid"));

        waitFor(() -> text(activity, R.id.gril_star_rank).equals("No.1"));
        activity.findViewById(R.id.gril_star_rank).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof BeautyRankDialog);
        assertEquals("No.1", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.rank_tv)).getText().toString());

        // The gift button opens SendGiftActivity with her id in the girlId extra.
        activity.findViewById(R.id.send_gift_ib).performClick();
        Intent gift = shadowOf(activity).getNextStartedActivity();
        assertEquals(SendGiftActivity.class.getName(), gift.getComponent().getClassName());
        assertEquals("20001", gift.getStringExtra("girlId"));

        // Five minutes without a touch bring the chat tip.
        activity.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        // idleFor moves the main looper's clock forward five minutes and runs the tasks due in
        // that time.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(5));
        assertEquals(activity.getString(R.string.str_chat_tips), text(activity, R.id.chat_tips_tv));
    }

    @Test
    public void clicksOfAnAccountWithoutGiftsAreCountedAndUploaded() throws Exception {
        final ImConversationActivity activity = open("10002", "20001");
        waitFor(() -> text(activity, R.id.postage_tv).equals("邮票：0"));
        waitFor(() -> activity.findViewById(R.id.honey_level_iv).getVisibility() == View.VISIBLE);
        // The tap on the stamp count is the click that must be counted; destroying the chat stores
        // it.
        activity.findViewById(R.id.postage_tv).performClick();
        chat.pause().stop().destroy();
        final AtomicBoolean stored = new AtomicBoolean();
        // The load is issued again on every poll until the grouped clicks are non-empty.
        waitFor(() -> {
            DatabaseManager.getInstance(activity).loadUserClicks(new DatabaseManager.UserClickCallback() {
                @Override
                public void onUserClick(UploadUserClickBean.UserClick userClick) {
                }

                @Override
                public void onUserClicksGrouped(Map<String, List<UploadUserClickBean.UserClick>> clicks) {
                    stored.set(!clicks.isEmpty());
                }
            });
            return stored.get();
        });

        ((TimerTask) field(ClickUploader.instance, "timerTask")).run();
        waitFor(() -> server.state().list("click_stats").size() == 1);
        com.google.gson.JsonObject batch = server.state().list("click_stats").get(0).getAsJsonObject();
        assertEquals("20001", batch.getAsJsonArray("entered").get(0).getAsString());
        assertEquals(1, batch.getAsJsonArray("click").get(0).getAsJsonObject().get("click1").getAsInt());
        assertNotNull(batch.get("timestamp"));

        // Once uploaded, entering her chat again counts again; the timer goes on meanwhile.
        waitFor(() -> entries(activity) == 0);
        assertNotNull(field(ClickUploader.instance, "timerTask"));
        open("10002", "20001");
        // toolbarHelper being set shows the chat finished setting up before it is destroyed.
        waitFor(() -> field(chat.get(), "toolbarHelper") != null);
        chat.pause().stop().destroy();
        final AtomicBoolean entered = new AtomicBoolean();
        waitFor(() -> {
            DatabaseManager.getInstance(activity).loadEntryBeauties(new DatabaseManager.EntryBeautyCallback() {
                @Override
                public void onEntryBeauty(EntryBeautyBean beauty) {
                }

                @Override
                public void onEntryBeauties(List<EntryBeautyBean> beauties) {
                    entered.set(!beauties.isEmpty());
                }
            });
            return entered.get();
        });
        ((TimerTask) field(ClickUploader.instance, "timerTask")).run();
        waitFor(() -> server.state().list("click_stats").size() == 2);
        assertEquals("20001", server.state().list("click_stats").get(1).getAsJsonObject().getAsJsonArray("entered").get(0).getAsString());
        // A run that finds nothing to send stops the timer.
        waitFor(() -> entries(activity) == 0);
        ((TimerTask) field(ClickUploader.instance, "timerTask")).run();
        // The empty run clears the timer task field.
        waitFor(() -> field(ClickUploader.instance, "timerTask") == null);
    }
}
