/*
 * Fetches the number of newly added fans from the common_newaddedfans_num API and passes it to a
 * SimpleCallback as an Integer.
 */
package com.zenvidor.hongyan.android.common.request;

import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增粉丝数
 */

public class NewAddedFansNumRequest extends BaseJsonRequest {

    public NewAddedFansNumRequest(SimpleCallback<Integer> callback) {
        super(ServerUrls.buildApiUrl("common_newaddedfans_num"), callback);
    }

    @Override
    public Object parseResponse(JSONObject response) throws JSONException, IllegalStateException {
        return parseNum(response);
    }

    @Override
    public Map<String, String> getParams() {
        return null;
    }

    public Integer parseNum(JSONObject response) throws JSONException, IllegalStateException {
        // optInt yields 0 when num is missing or not numeric, so zero also covers those cases.
        return response.optInt("num");
    }
}
