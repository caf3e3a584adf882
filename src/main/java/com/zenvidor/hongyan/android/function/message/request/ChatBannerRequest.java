/*
 * Calls the chatbanner API without parameters and maps the whole JSON reply onto a
 * MessageListHeaderData with Gson.
 */
package com.zenvidor.hongyan.android.function.message.request;

import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.function.message.bean.MessageListHeaderData;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatBannerRequest extends BaseJsonRequest {

    public ChatBannerRequest(SimpleCallback<MessageListHeaderData> callback) {
        super(ServerUrls.buildApiUrl("chatbanner"), callback);
    }

    @Override
    public Map<String, String> getParams() {
        // No request parameters; null is returned here rather than an empty map.
        return null;
    }

    @Override
    public Object parseResponse(JSONObject response) throws JSONException, IllegalStateException {
        return parseChatBanner(response);
    }

    public MessageListHeaderData parseChatBanner(JSONObject response)  throws JSONException, IllegalStateException {
        // Guarded so that a null response gives null instead of failing on toString below; fields
        // absent from the JSON are left unset by Gson.
        if (response == null) {
            return null;
        }
        Gson gson = new Gson();
        return gson.fromJson(response.toString(),MessageListHeaderData.class);
    }


}
