/*
 * Toggles following of one beauty and turns the reply into the string "1" or "0" for the caller.
 */
package com.zenvidor.hongyan.android.function.detail.data;

import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GETs attention: follows the beauty, or unfollows her when she is already followed. The result
 * is the new state, "1" following, "0" not.
 */
public class AttentionRequest extends BaseJsonRequest<String> {

    private String girlId;

    public AttentionRequest(SimpleCallback<String> callback, String girlId) {
        super(ServerUrls.buildApiUrl("attention"), callback);
        // The only parameter the request sends, as beauty_uid.
        this.girlId = girlId;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("beauty_uid", girlId);
        return params;
    }

    @Override
    public String parseResponse(JSONObject data) throws JSONException, IllegalStateException {
        // optInt gives 0 for a missing or non-number "attention", so such a reply reads as "0",
        // not following.
        return String.valueOf(data.optInt("attention"));
    }
}
