/*
 * Asks the attention_info endpoint about one uid and turns the whole data object into an ExtInfo
 * with Gson.
 */
package com.zenvidor.hongyan.android.common.request;

import com.google.gson.Gson;
import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.function.common.ExtInfo;
import com.zenvidor.hongyan.android.utils.http.ApiCallbacks;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A user's extra display info (attention_info: the avatar frames), which the live room's messages
 * carry for their sender.
 */
public class AttentionInfoRequest extends BaseJsonRequest<ExtInfo> {

    private final String uid;

    public AttentionInfoRequest(String uid, ApiCallbacks.RequestCallback<ExtInfo> callback) {
        super(ServerUrls.buildApiUrl("attention_info"), callback);
        this.uid = uid;
    }

    public void execute() {
        post();
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // A null uid is sent as an empty string rather than left out.
        params.put("uid", uid != null ? uid : "");
        return params;
    }

    @Override
    public ExtInfo parseResponse(JSONObject data) {
        // Gson matches JSON keys to ExtInfo fields by name; keys it has no field for are skipped,
        // and fields with no key keep their defaults.
        return new Gson().fromJson(data.toString(), ExtInfo.class);
    }
}
