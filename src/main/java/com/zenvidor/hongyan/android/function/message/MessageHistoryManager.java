/*
 * One shared, field-less instance wraps the IM client's latest-messages query, turning each stored
 * Message into a UIMessage before the caller's callback sees the list; errors pass through
 * unchanged.
 */
package com.zenvidor.hongyan.android.function.message;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a conversation's stored messages for the screens that list them.
 */
public class MessageHistoryManager {

    /**
     * Created eagerly; it holds no fields, so one instance serves every caller.
     */
    private static final MessageHistoryManager instance = new MessageHistoryManager();

    public static MessageHistoryManager getInstance() {
        return instance;
    }

    /**
     * Up to count of the latest messages, newest first, on the main thread.
     */
    public void getLatestMessages(Conversation.ConversationType type, String targetId, int count,
                                  final RongIMClient.ResultCallback<List<UIMessage>> callback) {
        RongIMClient.getInstance().getLatestMessages(type, targetId, count, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                // One UIMessage per message, in the same order; an empty answer gives an empty
                // list.
                List<UIMessage> result = new ArrayList<>();
                for (Message message : messages) {
                    result.add(UIMessage.obtain(message));
                }
                callback.onSuccess(result);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // The error code goes to the caller as it is, with no retry.
                callback.onError(errorCode);
            }
        });
    }
}
