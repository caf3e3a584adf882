/*
 * Carries a level-up notice as UTF-8 JSON with two string keys, level and name: the two-argument
 * constructor builds it, encode writes it and the byte[] constructor reads it back.
 */
package com.zenvidor.hongyan.android.function.message.provide;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A member's level-up notice ("HY:upgrade"): the name shown and the new level, "1" to "6". JSON
 * encoded.
 */
@MessageTag(value = "HY:upgrade", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class UpgradeMessage extends MessageContent {

    private String level;
    private String name;

    /**
     * Arguments go level first, then name; swapping them still compiles, since both are String.
     */
    public UpgradeMessage(String level, String name) {
        this.level = level;
        this.name = name;
    }

    public UpgradeMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            // level is kept as the text that was sent; a missing key leaves it null.
            level = json.optString("level", null);
            name = json.optString("name", null);
        } catch (JSONException e) {
            throw new IllegalArgumentException("not a HY:upgrade message", e);
        }
    }

    public String getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    @Override
    public byte[] encode() {
        try {
            JSONObject json = new JSONObject();
            // A null level or name is left out of the output, since put removes the key when given
            // null.
            json.put("level", level);
            json.put("name", name);
            return json.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
