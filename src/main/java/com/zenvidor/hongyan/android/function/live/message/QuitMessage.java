/*
 * Carries the id of a viewer leaving a live room as JSON with the single key user_id. The int
 * constructor builds one to send, and the byte constructor rebuilds one that was received.
 */
package com.zenvidor.hongyan.android.function.live.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A viewer left a live room ("HY:LiveQuit"). JSON encoded.
 */
@MessageTag(value = "HY:LiveQuit", flag = MessageTag.NONE)
public class QuitMessage extends MessageContent {

    private int user_id;

    public QuitMessage(int userId) {
        this.user_id = userId;
    }

    public QuitMessage(byte[] data) {
        try {
            // A missing user_id reads as 0, so bytes without the key and QuitMessage(0) both give
            // getUserId() 0.
            user_id = new JSONObject(new String(data, StandardCharsets.UTF_8)).optInt("user_id");
        } catch (JSONException e) {
            throw new IllegalArgumentException("not a HY:LiveQuit message", e);
        }
    }

    public int getUserId() {
        return user_id;
    }

    @Override
    public byte[] encode() {
        try {
            return new JSONObject().put("user_id", user_id).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
