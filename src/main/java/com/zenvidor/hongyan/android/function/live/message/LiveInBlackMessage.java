/*
 * Carries a blacklist event of a live show as two user ids in the IM library's message form.
 * Received bytes are parsed by the constructor, and encode writes the same two keys back.
 */
package com.zenvidor.hongyan.android.function.live.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user (in_blacklist_by_id) put a viewer (in_blacklist_for_id) on their blacklist during a live
 * show ("HY:LiveInBlack"). JSON encoded.
 */
@MessageTag(value = "HY:LiveInBlack", flag = MessageTag.NONE)
public class LiveInBlackMessage extends MessageContent {

    private int in_blacklist_for_id;
    private int in_blacklist_by_id;

    public LiveInBlackMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            // A missing or non-numeric id reads as 0, the same value as an id that really is 0.
            in_blacklist_for_id = json.optInt("in_blacklist_for_id");
            in_blacklist_by_id = json.optInt("in_blacklist_by_id");
        } catch (JSONException e) {
            // Bytes that do not parse as a JSON object are reported as IllegalArgumentException
            // wrapping the JSONException.
            throw new IllegalArgumentException("not a HY:LiveInBlack message", e);
        }
    }

    public int getIn_blacklist_for_id() {
        return in_blacklist_for_id;
    }

    public int getIn_blacklist_by_id() {
        return in_blacklist_by_id;
    }

    @Override
    public byte[] encode() {
        try {
            JSONObject json = new JSONObject();
            json.put("in_blacklist_for_id", in_blacklist_for_id);
            json.put("in_blacklist_by_id", in_blacklist_by_id);
            return json.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
