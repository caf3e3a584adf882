/*
 * Fetches a beauty's intimacy list and returns the raw JSON, which HoneyListActivity reads.
 */
package com.zenvidor.hongyan.android.function.detail.data;

import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GETs beauty_honey: the users on a beauty's intimacy list ("list") and their number ("count").
 */
public class HoneyRequest extends BaseJsonRequest<JSONObject> {

    private String girlId;

    public HoneyRequest(String girlId, SimpleCallback<JSONObject> callback) {
        super(ServerUrls.buildApiUrl("beauty_honey"), callback);
        this.girlId = girlId;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // The beauty id is the only parameter, sent as beauty_uid.
        params.put("beauty_uid", girlId);
        return params;
    }

    @Override
    public JSONObject parseResponse(JSONObject data) throws JSONException, IllegalStateException {
        // Unparsed: callers read "list" and "count" from the JSON themselves.
        return data;
    }
}
