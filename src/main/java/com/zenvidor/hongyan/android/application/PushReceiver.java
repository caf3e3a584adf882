/*
 * Overrides only the arrival hook of the IM push receiver and forwards every push message,
 * unfiltered and unchanged, to the shared MessageNotificationManager.
 */
package com.zenvidor.hongyan.android.application;

import android.content.Context;

import com.zenvidor.hongyan.android.function.message.MessageNotificationManager;

import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

/**
 * Hears the push of a message that came while IM was not connected, and shows it as incoming
 * messages are shown.
 */
public class PushReceiver extends PushMessageReceiver {

    @Override
    public void onNotificationMessageArrived(Context context, PushNotificationMessage message) {
        MessageNotificationManager.getInstance().dispatchPushMessage(message);
    }
}
