/*
 * Two ints that round-trip through JSON: a rise from grade 1 to 2 encodes as
 * {"oriGrade":1,"finalGrade":2}, and decoding gives the same pair back. Malformed bytes become an
 * IllegalArgumentException holding the cause.
 */
package com.zenvidor.hongyan.android.function.message.provide;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A tip that a beauty's grade went up ("HY:beautyupgrade"): the grade before and after, both
 * zero-based. Stored, not counted as unread. JSON encoded.
 */
@MessageTag(value = "HY:beautyupgrade", flag = MessageTag.ISPERSISTED)
public class BeautyUpgradeMessage extends MessageContent {

    private int oriGrade;
    private int finalGrade;

    public BeautyUpgradeMessage(int oriGrade, int finalGrade) {
        this.oriGrade = oriGrade;
        this.finalGrade = finalGrade;
    }

    public BeautyUpgradeMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            // optInt gives 0 for a missing key or a non-numeric value, so a missing grade reads as
            // grade 0 and cannot be told apart from a real one.
            oriGrade = json.optInt("oriGrade");
            finalGrade = json.optInt("finalGrade");
        } catch (JSONException e) {
            throw new IllegalArgumentException("not a HY:beautyupgrade message", e);
        }
    }

    public int getOriGrade() {
        return oriGrade;
    }

    public int getFinalGrade() {
        return finalGrade;
    }

    @Override
    public byte[] encode() {
        try {
            JSONObject json = new JSONObject();
            // put with an int never fails; the catch exists only because put declares
            // JSONException.
            json.put("oriGrade", oriGrade);
            json.put("finalGrade", finalGrade);
            return json.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
