/*
 * Carries an ordered list of MultiRichContentMessage articles as UTF-8 JSON under a single
 * "messages" array. encode turns each article into an object with four keys, in list order, and
 * the byte[] constructor rebuilds the list in the same order, so index 0 stays the first article
 * across the round trip. The list is held by reference: the first constructor keeps the caller's
 * list and getMessages returns it, so changes made on either side show up in the next encode.
 */
package com.zenvidor.hongyan.android.function.message.provide;

import com.zenvidor.hongyan.android.function.message.bean.MultiRichContentMessage;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A multi-article system message ("HY:multnews"): its articles in order, the first one shown
 * large. JSON encoded as {"messages":[{title, imageUrl, action, ext}, ...]}.
 */
@MessageTag(value = "HY:multnews", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class TwoSystemMessage extends MessageContent {

    private ArrayList<MultiRichContentMessage> messages;

    public TwoSystemMessage(ArrayList<MultiRichContentMessage> messages) {
        this.messages = messages;
    }

    public TwoSystemMessage(byte[] data) {
        try {
            // getJSONArray throws when "messages" is missing or is not an array, so that case is
            // rejected rather than defaulted; an empty array gives an empty list, for which
            // getFirstMessage returns null.
            JSONArray array = new JSONObject(new String(data, StandardCharsets.UTF_8)).getJSONArray("messages");
            messages = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                messages.add(new MultiRichContentMessage(item.optString("title", null), item.optString("imageUrl", null),
                        item.optString("action", null), item.optString("ext", null)));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("not a HY:multnews message", e);
        }
    }

    /**
     * The first article, or null when there is none.
     */
    public MultiRichContentMessage getFirstMessage() {
        return messages.isEmpty() ? null : messages.get(0);
    }

    public ArrayList<MultiRichContentMessage> getMessages() {
        return messages;
    }

    @Override
    public byte[] encode() {
        try {
            JSONArray array = new JSONArray();
            for (MultiRichContentMessage message : messages) {
                JSONObject item = new JSONObject();
                item.put("title", message.getTitle());
                item.put("imageUrl", message.getImageUrl());
                item.put("action", message.getAction());
                item.put("ext", message.getExt());
                array.put(item);
            }
            JSONObject json = new JSONObject();
            json.put("messages", array);
            return json.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
