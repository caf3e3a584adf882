/*
 * Static slots for IM callbacks that whichever screen is active can set: a connect callback with a
 * no-op fallback, a result callback, and a send listener reached through a fixed delegating
 * listener. The fixed listener can be handed to the IM kit once while screens swap the real one
 * behind it. onMessageIncreased turns a count into a CountBean on the event bus.
 */
package com.zenvidor.hongyan.android.application;

import com.zenvidor.hongyan.android.function.message.bean.CountBean;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

/**
 * Holds the IM callbacks that several screens share, and tells the app when the unread count
 * changes.
 */
public class AppEventDispatcher {

    /**
     * Only onMessageIncreased needs the instance; every other member is static.
     */
    private static final AppEventDispatcher INSTANCE = new AppEventDispatcher();

    // Used while no screen has set its own, so a reconnect always has a callback.
    private static final RongIMClient.ConnectCallback DEFAULT_CONNECT_CALLBACK = new RongIMClient.ConnectCallback() {
        // All three methods are empty, so connect results are dropped while no screen has set a
        // callback.
        @Override
        public void onSuccess(String userId) {
        }

        @Override
        public void onError(RongIMClient.ErrorCode errorCode) {
        }

        @Override
        public void onTokenIncorrect() {
        }
    };

    // The listener put on RongIM: it hands each send on to the listener the open chat set.
    private static final RongIM.OnSendMessageListener DEFAULT_SEND_MESSAGE_LISTENER = new RongIM.OnSendMessageListener() {
        @Override
        public Message onSend(Message message) {
            // With no listener set, the message is sent unchanged.
            return sendMessageListener != null ? sendMessageListener.onSend(message) : message;
        }

        @Override
        public boolean onSent(Message message, RongIM.SentMessageErrorCode errorCode) {
            // With no listener set, onSent returns false.
            return sendMessageListener != null && sendMessageListener.onSent(message, errorCode);
        }
    };

    /**
     * These are plain statics shared by all screens. Setting one replaces whatever the previous
     * screen set, and setting null brings back the no-op connect fallback and the pass-through
     * sends.
     */
    private static RongIMClient.ConnectCallback connectCallback;
    private static RongIMClient.ResultCallback<Boolean> resultCallback;
    private static RongIM.OnSendMessageListener sendMessageListener;

    public static AppEventDispatcher getInstance() {
        return INSTANCE;
    }

    /**
     * The unread total changed: the screens that show it hear a CountBean.
     */
    public void onMessageIncreased(int count) {
        CountBean countBean = new CountBean();
        // The count is passed on exactly as given. For example, onMessageIncreased(3) posts a
        // CountBean whose count is 3.
        countBean.setCount(count);
        sfApplication.postEvent(countBean);
    }

    public static RongIMClient.ConnectCallback getConnectCallback() {
        return connectCallback != null ? connectCallback : DEFAULT_CONNECT_CALLBACK;
    }

    public static void setConnectCallback(RongIMClient.ConnectCallback callback) {
        connectCallback = callback;
    }

    public static RongIMClient.ResultCallback<Boolean> getResultCallback() {
        // Unlike the connect callback this has no fallback, so it is null until set.
        return resultCallback;
    }

    public static void setResultCallback(RongIMClient.ResultCallback<Boolean> callback) {
        resultCallback = callback;
    }

    public static RongIM.OnSendMessageListener getSendMessageListener() {
        return sendMessageListener;
    }

    public static void setSendMessageListener(RongIM.OnSendMessageListener listener) {
        sendMessageListener = listener;
    }

    public static RongIM.OnSendMessageListener getDefaultSendMessageListener() {
        return DEFAULT_SEND_MESSAGE_LISTENER;
    }
}
