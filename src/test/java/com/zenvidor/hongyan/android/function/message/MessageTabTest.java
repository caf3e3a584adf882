/*
 * Opens the message tab of the home screen as account 10001 and checks the conversation list built
 * from messages delivered through the hub: row content and unread counts, ordering by the latest
 * message, swipe deletion, names fetched from the server, the header with visitors, friends and a
 * cover-flow banner, and the taps that start chat, system-notice and purchase screens. Messages
 * must be delivered before openTab runs, because openTab waits for an exact row count and then
 * drains screens started earlier, so later waitForStarted calls see only what the tab starts. The
 * home activity is kept in a field so the @After method can tear it down.
 */
package com.zenvidor.hongyan.android.function.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.buy.PurchaseActivity;
import com.zenvidor.hongyan.android.function.buy.PurchaseHelper;
import com.zenvidor.hongyan.android.function.detail.BeautyVisitedListActivity;
import com.zenvidor.hongyan.android.function.message.view.MessageHeaderView;
import com.zenvidor.hongyan.android.function.recommend.girl.view.CoverFlowBanner;
import com.zenvidor.hongyan.android.preference.SharedPrefs;

import io.rong.imlib.ImHub;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.billing.PayService;

/**
 * User 10001 opens the message tab of the home screen; beauties and the system write through the hub.
 */
public class MessageTabTest extends NotifyTestBase {

    /**
     * Set by openTab; it stays null in a test that fails before the tab is opened, which closeHome
     * allows for.
     */
    private ActivityController<MainActivity> home;

    @After
    public void closeHome() {
        if (home != null) {
            // Drives the activity through to destroy so it does not outlive the test.
            home.pause().stop().destroy();
        }
    }

    /** Opens the home screen, taps the message tab and waits for the conversation list to load. */
    private ImConversationListFragment openTab(int rows) throws Exception {
        // Foreground, unlocked, no overlay, so any message arriving while the tab is open is
        // handled as it would be for a user looking at the app.
        setDevice(true, false, false);
        home = Robolectric.buildActivity(MainActivity.class).setup();
        LinearLayout tabBar = (LinearLayout) home.get().findViewById(R.id.main_tab_bar);
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            // Tabs are matched by their label text, not by their position in the bar.
            if (((TextView) tabBar.getChildAt(i)).getText().toString().equals("消息")) {
                tabBar.getChildAt(i).performClick();
            }
        }
        MessageFragment tab = null;
        // Keeps the last MessageFragment found; when there is none, tab stays null and the
        // assertion below throws NullPointerException.
        for (Fragment fragment : home.get().getSupportFragmentManager().getFragments()) {
            tab = fragment instanceof MessageFragment ? (MessageFragment) fragment : tab;
        }
        assertTrue(tab.isVisible());
        final ImConversationListFragment list = tab.conversationListFragment;
        // Waits for the exact count, so callers must pass the number of conversations they
        // delivered; a wrong number times out.
        waitFor(() -> list.adapter != null && list.adapter.getCount() == rows);
        // Each call removes one intent from the queue, so the empty loop ends once the queue is
        // empty.
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // screens started before the tab showed (incoming-message notices) are not the tab's
        }
        return list;
    }

    /** Row i as the app's adapter draws it. */
    private static View row(ImConversationListFragment list, int i) {
        // Uses the fragment's own adapter, which holds no header views, so i counts conversations
        // only; the null convertView makes the adapter build a fresh view on every call.
        return list.adapter.getView(i, null, list.listView);
    }

    @Test
    public void customerServiceButtonOpensTheServiceChat() throws Exception {
        signInAndConnect();
        openTab(0);
        home.get().findViewById(R.id.btn_service).performClick();
        Intent chat = waitForStarted();
        // Customer service is the conversation with target 1000, opened through a URI whose path
        // ends in customer_service.
        assertEquals("1000", chat.getData().getQueryParameter("targetId"));
        assertTrue(chat.getData().getPath().endsWith("customer_service"));
    }

    @Test
    public void rowsShowTheConversationsAndATapOpensThem() throws Exception {
        signInAndConnect();
        deliverText("20001", "你好");
        // A system text naming its sender without a ':' shows whole.
        ImHub.deliver(Conversation.ConversationType.SYSTEM, "1", "1", TextMessage.obtain("1号 通知"));
        ImConversationListFragment list = openTab(2);

        // The system conversation, delivered last, sits at row 0 above the earlier private one.
        View system = row(list, 0);
        assertEquals("系统消息", text(system, R.id.rc_conversation_title));
        // The expected content is the delivered text with its space removed.
        assertEquals("1号通知", text(system, R.id.rc_conversation_content));
        View beauty = row(list, 1);
        assertEquals("你好", text(beauty, R.id.rc_conversation_content));
        // One delivered text from 20001 gives an unread count of 1.
        assertEquals("1", text(beauty, R.id.unread_message_count_tv));

        // performItemClick counts the list view's header views but row() does not, so headers is
        // added to reach the same rows: headers + 1 is the 20001 chat and headers alone is the
        // system row.
        int headers = list.listView.getHeaderViewsCount();
        list.listView.performItemClick(null, headers + 1, 0);
        Intent chat = waitForStarted();
        assertEquals("20001", chat.getData().getQueryParameter("targetId"));
        // Opening the chat must mark every message of that conversation read in the hub.
        for (Message message : ImHub.messages(Conversation.ConversationType.PRIVATE, "20001")) {
            assertTrue(message.getReceivedStatus().isRead());
        }
        list.listView.performItemClick(null, headers, 0);
        Intent notices = waitForStarted();
        assertEquals(SystemMessageActivity.class.getName(), notices.getComponent().getClassName());
        // A system conversation opens SystemMessageActivity with its target id as an extra, not a
        // chat URI.
        assertEquals("1", notices.getStringExtra("targetId"));
    }

    @Test
    public void swipeMenuDeleteRemovesTheConversationAndItsMessages() throws Exception {
        signInAndConnect();
        deliverText("20001", "你好");
        deliverText("20002", "在吗");
        final ImConversationListFragment list = openTab(2);

        // Unlike row(), this uses the list view's adapter, which includes the headers; 20002
        // arrived last and sits first, so headers + 1 is the 20001 row, and the view drawn there
        // holds the delete entry.
        ViewGroup swiped = (ViewGroup) list.listView.getAdapter().getView(list.listView.getHeaderViewsCount() + 1, null, list.listView);
        withText(swiped, "删除").performClick();
        // After the deletion only 20002 is left, now at row 0.
        waitFor(() -> list.adapter.getCount() == 1);
        assertEquals("在吗", text(row(list, 0), R.id.rc_conversation_content));
        assertTrue(ImHub.messages(Conversation.ConversationType.PRIVATE, "20001").isEmpty());
    }

    @Test
    public void rowsGetTheUsersNamesFromTheServer() throws Exception {
        signInAndConnect();
        deliverText("20001", "你好");
        final ImConversationListFragment list = openTab(1);

        // The title is polled because the name arrives from a server request after the row is
        // first drawn.
        waitFor(() -> text(row(list, 0), R.id.rc_conversation_title).equals("小雪"));
    }

    @Test
    public void newMessagesMoveTheirConversationToTheTop() throws Exception {
        signInAndConnect();
        deliverText("20001", "你好");
        ImConversationListFragment list = openTab(1);

        deliverText("20002", "在吗");
        waitFor(() -> list.adapter.getCount() == 2);
        // The newer conversation is placed above the older one.
        assertEquals("20002", list.adapter.getItem(0).getConversationTargetId());
        deliverText("20001", "还在");
        waitFor(() -> list.adapter.getItem(0).getConversationTargetId().equals("20001"));
        // After "还在" the conversation 20001 has two unread texts, so it moves back to row 0 with a
        // count of 2.
        assertEquals("2", text(row(list, 0), R.id.unread_message_count_tv));
    }

    @Test
    public void headerShowsVisitorsFriendsAndTheBanner() throws Exception {
        signInAndConnect();
        ImConversationListFragment list = openTab(0);

        // Position 0 of the list view's adapter, which includes the headers, is the
        // MessageHeaderView.
        final MessageHeaderView header = (MessageHeaderView) list.listView.getAdapter().getView(0, null, list.listView);
        // The visitors and friends entries are taken as the header's last two children, in that
        // order.
        final View visitors = header.getChildAt(header.getChildCount() - 2);
        View friends = header.getChildAt(header.getChildCount() - 1);
        // Waits for both the banner and the visitor count, since they arrive independently.
        waitFor(() -> header.getCoverFlowBanner() != null && text(visitors, R.id.unread_message_count_tv).equals("2"));
        assertEquals("谁看过我（共2人）", text(visitors, R.id.rc_conversation_content));
        waitFor(() -> text(friends, R.id.rc_conversation_content).equals("多聊天提升亲密度，成为密友"));
        // The stamp offer goes before the server's advert; a tap on a page opens what it offers.
        assertEquals(2, header.getCoverFlowBanner().getAdapter().getCount());
        tapPage(header, 0);
        Intent stamps = waitForStarted();
        assertEquals(PurchaseActivity.class.getName(), stamps.getComponent().getClassName());
        assertEquals(1, stamps.getIntExtra("type", -1));
        tapPage(header, 1);
        assertEquals("20001", waitForStarted().getStringExtra("girl_detail_id"));

        visitors.performClick();
        // Tapping visitors hides the badge and stores 0 under who_see_me_unread_count followed by
        // the uid, so 10001 here; the -1 default would show that the key was never written.
        assertEquals(View.GONE, visitors.findViewById(R.id.unread_message_count_tv).getVisibility());
        assertEquals(0, SharedPrefs.getInstance(app(), "preference_im", 0).getInt("who_see_me_unread_count10001", -1));
        assertEquals(BeautyVisitedListActivity.class.getName(), waitForStarted().getComponent().getClassName());
        // A purchase before a header's banner has arrived has no offer to take away.
        new MessageHeaderView(home.get(), false).removeAdvert();
    }

    @Test
    public void oncePaidForStampsTheBannerOffersVip() throws Exception {
        signInAndConnect();
        ImConversationListFragment list = openTab(0);
        final MessageHeaderView header = (MessageHeaderView) list.listView.getAdapter().getView(0, null, list.listView);
        waitFor(() -> header.getCoverFlowBanner() != null);

        // Purchases succeed from here on; once this one completes, hasYoupiao turns true.
        PayService.setPays(true);
        new PurchaseHelper(home.get()).requestBuy(2, 1, 1, 50, null);
        waitFor(AccountManager.getInstance()::hasYoupiao);
        tapPage(header, 0);
        // With stamps owned, page 0 now starts the purchase screen with type 0 instead of 1.
        assertEquals(0, waitForStarted().getIntExtra("type", -1));
    }

    private static void tapPage(MessageHeaderView header, int page) {
        // Builds the view for the given page through the banner's adapter and clicks it, without
        // scrolling the banner.
        CoverFlowBanner banner = header.getCoverFlowBanner();
        ((View) banner.getAdapter().instantiateItem(banner, page)).performClick();
    }

    /** The view under root showing this text, or null. */
    private static View withText(View root, String text) {
        // Depth-first: the root is checked before its children, and the first match in child order
        // wins.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        // The instanceof test in the loop condition ends the loop at once for a leaf view.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
