package com.zenvidor.hongyan.android.function.detail.request;

import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GETs walletbalance: the signed-in user's coin balance ("gold").
 */
public class BalanceLoader extends BaseJsonRequest<Integer> {

    public BalanceLoader(SimpleCallback<Integer> callback) {
        super(ServerUrls.buildApiUrl("walletbalance"), callback);
    }

    @Override
    public Map<String, String> getParams() {
        return null;
    }

    @Override
    public Integer parseResponse(JSONObject data) throws JSONException, IllegalStateException {
        if (data == null) {
            throw new JSONException("no data");
        }
        return data.getInt("gold");
    }
}
