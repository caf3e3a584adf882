/*
 * Posts to the buyvipshenhuafei API URL with no parameters and yields the response's "msg" text
 * for the caller to show, or null when the response object is null.
 */
package com.zenvidor.hongyan.android.function.buy.callcharge;

import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneChargeApplyRequest extends BaseJsonRequest<String> {

    public PhoneChargeApplyRequest(SimpleCallback<String> callback) {
        super(ServerUrls.buildApiUrl("buyvipshenhuafei"), callback);
    }

    @Override
    public Map<String, String> getParams() {
        return null;
    }

    @Override
    public String parseResponse(JSONObject response) throws JSONException, IllegalStateException {
        return parseMessage(response);
    }

    public String parseMessage(JSONObject response) throws JSONException, IllegalStateException {
        if (response != null) {
            // optString returns a non-null default when "msg" is absent, so the caller's null
            // check only catches a null response.
            return response.optString("msg");
        }
        return null;
    }
}
