/*
 * Sends no parameters of its own and returns only the url string from the answer object.
 */
package com.zenvidor.hongyan.android.function.pay.web;

import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Places an order paid on a web page, and gives that page's address.
 */
public class WebPayRequest extends BaseJsonRequest<String> {

    public WebPayRequest(String url, SimpleCallback<String> callback) {
        super(url, callback);
    }

    @Override
    public Map<String, String> getParams() {
        return null;
    }

    @Override
    public String parseResponse(JSONObject data) throws JSONException, IllegalStateException {
        // getString throws JSONException when url is missing, so this parser never hands the
        // callback null.
        return data.getString("url");
    }
}
