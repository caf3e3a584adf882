/*
 * Shows status-bar notifications for incoming instant messages and offline push messages, and
 * opens the matching screen when the user acts on one. showNotification and showPushNotification
 * reduce either kind of message to a sender id, display name, text and conversation type.
 * sendNotification then builds one notification per sender, with a broadcast PendingIntent to
 * NotifyReceiver. A single instance holds one shared builder and the list of ids it has posted, so
 * later calls reuse earlier builder settings and clearNotifications can cancel them. Sound is read
 * from preferences on every getInstance call, vibration on every send.
 */
package com.zenvidor.hongyan.android.utils.network;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.NotificationCompat;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.LaunchPageActivity;
import com.zenvidor.hongyan.android.application.NotifyReceiver;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.preference.SharedPrefs;
import com.zenvidor.hongyan.android.function.message.SystemMessageActivity;
import com.zenvidor.hongyan.android.function.message.bean.ExtentionValue;
import com.zenvidor.hongyan.android.function.message.bean.HongyanImUserInfo;
import com.zenvidor.hongyan.android.function.message.provide.ExtentionMessage;
import com.zenvidor.hongyan.android.function.message.provide.OneSystemMessage;
import com.zenvidor.hongyan.android.function.message.provide.TwoSystemMessage;
import com.zenvidor.hongyan.android.utils.CustomerServiceHelper;
import com.zenvidor.hongyan.android.utils.ResUtils;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;
import io.rong.push.notification.PushNotificationMessage;

import java.util.ArrayList;
import java.util.List;

public class NotificationHelper {

    /**
     * Created on the first getInstance call; the context from that first call is the one kept for
     * building intents and notifications.
     */
    private static NotificationHelper instance;
    public NotificationCompat.Builder builder;
    public NotificationManager notificationManager;
    private Context context;
    /**
     * Ids of notifications posted so far, one per sender, without duplicates.
     */
    private List<Integer> notificationIds = new ArrayList<>();

    /**
     * Refreshed from the "push2sound" preference (default true) each time getInstance is called,
     * not when a notification is sent.
     */
    private boolean soundEnabled;

    private NotificationHelper(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        createBuilder(context);
        this.context = context;
    }

    public static NotificationHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (NotificationHelper.class) {
                if (instance == null) {
                    instance = new NotificationHelper(context);
                }
            }
        }
        // Runs on every call, so a change to the sound preference takes effect at the next
        // getInstance even though the instance is reused.
        instance.soundEnabled = SharedPrefs.getInstance(context).getBoolean("push2sound", true);
        return instance;
    }

    /**
     * Creates the notification builder.
     */
    @SuppressWarnings("deprecation")
    private void createBuilder(Context context) {
        // One builder is kept for the lifetime of the instance and reconfigured for every
        // notification.
        builder = new NotificationCompat.Builder(context);
    }

    /**
     * Cancel the current notifications
     */
    public void clearNotifications() {
        // Cancels each posted id and empties the list, so a later call does nothing until new
        // notifications are sent.
        if (notificationIds.size() > 0) {
            for (int i = 0; i < notificationIds.size(); i++) {
                int notificationId = notificationIds.get(i);
                notificationManager.cancel(notificationId);
            }
            notificationIds.clear();
        }
    }

    public void showNotification(Message message, UserInfo user) {
        String senderId = message.getSenderUserId();
        String name;
        // Falls back to the raw sender id when no user info or name is known.
        if (user != null && user.getName() != null) {
            name = user.getName();
        } else {
            name = senderId;
        }
        String content = getMessageText(message);

        // isWhoSeeMe is true only for ExtentionMessage content; it is forwarded as an intent
        // extra.
        boolean isWhoSeeMe = false;
        if (message.getContent() instanceof ExtentionMessage) {
            isWhoSeeMe = true;
        }

        // The conversation type name is lower-cased before it goes into the intent, and an empty
        // string is sent when there is no portrait.
        sendNotification(message.getSenderUserId(), name, content, message.getConversationType().getName().toLowerCase(),
                user != null && user.getPortraitUri() != null ? user.getPortraitUri().toString() : "", message.getReceivedTime(), isWhoSeeMe);
    }

    public void showPushNotification(PushNotificationMessage message, UserInfo user) {
        String senderId = message.getSenderId();
        String name;
        if (user != null && user.getName() != null) {
            name = user.getName();
        } else {
            name = senderId;
        }
        String content = getNotificationText(message);

        boolean isWhoSeeMe = false;
        // A push carries only an object name, so the same flag is taken from the "HY:extention"
        // name instead of the content class.
        if (message.getObjectName().equals("HY:extention")) {
            isWhoSeeMe = true;
        }

        sendNotification(message.getSenderId(), name, content, message.getConversationType().getName().toLowerCase(),
                user != null && user.getPortraitUri() != null ? user.getPortraitUri().toString() : "", message.getReceivedTime(), isWhoSeeMe);
    }

    private void sendNotification(String targetId, String title, String content, String type, String url, long time, boolean isWhoSeeMe) {
        Intent intent = new Intent(context, NotifyReceiver.class);

        intent.putExtra("targetId", targetId);
        intent.putExtra("type", type);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("isNotify", true);
        intent.putExtra("isWhoSeeMe", isWhoSeeMe);
        // The request code is targetId.hashCode(), so all notifications from one sender share one
        // PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras with those of the newest
        // message.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, targetId.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The title is always the app name; the sender name and text go into the content line as
        // "name:text".
        builder.setAutoCancel(true)
                .setWhen(time)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setSmallIcon(R.drawable.ic_notifycation) //设置小图标
                .setColor(ResUtils.getColor(R.color.title_bar_background))
                .setContentIntent(pendingIntent) //设置PendingIntent
                .setContentTitle(context.getString(R.string.app_name)) //设置通知标题
                .setContentText(title + ":" + content) //消息通知栏消息内容
                .setTicker(ResUtils.getString(R.string.app_name) + ResUtils.getString(R.string.str_msg));
        // setDefaults is called in both branches because the builder is shared: without the reset
        // to 0, a sound set for an earlier notification would carry over.
        if (soundEnabled) {
            builder.setDefaults(Notification.DEFAULT_SOUND);
        } else {
            builder.setDefaults(0);
        }

        // targetId must be a decimal integer string, or parseInt throws NumberFormatException
        // before anything is shown. Using it as the id means a new message from the same sender
        // replaces that sender's earlier notification.
        int notificationId = Integer.parseInt(targetId);

        if (!notificationIds.contains(notificationId)) {
            notificationIds.add(notificationId);
        }

        Notification notification = builder.build();
        notificationManager.notify(notificationId, notification); //刷新消息通知
        // Vibration is read from "push2vibrate" (default true) on each send and lasts 1000 ms
        // after the notification is posted.
        boolean vibration = SharedPrefs.getInstance(context).getBoolean("push2vibrate", true);
        if (vibration) {
            CustomerServiceHelper.vibrate(context, 1000L);
        }
    }

    /**
     * Unlike clearNotifications, this keeps the id list, so later calls cancel the same ids again.
     */
    public void cancelAll() {
        for (Integer id : notificationIds){
            notificationManager.cancel(id);
        }
    }

    public static String getNotificationText(PushNotificationMessage message) {
        if (message.getPushContent() == null) {

        }

        // Text and extension pushes show the push content unchanged; every other type gets a fixed
        // label.
        String name = message.getObjectName();

        String text = "";
        if (name.equals("RC:TxtMsg")) {
            text = message.getPushContent();
        } else if (name.equals("HY:extention")) {
            text = message.getPushContent();
        } else {
            text = getMessageTypeText(name);
        }
        return text;
    }

    public static String getMessageText(Message message) {
        String text = "";

        if (message.getContent() instanceof TextMessage) {
            text = ((TextMessage) message.getContent()).getContent();
        } else if (message.getContent() instanceof ExtentionMessage) {
            // The extension payload is parsed as a WhoSeeMeValueBean, and its count is formatted
            // into a localized sentence.
            ExtentionValue.WhoSeeMeValueBean whoSeeMeValueBean = ExtentionValue.fromJson(((ExtentionMessage)message.getContent()).getMsgInfo(), ExtentionValue.WhoSeeMeValueBean.class);
            text = String.format(ResUtils.getString(R.string.str_who_see_message_desc), whoSeeMeValueBean.getNum());
        } else {
            text = getMessageTypeText(message.getObjectName());
        }
        return text;
    }

    /**
     * Maps a message object name to a localized label; names not listed yield an empty string.
     */
    private static String getMessageTypeText(String name) {
        String text = "";
        if (name.equals("RC:ImgMsg")) {
            text = ResUtils.getString(R.string.str_img_msg);
        } else if (name.equals("RC:VcMsg")) {
            text = ResUtils.getString(R.string.str_vc_msg);
        } else if (name.equals("HY:Present")) {
            text = ResUtils.getString(R.string.str_present_msg);
        } else if (name.equals("HY:qa")) {
            text = ResUtils.getString(R.string.str_qa_msg);
        } else if (name.equals("HY:onenews") || name.equals("HY:multnews")) {
            text = ResUtils.getString(R.string.str_system_msg);
        } else if (name.equals("HY:report")) {
            text = ResUtils.getString(R.string.str_report_msg);
        } else if (name.equals("HY:privateexpire")) {
            text = ResUtils.getString(R.string.str_privateexpire_msg);
        } else if (name.equals("HY:upgrade")) {
            text = ResUtils.getString(R.string.str_upgrade_msg);
        } else if (name.equals("HY:vipexpire")) {
            text = ResUtils.getString(R.string.str_vipexpire_msg);
        } else if (name.equals("RC:VCInvite")) {
            text = ResUtils.getString(R.string.str_VCInvite_msg);
        } else if (name.equals("RC:VCHangup")) {
            text = ResUtils.getString(R.string.str_VCHangup_msg);
        }
        return text;
    }

    /**
     * The title uses userInfo's name even when that name is null, and falls back to basicInfo's
     * nickname only when userInfo itself is null.
     */
    public static void openConversation(UserInfo userInfo, HongyanImUserInfo basicInfo, Message message) {
        String title = "";
        if (userInfo != null) {
            title = userInfo.getName();
        } else if (basicInfo != null) {
            title = basicInfo.getNickname();
        }

        // System messages open the system message list for the conversation target; everything
        // else opens a private chat with the sender.
        if (message.getContent() instanceof OneSystemMessage || message.getContent() instanceof TwoSystemMessage){
            SystemMessageActivity.start(sfApplication.getAppContext(), message.getTargetId());
        }else {
            sfApplication.getImHelper().startPrivateConversation(sfApplication.getAppContext(), Conversation.ConversationType.PRIVATE, message.getSenderUserId(), title);
        }
    }

    /**
     * Instead of opening the chat directly, it starts LaunchPageActivity with the same extras that
     * sendNotification puts on its broadcast, except isWhoSeeMe.
     */
    public static void openPushConversation(UserInfo userInfo, HongyanImUserInfo basicInfo, PushNotificationMessage message) {
        String title = "";
        String url = "";
        if (userInfo != null) {
            title = userInfo.getName();
            url = userInfo.getPortraitUri() != null ? userInfo.getPortraitUri().toString() : "";
        } else if (basicInfo != null) {
            title = basicInfo.getNickname();
            url = basicInfo.getHeader();
        }

        String targetId = message.getSenderId();
        String type = message.getConversationType().getName().toLowerCase();

        Intent intent = new Intent(sfApplication.getAppContext(), LaunchPageActivity.class);
        intent.putExtra("targetId", targetId);
        intent.putExtra("type", type);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("isNotify", true);
        // NEW_TASK is needed because the activity is started from the application context rather
        // than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        sfApplication.getAppContext().startActivity(intent);
    }
}
