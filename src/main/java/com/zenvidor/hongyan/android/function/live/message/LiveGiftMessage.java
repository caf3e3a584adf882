/*
 * Carries a gift event of a live room in the IM library's message form. Only the byte-array
 * constructor builds it, so instances come from received bytes, and encode writes the same keys
 * back. Besides its own fields it holds decodeExt and encodeExt, the shared Gson mapping of the
 * sender's u_ext that EntryMessage, ShareMessage and ZhenAiMessage also call.
 */
package com.zenvidor.hongyan.android.function.live.message;

import com.google.gson.Gson;
import com.zenvidor.hongyan.android.function.common.ExtInfo;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A viewer sent the host a gift in a live room ("HY:LiveGift"): who, which gift, its place in the
 * sender's combo (lian_num), the big gift's image and the host's charm (beauty_meili) after it.
 * JSON encoded.
 */
@MessageTag(value = "HY:LiveGift", flag = MessageTag.NONE)
public class LiveGiftMessage extends MessageContent {

    private int uid;
    private String nickname;
    private String header;
    private int svip;
    private int level;
    private int gift_id;
    private int lian_num;
    private String large_gift_image;
    private int beauty_meili;
    private ExtInfo u_ext;

    public LiveGiftMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            uid = json.optInt("uid");
            nickname = json.optString("nickname", null);
            header = json.optString("header", null);
            svip = json.optInt("svip");
            level = json.optInt("level");
            gift_id = json.optInt("gift_id");
            // A missing lian_num reads as 1, not 0, so a message without it counts as the first of
            // a combo; every other int defaults to 0.
            lian_num = json.optInt("lian_num", 1);
            large_gift_image = json.optString("large_gift_image", null);
            beauty_meili = json.optInt("beauty_meili");
            u_ext = decodeExt(json);
        } catch (JSONException e) {
            throw new IllegalArgumentException("not a HY:LiveGift message", e);
        }
    }

    public int getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeader() {
        return header;
    }

    /**
     * True only when svip is exactly 1; 0, 2 or any other value gives false.
     */
    public boolean isSvip() {
        return svip == 1;
    }

    public int getLevel() {
        return level;
    }

    public int getGift_id() {
        return gift_id;
    }

    public int getLian_num() {
        return lian_num;
    }

    public String getLargeGiftImage() {
        return large_gift_image;
    }

    public int getBeauty_meili() {
        return beauty_meili;
    }

    public ExtInfo getU_ext() {
        return u_ext;
    }

    @Override
    public byte[] encode() {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", uid);
            json.put("nickname", nickname);
            json.put("header", header);
            json.put("svip", svip);
            json.put("level", level);
            json.put("gift_id", gift_id);
            json.put("lian_num", lian_num);
            json.put("large_gift_image", large_gift_image);
            json.put("beauty_meili", beauty_meili);
            encodeExt(json, u_ext);
            return json.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The sender's u_ext of a live room message's JSON, or null.
     */
    static ExtInfo decodeExt(JSONObject json) {
        // optJSONObject gives null both when u_ext is absent and when it is not an object, such as
        // a string, so either case yields a null ExtInfo. Otherwise the object is printed back to
        // text and parsed again by a new Gson into ExtInfo.
        JSONObject ext = json.optJSONObject("u_ext");
        return ext != null ? new Gson().fromJson(ext.toString(), ExtInfo.class) : null;
    }

    static void encodeExt(JSONObject json, ExtInfo ext) throws JSONException {
        if (ext != null) {
            // Converts the ExtInfo to JSON text with Gson and parses that into a JSONObject, so
            // u_ext is nested as an object rather than as a quoted string. A null ext leaves the
            // key out, which decodeExt reads back as null.
            json.put("u_ext", new JSONObject(new Gson().toJson(ext)));
        }
    }
}
