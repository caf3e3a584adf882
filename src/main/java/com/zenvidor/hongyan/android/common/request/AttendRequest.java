/*
 * Sends the beauty's uid as beauty_uid to the attend endpoint and turns the answer's attend flag
 * into a Boolean for the callback.
 */
package com.zenvidor.hongyan.android.common.request;

import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.utils.http.ApiCallbacks;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Follows a beauty (attend): the answer is true once she is followed.
 */
public class AttendRequest extends BaseJsonRequest<Boolean> {

    private final String beautyUid;

    public AttendRequest(String beautyUid, ApiCallbacks.RequestCallback<Boolean> callback) {
        super(ServerUrls.buildApiUrl("attend"), callback);
        this.beautyUid = beautyUid;
    }

    /**
     * True while this request is still waiting for its answer.
     */
    public boolean isRunning() {
        return isLoading();
    }

    public void submit() {
        post();
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("beauty_uid", beautyUid);
        return params;
    }

    @Override
    public Boolean parseResponse(JSONObject data) {
        // optInt gives 0 when attend is missing or not a number, so such an answer counts as not
        // followed.
        return data.optInt("attend") == 1;
    }
}
