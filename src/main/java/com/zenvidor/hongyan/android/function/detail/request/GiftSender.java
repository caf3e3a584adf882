/*
 * Sends one pending gift to a beauty and maps the reply onto a GiftBean with Gson. The caller
 * builds the request, calls setPendingGift, then sends it; getParams reads every value from the
 * pending gift. The gift count is not sent as a number but looked up in GiftCountAdapter.COUNTS by
 * index.
 */
package com.zenvidor.hongyan.android.function.detail.request;

import com.google.gson.Gson;
import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.function.detail.bean.GiftBean;
import com.zenvidor.hongyan.android.function.gift.GiftCountAdapter;
import com.zenvidor.hongyan.android.function.gift.SendGiftActivity;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GETs givegift: gives the pending gift (its count from GiftCountAdapter.COUNTS) to the girl, for
 * coins. The answer is the gift as sent, with the count.
 */
public class GiftSender extends BaseJsonRequest<GiftBean> {

    /**
     * Must be set before getParams runs; while it is null, getParams throws.
     */
    private SendGiftActivity.PendingGift pendingGift;

    public GiftSender(SimpleCallback<GiftBean> callback) {
        super(ServerUrls.buildApiUrl("givegift"), callback);
    }

    public void setPendingGift(SendGiftActivity.PendingGift pendingGift) {
        this.pendingGift = pendingGift;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("beauty_uid", pendingGift.girlId);
        params.put("gift_id", String.valueOf(pendingGift.gift.getId()));
        // The index chooses the amount: countIndex 2 sends COUNTS[2], and an index outside the
        // array throws.
        params.put("num", String.valueOf(GiftCountAdapter.COUNTS[pendingGift.countIndex]));
        // The pending gift's count goes out as combo, next to num from the table.
        params.put("combo", String.valueOf(pendingGift.count));
        params.put("scene", String.valueOf(pendingGift.scene));
        params.put("relate_id", String.valueOf(pendingGift.relateId));
        return params;
    }

    @Override
    public GiftBean parseResponse(JSONObject data) throws JSONException, IllegalStateException {
        // The reply is parsed into a new GiftBean, which holds the count sent.
        return new Gson().fromJson(data.toString(), GiftBean.class);
    }
}
