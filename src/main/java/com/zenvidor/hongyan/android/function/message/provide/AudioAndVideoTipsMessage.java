/*
 * A message content the IM library handles by its tag. The String constructor is for sending, the
 * byte[] one decodes received data, and encode writes the same JSON back, so "12" round-trips as
 * {"hongyanbi":"12"}.
 */
package com.zenvidor.hongyan.android.function.message.provide;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A tip after a voice or video call ("HY:avtips"): the hongyanbi (coins) it cost, a decimal
 * integer that the chat adds to the pair's intimacy. Stored, not counted as unread. JSON encoded.
 */
@MessageTag(value = "HY:avtips", flag = MessageTag.ISPERSISTED)
public class AudioAndVideoTipsMessage extends MessageContent {

    private String hongyanbi;

    public AudioAndVideoTipsMessage(String hongyanbi) {
        this.hongyanbi = hongyanbi;
    }

    public AudioAndVideoTipsMessage(byte[] data) {
        try {
            // A missing key gives null, and a number is read as text, so 12 becomes "12".
            hongyanbi = new JSONObject(new String(data, StandardCharsets.UTF_8)).optString("hongyanbi", null);
        } catch (JSONException e) {
            throw new IllegalArgumentException("not a HY:avtips message", e);
        }
    }

    public String getHongyanbi() {
        return hongyanbi;
    }

    @Override
    public byte[] encode() {
        try {
            JSONObject json = new JSONObject();
            // A null value removes the key, so a null hongyanbi encodes as {} and decodes back to
            // null.
            json.put("hongyanbi", hongyanbi);
            return json.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
