/*
 * Wraps one broadcast receiver for screen on and off, which the owner switches on with register
 * and off with unregister. The listener can be set or swapped at any time, because the receiver
 * reads the field on each broadcast.
 */
package com.zenvidor.hongyan.android.function.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its listener when the screen turns on or off, between register and unregister.
 */
public class MessageHelper {

    public interface MessageListener {
        void onScreenOn();

        void onScreenOff();
    }

    private final Context context;
    private MessageListener listener;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // With no listener set the broadcast is dropped, so registering before setListener
            // loses only those broadcasts.
            if (listener == null) {
                return;
            }
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                listener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                listener.onScreenOff();
            }
        }
    };

    public MessageHelper(Context context) {
        this.context = context;
    }

    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    public void register() {
        // Screen on and off broadcasts reach only receivers registered at runtime, which is why
        // this is done in code.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(receiver, filter);
    }

    public void unregister() {
        // Throws if the receiver is not registered, so call it once for each register.
        context.unregisterReceiver(receiver);
    }
}
