/*
 * Asks whether the signed-in user is muted and returns the shutup_time value as an Integer.
 */
package com.zenvidor.hongyan.android.function.detail.request;

import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.utils.http.ApiCallbacks;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;

import java.util.Map;

import org.json.JSONObject;

/**
 * Whether the signed-in user may send chat texts (shutup_time): 0 free, 1 muted for good, else
 * muted until that time (seconds since the epoch).
 */
public class ShutUpTimeRequest extends BaseJsonRequest<Integer> {

    public ShutUpTimeRequest(ApiCallbacks.RequestCallback<Integer> callback) {
        super(ServerUrls.buildApiUrl("shutup_time"), callback);
    }

    /**
     * Sends the request as a POST.
     */
    public void execute() {
        post();
    }

    @Override
    public Map<String, String> getParams() {
        return null;
    }

    @Override
    public Integer parseResponse(JSONObject data) {
        // optInt gives 0 when the key is missing or is not a number, which reads as not muted.
        return data.optInt("shutup_time");
    }
}
