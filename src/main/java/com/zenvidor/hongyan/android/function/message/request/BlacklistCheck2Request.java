/*
 * Sends the u_id of one user to the common_blacklist_is2 API. The reply's content is not used:
 * parseBlacklistCheck2 returns null for any response, so parseResponse yields null whatever the
 * server answers.
 */
package com.zenvidor.hongyan.android.function.message.request;

import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BlacklistCheck2Request extends BaseJsonRequest {

    private String userId;

    public BlacklistCheck2Request(String userId, SimpleCallback callback) {
        super(ServerUrls.buildApiUrl("common_blacklist_is2"), callback);
        this.userId = userId;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("u_id", userId);
        return params;
    }

    @Override
    public Object parseResponse(JSONObject response) throws JSONException, IllegalStateException {
        return parseBlacklistCheck2(response);
    }

    /**
     * Ignores its argument and returns null, even when the response itself is null.
     */
    public Integer parseBlacklistCheck2(JSONObject response) throws JSONException, IllegalStateException {
        return null;
    }
}
