/*
 * Asks for the beauties who visited the signed-in user and returns the reply's JSON as it is.
 */
package com.zenvidor.hongyan.android.function.detail.request;

import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;

import java.util.Collections;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POSTs beauty_visitors: the beauties who visited the signed-in user ("list") and how many did
 * ("viewer_count").
 */
public class BeautyVisitedRequest extends BaseJsonRequest<JSONObject> {

    public BeautyVisitedRequest(SimpleCallback<JSONObject> callback) {
        super(ServerUrls.buildApiUrl("beauty_visitors"), callback);
    }

    @Override
    public Map<String, String> getParams() {
        // No parameters are sent; the empty map Collections gives is immutable, so callers must
        // not add to it.
        return Collections.emptyMap();
    }

    @Override
    public JSONObject parseResponse(JSONObject data) throws JSONException, IllegalStateException {
        // Callers read "list" and "viewer_count" from this JSON themselves.
        return data;
    }
}
