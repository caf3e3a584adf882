/*
 * Hands the text of chat messages and push notifications to NotificationHelper so in-app banners
 * and system notifications read alike, and reads the reminder setting from the app's default
 * preferences file.
 */
package com.zenvidor.hongyan.android.utils;

import android.content.Context;

import com.zenvidor.hongyan.android.preference.SharedPrefs;
import com.zenvidor.hongyan.android.utils.network.NotificationHelper;

import io.rong.imlib.model.Message;
import io.rong.push.notification.PushNotificationMessage;

/**
 * The one-line text of an incoming message or push, the same that the system notification shows,
 * and whether the in-app banner may show at all.
 */
public class MessageTextFormatter {

    public static String format(Message message) {
        return NotificationHelper.getMessageText(message);
    }

    public static String format(PushNotificationMessage push) {
        return NotificationHelper.getNotificationText(push);
    }

    public static String formatPush(PushNotificationMessage push) {
        return format(push);
    }

    /**
     * Message reminders follow the same setting as the system notification ("isMsgReply", on by
     * default).
     */
    public static boolean shouldNotify(Context context) {
        // Each call builds a new wrapper and reads the current value, so a changed setting applies
        // to the next message.
        return SharedPrefs.getInstance(context).getBoolean("isMsgReply", true);
    }
}
