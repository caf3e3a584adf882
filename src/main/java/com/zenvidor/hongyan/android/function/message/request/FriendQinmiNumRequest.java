/*
 * Calls the qinmifriendnum API without parameters and reads the integer num from the reply.
 */
package com.zenvidor.hongyan.android.function.message.request;

import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendQinmiNumRequest extends BaseJsonRequest {

    public FriendQinmiNumRequest(SimpleCallback<Integer> callback) {
        super(ServerUrls.buildApiUrl("qinmifriendnum"), callback);
    }

    @Override
    public Map<String, String> getParams() {
        return null;
    }

    @Override
    public Object parseResponse(JSONObject response) throws JSONException, IllegalStateException {
        return parseFriendNum(response);
    }

    public Integer parseFriendNum(JSONObject response)  throws JSONException, IllegalStateException {
        // When num is absent the result is null, not 0, so the Integer result can be null; a num
        // that is present but not numeric makes getInt throw JSONException.
        if (response.has("num")) {
            return response.getInt("num");
        }
        return null;
    }



}
