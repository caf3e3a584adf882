/*
 * Requests a Rong IM token from the API path rongcloudtoken with no parameters and hands the
 * response's token field to the callback as a string.
 */
package com.zenvidor.hongyan.android.common;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest.SimpleCallback;

public class RongCloudTokenRequest extends BaseJsonRequest{
    @Override
    public Object parseResponse(JSONObject response) throws JSONException, IllegalStateException {
        return parseToken(response);
    }



    public RongCloudTokenRequest(SimpleCallback<String> simpleCallback) {
        super(ServerUrls.buildApiUrl("rongcloudtoken"), simpleCallback);

    }

    @Override
    public Map<String, String> getParams() {
        return null;
    }






    public String parseToken(JSONObject response) throws JSONException, IllegalStateException {
        // optString returns an empty string rather than throwing when the token field is missing.
        return response.optString("token");
    }



}
