/*
 * Holds the data behind one gift bubble and moves it through the chat SDK as UTF-8 JSON: the
 * nine-argument constructor fills every field for sending, encode writes all nine keys, and the
 * byte[] constructor reads the same keys back when a message arrives. Because the tag is counted
 * and persisted, each received gift raises the unread count and stays in the history. The key
 * names in encode and in the byte[] constructor must match exactly; renaming one on either side
 * silently drops that field.
 */
package com.zenvidor.hongyan.android.function.message.provide;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A gift sent in a private chat ("HY:Present"): the bubble's title, content and reward texts, the
 * icon id, the gift id and count, the gift image, the honey it adds to the pair's intimacy and the
 * intimacy level at sending. JSON encoded.
 */
@MessageTag(value = "HY:Present", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class GiftMessage extends MessageContent {

    private String title;
    private String content;
    private String reward;
    private String iconID;
    private String giftId;
    /**
     * count is kept as text, not a number, so a value such as "03" survives encoding unchanged.
     */
    private String count;
    private String giftUrl;
    /**
     * honey and qinmiGrade are the only numeric fields; absent or unparsable values decode as 0
     * through optInt.
     */
    private int honey;
    private int qinmiGrade;

    public GiftMessage(String title, String content, String reward, String iconID, String giftId,
                       String count, String giftUrl, int honey, int qinmiGrade) {
        this.title = title;
        this.content = content;
        this.reward = reward;
        this.iconID = iconID;
        this.giftId = giftId;
        this.count = count;
        this.giftUrl = giftUrl;
        this.honey = honey;
        this.qinmiGrade = qinmiGrade;
    }

    public GiftMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            // Each text field absent from the payload decodes as null rather than an empty string,
            // so readers must check for null.
            title = json.optString("title", null);
            content = json.optString("content", null);
            reward = json.optString("reward", null);
            iconID = json.optString("iconID", null);
            giftId = json.optString("giftId", null);
            count = json.optString("count", null);
            giftUrl = json.optString("giftUrl", null);
            honey = json.optInt("honey");
            qinmiGrade = json.optInt("qinmiGrade");
        } catch (JSONException e) {
            throw new IllegalArgumentException("not a HY:Present message", e);
        }
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getReward() {
        return reward;
    }

    /**
     * A decimal integer, the constructor's fourth argument.
     */
    public String getIconID() {
        return iconID;
    }

    public String getGiftUrl() {
        return giftUrl;
    }

    public int getHoney() {
        return honey;
    }

    @Override
    public byte[] encode() {
        try {
            JSONObject json = new JSONObject();
            // put with a null value removes the key, so an unset text field is simply missing from
            // the JSON and decodes back to null.
            json.put("title", title);
            json.put("content", content);
            json.put("reward", reward);
            json.put("iconID", iconID);
            json.put("giftId", giftId);
            json.put("count", count);
            json.put("giftUrl", giftUrl);
            json.put("honey", honey);
            json.put("qinmiGrade", qinmiGrade);
            return json.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
