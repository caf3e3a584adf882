// Stand-in for the RongCloud IM SDK (not served by any registry): in-process, see README.
package io.rong.push.notification;

import android.app.ActivityThread;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/**
 * The base of the app's push receiver, which the app's manifest declares for {@link #ACTION_ARRIVED}.
 * A message that reaches a user whose IM is not connected comes to it as a push.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_ARRIVED = "io.rong.push.intent.MESSAGE_ARRIVED";
    private static final String EXTRA_MESSAGE = "message";

    /**
     * Stand-in only: the hub's push of a message, broadcast to this app's push receiver. Its text
     * is a text message's own; other types have none.
     */
    public static void push(Message message) {
        String text = message.getContent() instanceof TextMessage ? ((TextMessage) message.getContent()).getContent() : null;
        Application app = ActivityThread.currentApplication();
        app.sendBroadcast(new Intent(ACTION_ARRIVED).setPackage(app.getPackageName()).putExtra(EXTRA_MESSAGE,
                new PushNotificationMessage(message.getConversationType(), message.getSenderUserId(),
                        message.getObjectName(), text, message.getReceivedTime())));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every broadcast is treated as an arrival, whatever its action; the SDK's receiver also
        // reports notification clicks through onNotificationMessageClicked.
        onNotificationMessageArrived(context, (PushNotificationMessage) intent.getParcelableExtra(EXTRA_MESSAGE));
    }

    public abstract void onNotificationMessageArrived(Context context, PushNotificationMessage message);
}
