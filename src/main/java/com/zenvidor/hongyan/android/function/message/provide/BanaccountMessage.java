/*
 * Both constructors do nothing and encode always returns "{}", so any received payload is accepted
 * and ignored.
 */
package com.zenvidor.hongyan.android.function.message.provide;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

/**
 * The server's notice that this account is banned ("HY:banaccount"). It carries nothing: its
 * arrival is the message, and IActivity logs the user out when it is posted on the bus. Not stored
 * in a conversation.
 */
@MessageTag(value = "HY:banaccount", flag = MessageTag.NONE)
public class BanaccountMessage extends MessageContent {

    public BanaccountMessage() {
    }

    /**
     * Needed for decoding received content; the bytes are not read.
     */
    public BanaccountMessage(byte[] data) {
    }

    @Override
    public byte[] encode() {
        // A fixed empty JSON object, since there is nothing to send.
        return "{}".getBytes(StandardCharsets.UTF_8);
    }
}
