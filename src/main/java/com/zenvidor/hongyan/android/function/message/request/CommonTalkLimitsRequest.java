/*
 * Sends u_id to the common_talk_limits API and maps the reply onto a CommonTalkLimitsBean with
 * Gson, by field name.
 */
package com.zenvidor.hongyan.android.function.message.request;

import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.function.message.bean.CommonTalkLimitsBean;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonTalkLimitsRequest extends BaseJsonRequest {

    private static final String TAG = CommonTalkLimitsRequest.class.getSimpleName();

    private String userId;

    public CommonTalkLimitsRequest(String userId, SimpleCallback callback) {
        super(ServerUrls.buildApiUrl("common_talk_limits"), callback);
        this.userId = userId;
    }

    @Override
    public Map<String, String> getParams() {
        // A new map is built on each call and holds only u_id, which is null if the constructor
        // was given null.
        Map<String, String> params = new HashMap<>();
        params.put("u_id", userId);
        return params;
    }

    @Override
    public Object parseResponse(JSONObject response) throws JSONException, IllegalStateException {
        return parseTalkLimits(response);
    }

    /**
     * Unlike ChatBannerRequest there is no null guard, so a null response throws
     * NullPointerException at toString; fields missing from the JSON are left unset in the bean.
     */
    public CommonTalkLimitsBean parseTalkLimits(JSONObject response) throws JSONException, IllegalStateException {
        Gson gson = new Gson();
        return gson.fromJson(response.toString(), CommonTalkLimitsBean.class);
    }
}
