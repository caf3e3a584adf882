/*
 * Carries a VIP expiry notice as UTF-8 JSON, with days as a number and end as display text. The
 * public constructor builds it for sending, encode writes both keys, and the byte[] constructor
 * reads them back.
 */
package com.zenvidor.hongyan.android.function.message.provide;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A notice that the VIP membership has expired or is about to ("HY:vipexpire"): the number of days
 * and the end date as shown. JSON encoded.
 */
@MessageTag(value = "HY:vipexpire", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class VIPExpiredMessage extends MessageContent {

    private int days;
    /**
     * end is shown as given and is never parsed as a date here.
     */
    private String end;

    public VIPExpiredMessage(int days, String end) {
        this.days = days;
        this.end = end;
    }

    public VIPExpiredMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            // A missing or non-numeric days decodes as 0, so a real 0 cannot be told apart from an
            // absent value; a missing end decodes as null.
            days = json.optInt("days");
            end = json.optString("end", null);
        } catch (JSONException e) {
            throw new IllegalArgumentException("not a HY:vipexpire message", e);
        }
    }

    public int getDays() {
        return days;
    }

    public String getEnd() {
        return end;
    }

    @Override
    public byte[] encode() {
        try {
            JSONObject json = new JSONObject();
            json.put("days", days);
            json.put("end", end);
            return json.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
