/*
 * Fetches the caller's stamp state with no parameters and maps the reply object onto
 * UserYoupiaoInfo with Gson.
 */
package com.zenvidor.hongyan.android.function.message.request;

import com.google.gson.Gson;
import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.function.message.bean.UserYoupiaoInfo;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The caller's stamps: how many, the price of a message, VIP and chat-forever state.
 */
public class UserYoupiaoRequest extends BaseJsonRequest<UserYoupiaoInfo> {

    public UserYoupiaoRequest(SimpleCallback<UserYoupiaoInfo> callback) {
        super(ServerUrls.buildApiUrl("useryoupiao"), callback);
    }

    @Override
    public Map<String, String> getParams() {
        return null;
    }

    @Override
    public UserYoupiaoInfo parseResponse(JSONObject data) throws JSONException, IllegalStateException {
        // The whole reply is re-serialized and parsed again, so a UserYoupiaoInfo field is filled
        // only when its name matches a reply key; a new Gson is used on each call.
        return new Gson().fromJson(data.toString(), UserYoupiaoInfo.class);
    }
}
