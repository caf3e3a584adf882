/*
 * Builds a request for rongclouduserrefresh with no parameters. buildUrl picks its base by login
 * state at the moment the request is constructed. parseResponse goes through parseRefreshResult,
 * which returns null for any response, so the callback's value is null.
 */
package com.zenvidor.hongyan.android.common;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest.SimpleCallback;

public class UserRefreshRequest extends BaseJsonRequest {
    @Override
    public Object parseResponse(JSONObject response) throws JSONException, IllegalStateException {
        return parseRefreshResult(response);
    }

    public UserRefreshRequest(SimpleCallback<String> simpleCallback) {
        super(ServerUrls.buildUrl("rongclouduserrefresh"), simpleCallback);

    }

    @Override
    public Map<String, String> getParams() {
        return null;
    }



    public String parseRefreshResult(JSONObject response) throws JSONException, IllegalStateException {
        return null;
    }


}
