/*
 * Calls if_user_has_send_one_message without parameters and returns the reply's has_send value as
 * a string.
 */
package com.zenvidor.hongyan.android.function.message.request;

import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 判断用户是否发送过一条消息
 */

public class IfUserHasSentMessageRequest extends BaseJsonRequest {

    public IfUserHasSentMessageRequest(SimpleCallback<String> callback) {
        super(ServerUrls.buildApiUrl("if_user_has_send_one_message"), callback);
    }

    @Override
    public Map<String, String> getParams() {
        return null;
    }

    @Override
    public Object parseResponse(JSONObject response) throws JSONException, IllegalStateException {

        return  parseHasSend(response);
    }




    public String parseHasSend(JSONObject response) throws JSONException, IllegalStateException {
        // getString throws JSONException when has_send is missing; Android's org.json turns a
        // number or boolean into its text form, so true becomes "true".
        return response.getString("has_send");
    }
}
