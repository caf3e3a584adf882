/*
 * Fetches the stamp purchase configuration from the buyyoupiaoconfig API endpoint and turns the
 * JSON reply into a YouPiaoConfigBean with Gson, which reaches the caller's callback through
 * BaseJsonRequest.
 */
package com.zenvidor.hongyan.android.function.buy.stamp;

import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StampConfigRequest extends BaseJsonRequest {
	public StampConfigRequest(BaseJsonRequest.SimpleCallback<YouPiaoConfigBean> callback) {
		super(ServerUrls.buildApiUrl("buyyoupiaoconfig"), callback);
	}

	@Override
	public Map<String, String> getParams() {
		// Returns null, so this request supplies no parameters of its own.
		return null;
	}

	@Override
	public Object parseResponse(JSONObject response) throws JSONException,
			IllegalStateException {
		return parseConfig(response);
	}

	public YouPiaoConfigBean parseConfig(JSONObject response)
			throws JSONException, IllegalStateException {
		// A null response yields a null bean rather than an exception, so callbacks may receive
		// null.
		if (null != response) {
            return new Gson().fromJson(response.toString(), new TypeToken<YouPiaoConfigBean>(){}.getType());
		}
		return null;
	}
}
