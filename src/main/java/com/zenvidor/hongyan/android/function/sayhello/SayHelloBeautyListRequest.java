/*
 * Requests the say-hello list from the server without parameters. Gson turns the response's list
 * field into entries, and only the first six are kept.
 */
package com.zenvidor.hongyan.android.function.sayhello;

import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SayHelloBeautyListRequest extends BaseJsonRequest {

    public SayHelloBeautyListRequest(BaseJsonRequest.SimpleCallback<List<SayHelloBeautyBean>> callback) {
        super(ServerUrls.buildApiUrl("sayhello_beautys"), callback);
    }

    @Override
    public Object parseResponse(JSONObject responseBody) throws JSONException, IllegalStateException {
        return parseList(responseBody);
    }

    @Override
    public Map<String, String> getParams() {
        return null;
    }

    public List<SayHelloBeautyBean> parseList(JSONObject jsObject) throws JSONException, IllegalStateException {
        List<SayHelloBeautyBean> beauties = null;
        // A null body, or a body without a list key, yields null rather than an empty list, so
        // callers have to handle null.
        if (jsObject != null && jsObject.has("list")) {
            String listJson = jsObject.optString("list");
            beauties = new Gson().fromJson(listJson, new TypeToken<List<SayHelloBeautyBean>>() {
            }.getType());

            // at most six beauties are shown
            if (beauties != null && beauties.size() > 6) {
                // subList returns a view over the parsed list. For example, nine parsed entries
                // come back as entries 0 to 5.
                beauties = beauties.subList(0, 6);
            }
        }

        return beauties;
    }
}
