/*
 * Checks the chat notifications built for incoming IM messages. Each sender's notification must
 * open that sender's chat through NotifyReceiver. A message that arrives while IM is disconnected
 * becomes a push that opens the launch page. The push2sound preference decides whether the default
 * sound is used, and a sender without a portrait is still notified. Notifications are read from
 * Robolectric's shadow NotificationManager and picked out by their text, which has the form
 * name:message.
 */
package com.zenvidor.hongyan.android.utils.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zenvidor.hongyan.android.activity.LaunchPageActivity;
import com.zenvidor.hongyan.android.application.NotifyReceiver;
import com.zenvidor.hongyan.android.function.message.NotifyTestBase;
import com.zenvidor.hongyan.android.preference.SharedPrefs;

import io.rong.imlib.ImHub;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class NotificationHelperTest extends NotifyTestBase {

    /**
     * Runs before every test, so each one starts signed in and connected with the same device
     * settings.
     */
    @Before
    public void signInFirst() throws Exception {
        signInAndConnect();
        setDevice(false, false, true);
    }

    @Test
    public void eachSendersNotificationOpensThatSendersChat() throws Exception {
        deliverText("20001", "你好");
        deliverText("20002", "在吗");
        // A system message is delivered as well, and the wait needs three notifications, so it
        // must notify too.
        ImHub.deliver(Conversation.ConversationType.SYSTEM, "1000", "1000", TextMessage.obtain("系统维护"));
        waitFor(() -> notifications().size() == 3);

        // Replays the notification's saved content intent into NotifyReceiver by hand, because
        // Robolectric records the PendingIntent instead of firing it.
        new NotifyReceiver().onReceive(app(), shadowOf(notification("小雪:你好").contentIntent).getSavedIntent());
        // The started chat is identified by the targetId query parameter of its data URI.
        assertEquals("20001", waitForStarted().getData().getQueryParameter("targetId"));
        new NotifyReceiver().onReceive(app(), shadowOf(notification("婉儿:在吗").contentIntent).getSavedIntent());
        assertEquals("20002", waitForStarted().getData().getQueryParameter("targetId"));
    }

    @Test
    public void aMessageWhileImIsNotConnectedComesAsAPushWhoseNotificationOpensTheApp() throws Exception {
        // Disconnecting first makes the message arrive as a push instead of a live IM message.
        RongIMClient.getInstance().disconnect();
        deliverText("20001", "你好");
        waitFor(() -> notifications().size() == 1);

        new NotifyReceiver().onReceive(app(), shadowOf(notification("小雪:你好").contentIntent).getSavedIntent());
        Intent launch = waitForStarted();
        assertEquals(LaunchPageActivity.class.getName(), launch.getComponent().getClassName());
        // The launch page receives the sender as a targetId extra instead of in a URI.
        assertEquals("20001", launch.getStringExtra("targetId"));
    }

    @Test
    public void soundFollowsTheSetting() {
        // Calls showNotification directly with no UserInfo, so the text starts with the sender id,
        // as in 20001:一条消息.
        NotificationHelper.getInstance(app()).showNotification(message("20001"), null);
        // Sound is turned off between the two calls, so only the second notification may lack
        // DEFAULT_SOUND.
        SharedPrefs.getInstance(app()).putBoolean("push2sound", false).commit();
        NotificationHelper.getInstance(app()).showNotification(message("20003"), null);

        assertNotEquals(0, notification("20001:一条消息").defaults & Notification.DEFAULT_SOUND);
        assertEquals(0, notification("20003:一条消息").defaults & Notification.DEFAULT_SOUND);
    }

    @Test
    public void aSenderWithoutPortraitIsNotified() {
        NotificationHelper.getInstance(app()).showNotification(message("20001"), new UserInfo("20001", "小雪", null));
        // Finding the notification is the whole check: the helper throws when the text is missing,
        // so a null portrait must not prevent the notification.
        notification("小雪:一条消息");
    }

    private Message message(String sender) {
        // Both the target and the sender are the given id, which makes this a private conversation
        // with that user.
        Message message = Message.obtain(sender, Conversation.ConversationType.PRIVATE, TextMessage.obtain("一条消息"));
        message.setSenderUserId(sender);
        message.setObjectName("RC:TxtMsg");
        return message;
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private Notification notification(String text) {
        for (Notification notification : notifications()) {
            // String.valueOf turns a missing text into "null", so such a notification never
            // matches instead of throwing.
            if (text.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                return notification;
            }
        }
        // Naming the wanted text makes a missing notification easy to spot in the test report.
        throw new AssertionError("no notification " + text);
    }
}
