/*
 * Carries a room share in the IM library's message form. The seven-value constructor builds one to
 * send and the byte constructor rebuilds one received, with the same JSON keys in both. Unlike
 * EntryMessage and LiveGiftMessage, svip and privatevip travel as JSON booleans, not ints.
 */
package com.zenvidor.hongyan.android.function.live.message;

import com.zenvidor.hongyan.android.function.common.ExtInfo;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A viewer shared a live room ("HY:LiveShare"). JSON encoded.
 */
@MessageTag(value = "HY:LiveShare", flag = MessageTag.NONE)
public class ShareMessage extends MessageContent {

    private int role;
    private int uid;
    private String nickname;
    private int level;
    private boolean svip;
    private boolean privatevip;
    private ExtInfo u_ext;

    public ShareMessage(int role, int uid, String nickname, int level, boolean svip, boolean privateVip, ExtInfo uExt) {
        this.role = role;
        this.uid = uid;
        this.nickname = nickname;
        this.level = level;
        this.svip = svip;
        this.privatevip = privateVip;
        this.u_ext = uExt;
    }

    public ShareMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            role = json.optInt("role");
            uid = json.optInt("uid");
            nickname = json.optString("nickname", null);
            level = json.optInt("level");
            // optBoolean accepts true/false and the strings "true"/"false". A number such as 1 in
            // these keys reads as false, as does a missing key.
            svip = json.optBoolean("svip");
            privatevip = json.optBoolean("privatevip");
            // Read through the helper in LiveGiftMessage, so an absent or non-object u_ext gives
            // null.
            u_ext = LiveGiftMessage.decodeExt(json);
        } catch (JSONException e) {
            throw new IllegalArgumentException("not a HY:LiveShare message", e);
        }
    }

    public String getNickname() {
        return nickname;
    }

    @Override
    public byte[] encode() {
        try {
            JSONObject json = new JSONObject();
            json.put("role", role);
            json.put("uid", uid);
            // A null nickname drops the key, which the byte constructor reads back as null.
            json.put("nickname", nickname);
            json.put("level", level);
            json.put("svip", svip);
            json.put("privatevip", privatevip);
            LiveGiftMessage.encodeExt(json, u_ext);
            return json.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
