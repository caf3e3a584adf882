/*
 * Calls user_has_send_one_message without parameters; the reply's content is not used, and the
 * result is always a fixed string from resources.
 */
package com.zenvidor.hongyan.android.function.message.request;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.utils.ResUtils;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserHasSentMessageRequest extends BaseJsonRequest {

    public UserHasSentMessageRequest(SimpleCallback<String> callback) {
        super(ServerUrls.buildApiUrl("user_has_send_one_message"), callback);
    }

    @Override
    public Map<String, String> getParams() {
        return null;
    }

    @Override
    public Object parseResponse(JSONObject response) throws JSONException, IllegalStateException {

        return  parseConnectResult(response);
    }


    /**
     * Ignores the response and returns the str_connect_success string resource for any reply,
     * including null.
     */
    public String parseConnectResult(JSONObject response) throws JSONException, IllegalStateException {
        return ResUtils.getString(R.string.str_connect_success);
    }
}
