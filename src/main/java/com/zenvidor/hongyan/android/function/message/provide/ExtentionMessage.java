/*
 * Carries a two-field notice as UTF-8 JSON: the public constructor builds one to send, encode
 * writes type and msgInfo, and the byte[] constructor reads them back from a received payload.
 */
package com.zenvidor.hongyan.android.function.message.provide;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An extension notice ("HY:extention"): its type (3 is "who visited me") and its info, a JSON
 * string read through ExtentionValue. Not stored in a conversation: the visitor count has its own
 * badge. JSON encoded.
 */
@MessageTag(value = "HY:extention", flag = MessageTag.NONE)
public class ExtentionMessage extends MessageContent {

    private int type;
    private String msgInfo;

    public ExtentionMessage(int type, String msgInfo) {
        this.type = type;
        this.msgInfo = msgInfo;
    }

    public ExtentionMessage(byte[] data) {
        try {
            // A missing type decodes as 0, never 3, and a missing msgInfo as null; bytes that are
            // not a JSON object surface as IllegalArgumentException with the JSON error as its
            // cause.
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            type = json.optInt("type");
            msgInfo = json.optString("msgInfo", null);
        } catch (JSONException e) {
            throw new IllegalArgumentException("not a HY:extention message", e);
        }
    }

    public int getType() {
        return type;
    }

    public String getMsgInfo() {
        return msgInfo;
    }

    @Override
    public byte[] encode() {
        try {
            JSONObject json = new JSONObject();
            json.put("type", type);
            // A null msgInfo removes the key instead of writing JSON null, so the byte[]
            // constructor decodes it back to null.
            json.put("msgInfo", msgInfo);
            return json.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
