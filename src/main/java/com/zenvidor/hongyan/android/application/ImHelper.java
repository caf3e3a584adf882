/*
 * A SYSTEM conversation goes to the system messages screen with its targetId. Every other type
 * becomes a view intent on a rong URI under the app's package name. The other two start methods
 * only forward to startConversation.
 */
package com.zenvidor.hongyan.android.application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zenvidor.hongyan.android.function.message.SystemMessageActivity;

import io.rong.imlib.model.Conversation;

/**
 * Opens a chat: the conversation screen through the IM kit's conversation URI
 * (rong://package/conversation/type?targetId=..&title=..), or the system messages screen.
 */
public class ImHelper {

    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        if (type == Conversation.ConversationType.SYSTEM) {
            SystemMessageActivity.start(context, targetId);
            return;
        }
        Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon()
                .appendPath("conversation").appendPath(type.getName())
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title).build();
        // The intent names no class, so Android starts whichever activity's intent filter matches
        // this URI.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Callers such as NotifyReceiver pass a receiver context, which has no task of its own, so
        // the new-task flag is added.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void startPrivateConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        // The type is passed through unchanged, so a SYSTEM type still opens the system messages
        // screen.
        startConversation(context, type, targetId, title);
    }

    public void startPrivateChat(Context context, Conversation.ConversationType type, String targetId, String title) {
        startConversation(context, type, targetId, title);
    }
}
