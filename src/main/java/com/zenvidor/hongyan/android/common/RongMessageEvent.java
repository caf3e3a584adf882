/*
 * Carries one chat message, fixed at construction and read back with getMessage().
 */
package com.zenvidor.hongyan.android.common;

import io.rong.imlib.model.Message;

/**
 * A message of a live room's chat that reached this client.
 */
public class RongMessageEvent {

    private final Message message;

    public RongMessageEvent(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}
