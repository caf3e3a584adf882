/*
 * The checks run in a fixed order. A visitor notice opens its list even while IM is down, and the
 * connection check comes before the type check, so with IM disconnected even a system message goes
 * to the splash.
 */
package com.zenvidor.hongyan.android.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvidor.hongyan.android.activity.LaunchPageActivity;
import com.zenvidor.hongyan.android.function.detail.BeautyVisitedListActivity;
import com.zenvidor.hongyan.android.function.message.SystemMessageActivity;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/**
 * The tap on an incoming-message notification (NotificationHelper). A "who visited me" notice
 * opens the visitor list. While IM is connected a system message opens the system messages screen
 * and any other message the chat with its sender; otherwise the splash starts with the
 * notification's extras (targetId, type, url, title, isNotify), which the home screen reads once
 * the user is signed in again.
 */
public class NotifyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Read once and used by both the system and the private branch; it may be null.
        String targetId = intent.getStringExtra("targetId");
        if (intent.getBooleanExtra("isWhoSeeMe", false)) {
            BeautyVisitedListActivity.start(context);
        } else if (RongIMClient.getInstance().getCurrentConnectionStatus()
                != RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            // Copying the tap's intent keeps all its extras and changes only the target class, so
            // the splash, and later MainActivity.openNotifiedChat, see the same targetId, type,
            // title and isNotify.
            Intent launch = new Intent(intent);
            launch.setClass(context, LaunchPageActivity.class);
            // A receiver has no task, so the splash needs a new one.
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launch);
        } else if (Conversation.ConversationType.SYSTEM.getName().equals(intent.getStringExtra("type"))) {
            SystemMessageActivity.start(context, targetId);
        } else {
            // Every non-system message opens as a PRIVATE conversation, whatever its type extra
            // says.
            sfApplication.getImHelper().startPrivateConversation(context, Conversation.ConversationType.PRIVATE,
                    targetId, intent.getStringExtra("title"));
        }
    }
}
