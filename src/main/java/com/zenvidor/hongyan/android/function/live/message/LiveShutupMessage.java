/*
 * Carries the id of a muted viewer in the IM library's message form, as a JSON object with the
 * single key u_id, read by the byte constructor and written by encode.
 */
package com.zenvidor.hongyan.android.function.live.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host muted a viewer (u_id) in a live room ("HY:LiveShutup"). JSON encoded.
 */
@MessageTag(value = "HY:LiveShutup", flag = MessageTag.NONE)
public class LiveShutupMessage extends MessageContent {

    private int u_id;

    public LiveShutupMessage(byte[] data) {
        try {
            // A missing or non-numeric u_id gives 0; text that is not a JSON object throws
            // IllegalArgumentException.
            u_id = new JSONObject(new String(data, StandardCharsets.UTF_8)).optInt("u_id");
        } catch (JSONException e) {
            throw new IllegalArgumentException("not a HY:LiveShutup message", e);
        }
    }

    public int getU_id() {
        return u_id;
    }

    @Override
    public byte[] encode() {
        try {
            return new JSONObject().put("u_id", u_id).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
