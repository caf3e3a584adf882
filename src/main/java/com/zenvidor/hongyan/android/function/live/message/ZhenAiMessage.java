/*
 * Carries a follow event of a live room in the IM library's message form. The eleven-value
 * constructor builds one to send, the byte constructor rebuilds one received, and encode writes
 * exactly the keys the byte constructor reads. It names both sides, user_id/user_name and
 * girl_id/girl_name; svip and privatevip belong to the user and, as in ShareMessage, are JSON
 * booleans. The shared u_ext helpers of LiveGiftMessage handle the extra object.
 */
package com.zenvidor.hongyan.android.function.live.message;

import com.zenvidor.hongyan.android.function.common.ExtInfo;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A viewer followed (attent) a live room's host ("HY:LiveZhenAi"). JSON encoded.
 */
@MessageTag(value = "HY:LiveZhenAi", flag = MessageTag.NONE)
public class ZhenAiMessage extends MessageContent {

    private int role;
    private boolean anonymous;
    private boolean attent;
    private int user_id;
    private int girl_id;
    private String user_name;
    private String girl_name;
    private int level;
    private boolean svip;
    private boolean privatevip;
    private ExtInfo u_ext;

    /**
     * userSvip and userPrivateVip fill svip and privatevip, the shorter names that encode writes
     * as keys.
     */
    public ZhenAiMessage(int role, boolean anonymous, boolean attent, int userId, int girlId, String userName,
                         String girlName, int level, boolean userSvip, boolean userPrivateVip, ExtInfo uExt) {
        this.role = role;
        this.anonymous = anonymous;
        this.attent = attent;
        this.user_id = userId;
        this.girl_id = girlId;
        this.user_name = userName;
        this.girl_name = girlName;
        this.level = level;
        this.svip = userSvip;
        this.privatevip = userPrivateVip;
        this.u_ext = uExt;
    }

    public ZhenAiMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            role = json.optInt("role");
            // Booleans read false when missing or not boolean-like, ints read 0 and names read
            // null, so a message without attent gives isAttent() false.
            anonymous = json.optBoolean("anonymous");
            attent = json.optBoolean("attent");
            user_id = json.optInt("user_id");
            girl_id = json.optInt("girl_id");
            user_name = json.optString("user_name", null);
            girl_name = json.optString("girl_name", null);
            level = json.optInt("level");
            svip = json.optBoolean("svip");
            privatevip = json.optBoolean("privatevip");
            u_ext = LiveGiftMessage.decodeExt(json);
        } catch (JSONException e) {
            throw new IllegalArgumentException("not a HY:LiveZhenAi message", e);
        }
    }

    public boolean isAttent() {
        return attent;
    }

    public String getUserName() {
        return user_name;
    }

    public String getGirlName() {
        return girl_name;
    }

    @Override
    public byte[] encode() {
        try {
            JSONObject json = new JSONObject();
            json.put("role", role);
            json.put("anonymous", anonymous);
            json.put("attent", attent);
            json.put("user_id", user_id);
            json.put("girl_id", girl_id);
            // A null user_name or girl_name is dropped from the object by put, so it decodes back
            // to null.
            json.put("user_name", user_name);
            json.put("girl_name", girl_name);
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
