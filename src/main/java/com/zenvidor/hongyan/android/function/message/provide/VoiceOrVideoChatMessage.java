/*
 * Records a voice or video call in the chat history as UTF-8 JSON with two string keys, type and
 * content. The two-argument constructor builds it for sending, encode writes it, and the byte[]
 * constructor reads it back; with the counted, persisted tag, each record adds to the unread count
 * and stays in the conversation.
 */
package com.zenvidor.hongyan.android.function.message.provide;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The record of a voice or video call in a private chat ("HY:voiceorvideo"): its type, "0" or
 * another value, and the text shown. JSON encoded.
 */
@MessageTag(value = "HY:voiceorvideo", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class VoiceOrVideoChatMessage extends MessageContent {

    /**
     * type is text, so callers compare it with "0" as a string; a missing key decodes as null.
     */
    private String type;
    private String content;

    public VoiceOrVideoChatMessage(String type, String content) {
        this.type = type;
        this.content = content;
    }

    public VoiceOrVideoChatMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            type = json.optString("type", null);
            content = json.optString("content", null);
        } catch (JSONException e) {
            throw new IllegalArgumentException("not a HY:voiceorvideo message", e);
        }
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    @Override
    public byte[] encode() {
        try {
            JSONObject json = new JSONObject();
            json.put("type", type);
            json.put("content", content);
            return json.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
