/*
 * Carries a one-article system notice as UTF-8 JSON: the six-string constructor fills it for
 * sending, encode writes six keys, and the byte[] constructor reads them back. Every field is a
 * String, including date and action, so no value is parsed or checked here; interpreting action
 * and ext is left to whoever renders the message. The counted, persisted tag means each notice
 * adds to the unread count and stays in the conversation.
 */
package com.zenvidor.hongyan.android.function.message.provide;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A one-article system message ("HY:onenews"): title, date, short content, picture, and the target
 * its "read all" opens (action "0" a beauty's page with ext as her id, "2" a web page with ext as
 * its URL). JSON encoded.
 */
@MessageTag(value = "HY:onenews", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class OneSystemMessage extends MessageContent {

    private String title;
    private String date;
    private String short_content;
    private String img;
    /**
     * action stays text, so compare it with "0" or "2" as strings, not as numbers; ext only has a
     * meaning together with action.
     */
    private String action;
    private String ext;

    public OneSystemMessage(String title, String date, String short_content, String img, String action, String ext) {
        this.title = title;
        this.date = date;
        this.short_content = short_content;
        this.img = img;
        this.action = action;
        this.ext = ext;
    }

    public OneSystemMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            // Keys absent from the payload give null fields; a payload that is not a JSON object
            // is rejected with IllegalArgumentException.
            title = json.optString("title", null);
            date = json.optString("date", null);
            short_content = json.optString("short_content", null);
            img = json.optString("img", null);
            action = json.optString("action", null);
            ext = json.optString("ext", null);
        } catch (JSONException e) {
            throw new IllegalArgumentException("not a HY:onenews message", e);
        }
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getShort_content() {
        return short_content;
    }

    public String getImg() {
        return img;
    }

    public String getAction() {
        return action;
    }

    public String getExt() {
        return ext;
    }

    @Override
    public byte[] encode() {
        try {
            JSONObject json = new JSONObject();
            // Null fields are left out of the output, since put removes the key when given null.
            json.put("title", title);
            json.put("date", date);
            json.put("short_content", short_content);
            json.put("img", img);
            json.put("action", action);
            json.put("ext", ext);
            return json.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
