/*
 * Calls the check_login API with getParams returning null, and parses the response data down to
 * its uid string.
 */
package com.zenvidor.hongyan.android.activity;

import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;

import java.util.Map;

import org.json.JSONObject;

/**
 * Asks the server whether this session is still signed in; an error answer means it is not.
 */
public class CheckLoginRequest extends BaseJsonRequest<String> {

    public CheckLoginRequest(SimpleCallback<String> callback) {
        super(ServerUrls.buildApiUrl("check_login"), callback);
    }

    @Override
    public Map<String, String> getParams() {
        return null;
    }

    @Override
    public String parseResponse(JSONObject data) {
        // optString gives an empty string instead of null when uid is absent.
        return data.optString("uid");
    }
}
