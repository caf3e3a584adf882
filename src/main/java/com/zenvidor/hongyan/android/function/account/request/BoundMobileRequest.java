/*
 * Asks the API for the caller's bound mobile number without sending any params of its own, then
 * hands the callback the mobile string taken from the answer.
 */
package com.zenvidor.hongyan.android.function.account.request;

import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The mobile number bound to the caller's account; an error answer when none is bound.
 */
public class BoundMobileRequest extends BaseJsonRequest<String> {

    public BoundMobileRequest(SimpleCallback<String> callback) {
        super(ServerUrls.buildApiUrl("boundmobile"), callback);
    }

    @Override
    public Map<String, String> getParams() {
        return null;
    }

    @Override
    public String parseResponse(JSONObject data) throws JSONException, IllegalStateException {
        // getString throws JSONException when the mobile key is absent, so that case ends in an
        // exception rather than an empty string.
        return data.getString("mobile");
    }
}
