/*
 * Sends one prepared JSON string as the single data parameter and hands the raw reply back as
 * text. Building the JSON is left to the caller; this class neither parses nor checks it.
 */
package com.zenvidor.hongyan.android.function.message.request;

import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads one batch of click statistics (UploadUserClickBean as JSON) to user_click_stats.
 */
public class UploadClickRequest extends BaseJsonRequest<String> {

    private String json;

    public UploadClickRequest(String json, SimpleCallback<String> callback) {
        super(ServerUrls.buildApiUrl("user_click_stats"), callback);
        this.json = json;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("data", json);
        return params;
    }

    @Override
    public String parseResponse(JSONObject response) throws JSONException, IllegalStateException {
        // The reply object is returned re-serialized rather than interpreted, so any success check
        // happens in the callback.
        return response.toString();
    }
}
