/*
 * Sends the text the user typed as one parameter and passes the reply on unparsed.
 */
package com.zenvidor.hongyan.android.function.detail.request;

import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends the user's feedback text (feedback, param content).
 */
public class FeedbackRequest extends BaseJsonRequest<Object> {

    private final String content;

    public FeedbackRequest(String content, SimpleCallback<Object> callback) {
        super(ServerUrls.buildApiUrl("feedback"), callback);
        // Kept final: the text is fixed when the request is built.
        this.content = content;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("content", content);
        return params;
    }

    @Override
    public Object parseResponse(JSONObject data) {
        // The JSON reply is handed back as a plain Object, and callers cast it if they need it.
        return data;
    }
}
