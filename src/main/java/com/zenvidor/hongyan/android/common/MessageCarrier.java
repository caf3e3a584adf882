/*
 * Holds one Rong IM message, stored through setMessage.
 */
package com.zenvidor.hongyan.android.common;

import io.rong.imlib.model.Message;

public class MessageCarrier {

    private Message message;

    public void setMessage(Message message) {
        this.message = message;
    }
}
