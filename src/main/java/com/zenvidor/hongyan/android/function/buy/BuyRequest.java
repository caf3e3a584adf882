/*
 * Builds the purchase call to the "buy" API endpoint. The constructor stores the buy type, pay
 * way, item index and scene. getParams sends them as string form fields. The parsed result is the
 * response JSON object itself, which is handed unchanged to the caller's callback.
 */
package com.zenvidor.hongyan.android.function.buy;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;

public class BuyRequest extends BaseJsonRequest {

	private int buyType;
	private int payWay;
	private int buyItem;
	private int scene;

	public BuyRequest(int buyType, int payWay, int buyItem, int scene, SimpleCallback<JSONObject> callback) {
		super(ServerUrls.buildApiUrl("buy"), callback);
		this.buyType = buyType;
		this.payWay = payWay;
		this.buyItem = buyItem;
		this.scene = scene;
	}

	@Override
	public Map<String, String> getParams() {
		Map<String, String> params = new HashMap<>();
		params.put("buy_type", String.valueOf(buyType));
		params.put("pay_way", String.valueOf(payWay));
		params.put("buy_item", String.valueOf(buyItem));
		// buyvip_v is always sent as the constant "1", whatever the constructor arguments.
		params.put("buyvip_v", "1");
		params.put("scene", String.valueOf(scene));
		return params;
	}

	@Override
	public Object parseResponse(JSONObject data)
			throws JSONException, IllegalStateException {
		return parseData(data);
	}

	/**
	 * Passes the object through as is; a null response stays null.
	 */
	public JSONObject parseData(JSONObject data) throws JSONException, IllegalStateException {
		if (data == null) {
			return null;
		}
		return data;
	}

}
