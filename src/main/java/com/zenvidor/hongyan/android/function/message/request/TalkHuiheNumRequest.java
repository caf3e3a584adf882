/*
 * Sends u_id to the talk_huihe_num API and returns the integer huihe from the reply.
 */
package com.zenvidor.hongyan.android.function.message.request;

import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TalkHuiheNumRequest extends BaseJsonRequest {

    private String userId;

    public TalkHuiheNumRequest(String userId, SimpleCallback callback) {
        super(ServerUrls.buildApiUrl("talk_huihe_num"), callback);
        this.userId = userId;
    }

    @Override
    public Map<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("u_id", userId);
        return params;
    }

    @Override
    public Object parseResponse(JSONObject response) throws JSONException, IllegalStateException {
        return parseHuiheNum(response);
    }

    public Integer parseHuiheNum(JSONObject response)  throws JSONException, IllegalStateException {
        // Unlike FriendQinmiNumRequest, a missing field is not turned into null: getInt throws
        // JSONException when huihe is absent or not numeric, while a numeric string such as "3" is
        // read as 3.
        return response.getInt("huihe");
    }

}
