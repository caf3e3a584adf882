/*
 * Sends one black_id to the common_blacklist_is API. Parsing does not look at the reply, because
 * parseBlacklistCheck returns null for any input, so parseResponse always hands back null.
 */
package com.zenvidor.hongyan.android.function.message.request;

import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BlacklistCheckRequest extends BaseJsonRequest {

    private String blackId;

    public BlacklistCheckRequest(String blackId, SimpleCallback callback) {
        super(ServerUrls.buildApiUrl("common_blacklist_is"), callback);
        this.blackId = blackId;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("black_id", blackId);
        return params;
    }

    @Override
    public Object parseResponse(JSONObject response) throws JSONException, IllegalStateException {
        return parseBlacklistCheck(response);
    }

    /**
     * Returns null whatever the response holds, including a null response.
     */
    public Integer parseBlacklistCheck(JSONObject response) throws JSONException, IllegalStateException {
        return null;
    }
}
