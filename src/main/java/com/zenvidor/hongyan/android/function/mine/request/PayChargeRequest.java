/*
 * Loads the top-up packages for the wallet. No parameters are sent, and Gson maps the answer
 * object into PayChargeBeanV2, whose list field holds each PayChargeBean.
 */
package com.zenvidor.hongyan.android.function.mine.request;

import com.google.gson.Gson;
import com.zenvidor.hongyan.android.function.mine.bean.PayChargeBeanV2;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POSTs paycharge: the coin top-up packages.
 */
public class PayChargeRequest extends BaseJsonRequest<PayChargeBeanV2> {

    public PayChargeRequest(String url, SimpleCallback<PayChargeBeanV2> callback) {
        super(url, callback);
    }

    @Override
    public Map<String, String> getParams() {
        return null;
    }

    @Override
    public PayChargeBeanV2 parseResponse(JSONObject data) throws JSONException, IllegalStateException {
        // Missing keys leave the list null and the pay way at 0, so callers should check the list.
        return new Gson().fromJson(data.toString(), PayChargeBeanV2.class);
    }
}
