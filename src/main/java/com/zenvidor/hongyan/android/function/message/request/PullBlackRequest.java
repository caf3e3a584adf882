/*
 * Sends one blacklist change for a single user through BaseJsonRequest. The public constructor
 * targets the add endpoint, while the protected one lets a subclass reuse the same parameter and
 * parsing with another endpoint piece. getParams supplies the user id as black_id, and
 * parseResponse reads the blacklist flag from the reply.
 */
package com.zenvidor.hongyan.android.function.message.request;

import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GETs common_blacklist_add: puts the user on the signed-in user's blacklist. The result is the
 * new state, 1 blacklisted.
 */
public class PullBlackRequest extends BaseJsonRequest<Integer> {

    private String userId;

    public PullBlackRequest(String userId, SimpleCallback<Integer> callback) {
        this("common_blacklist_add", userId, callback);
    }

    protected PullBlackRequest(String piece, String userId, SimpleCallback<Integer> callback) {
        super(ServerUrls.buildApiUrl(piece), callback);
        this.userId = userId;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("black_id", userId);
        return params;
    }

    @Override
    public Integer parseResponse(JSONObject data) throws JSONException, IllegalStateException {
        // A reply without a blacklist key yields 0.
        return data.optInt("blacklist");
    }
}
