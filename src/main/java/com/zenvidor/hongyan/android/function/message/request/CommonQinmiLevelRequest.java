/*
 * Sends u_id to the common_qinmilevel API, logs the raw reply under the dev tag, and maps it onto
 * a CommonQinmiLevelBean with Gson.
 */
package com.zenvidor.hongyan.android.function.message.request;

import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.function.message.bean.CommonQinmiLevelBean;
import com.zenvidor.hongyan.android.log.AppLog;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonQinmiLevelRequest extends BaseJsonRequest {

    private String userId;

    public CommonQinmiLevelRequest(String userId, SimpleCallback callback) {
        super(ServerUrls.buildApiUrl("common_qinmilevel"), callback);
        this.userId = userId;
        // Runs the base class's token generation during construction, after userId is stored;
        // BlacklistCheckRequest and several other requests here skip this step.
        generateToken();
    }

    @Override
    public Map<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("u_id", userId);
        return params;
    }

    @Override
    public Object parseResponse(JSONObject response) throws JSONException, IllegalStateException {
        return parseQinmiLevel(response);
    }

    public CommonQinmiLevelBean parseQinmiLevel(JSONObject response)  throws JSONException, IllegalStateException {
        // response.toString() runs before any null check, so a null response throws
        // NullPointerException here, before Gson is reached.
        AppLog.d("dev", "CommonQinmiLevelRequest=========" + response.toString());
        Gson gson = new Gson();
        return gson.fromJson(response.toString(),CommonQinmiLevelBean.class);
    }


}
