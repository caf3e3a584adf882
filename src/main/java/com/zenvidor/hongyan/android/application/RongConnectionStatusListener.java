/*
 * Forwards each IM connection status change to the app's event bus as the event itself, and leaves
 * all handling to subscribers.
 */
package com.zenvidor.hongyan.android.application;

import android.content.Context;

import io.rong.imlib.RongIMClient;

/**
 * Posts each IM connection status on the event bus (IActivity reacts to being kicked off).
 */
public class RongConnectionStatusListener implements RongIMClient.ConnectionStatusListener {

    public RongConnectionStatusListener(Context context) {
    }

    @Override
    public void onChanged(ConnectionStatus status) {
        // The ConnectionStatus value itself is the event, so subscribers declare that type.
        sfApplication.postEvent(status);
    }
}
