/*
 * Reads the coin balance from the walletbalance endpoint, whose full address ServerUrls builds, so
 * callers pass only a callback.
 */
package com.zenvidor.hongyan.android.function.mine.request;

import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The caller's coin balance.
 */
public class WalletBalanceRequest extends BaseJsonRequest<Integer> {

    public WalletBalanceRequest(SimpleCallback<Integer> callback) {
        super(ServerUrls.buildApiUrl("walletbalance"), callback);
    }

    @Override
    public Map<String, String> getParams() {
        return null;
    }

    @Override
    public Integer parseResponse(JSONObject data) throws JSONException, IllegalStateException {
        // getInt throws JSONException when gold is absent or not numeric, and parseResponse passes
        // that on to the base request.
        return data.getInt("gold");
    }
}
