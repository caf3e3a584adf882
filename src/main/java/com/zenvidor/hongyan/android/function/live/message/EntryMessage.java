/*
 * Carries one live room entry between clients as a message content of the IM library. The sending
 * side builds it from ten values and the library calls encode for its bytes, while the receiving
 * side rebuilds it through the byte-array constructor. Both directions use the same JSON keys, so
 * a key renamed in one must be renamed in the other. The u_ext object goes through the helpers
 * shared in LiveGiftMessage, which map it with Gson and leave it out when null.
 */
package com.zenvidor.hongyan.android.function.live.message;

import com.zenvidor.hongyan.android.function.common.ExtInfo;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A viewer entered a live room ("HY:LiveEntry"): who, the room's viewer count with them, and the
 * session of their visit. JSON encoded; a text message in the room carries its sender's as extra.
 */
@MessageTag(value = "HY:LiveEntry", flag = MessageTag.NONE)
public class EntryMessage extends MessageContent {

    private int uid;
    private int privatevip;
    private int svip;
    private String header;
    private int level;
    private String nickname;
    private int person_num;
    private int role;
    private String session_id;
    private ExtInfo u_ext;

    public EntryMessage(int uid, int privatevip, int svip, String header, int level, String nickname,
                        int personNum, int role, String sessionId, ExtInfo uExt) {
        this.uid = uid;
        this.privatevip = privatevip;
        this.svip = svip;
        this.header = header;
        this.level = level;
        this.nickname = nickname;
        this.person_num = personNum;
        this.role = role;
        this.session_id = sessionId;
        this.u_ext = uExt;
    }

    /**
     * Reads UTF-8 JSON: an int key that is missing or not a number reads as 0, a missing string
     * key as null, and a missing u_ext as null. Bytes that are not a JSON object fail as
     * IllegalArgumentException rather than leaving a half-filled message.
     */
    public EntryMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            uid = json.optInt("uid");
            privatevip = json.optInt("privatevip");
            svip = json.optInt("svip");
            header = json.optString("header", null);
            level = json.optInt("level");
            nickname = json.optString("nickname", null);
            person_num = json.optInt("person_num");
            role = json.optInt("role");
            session_id = json.optString("session_id", null);
            u_ext = LiveGiftMessage.decodeExt(json);
        } catch (JSONException e) {
            throw new IllegalArgumentException("not a HY:LiveEntry message", e);
        }
    }

    public int getUid() {
        return uid;
    }

    public int getSvip() {
        return svip;
    }

    public String getHeader() {
        return header;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Changes the level that a later encode writes.
     */
    public void setLevel(int level) {
        this.level = level;
    }

    public String getNickname() {
        return nickname;
    }

    public int getRole() {
        return role;
    }

    public ExtInfo getU_ext() {
        return u_ext;
    }

    @Override
    public byte[] encode() {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", uid);
            json.put("privatevip", privatevip);
            json.put("svip", svip);
            // A null header, nickname or session_id is removed from the object by put, so it is
            // absent from the bytes and reads back as null.
            json.put("header", header);
            json.put("level", level);
            json.put("nickname", nickname);
            json.put("person_num", person_num);
            json.put("role", role);
            json.put("session_id", session_id);
            LiveGiftMessage.encodeExt(json, u_ext);
            return json.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
