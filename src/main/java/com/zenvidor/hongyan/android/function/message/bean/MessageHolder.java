/*
 * Wraps one Rong IM Message behind a getter and setter; the field is package-visible, so classes
 * in this package can also reach it directly.
 */
package com.zenvidor.hongyan.android.function.message.bean;

import io.rong.imlib.model.Message;

public  class MessageHolder {
    Message message;

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }
}
