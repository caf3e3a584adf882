/*
 * Sends a batch of beauty ids to imbeautymsg and, from the reply keyed by those ids, builds a map
 * from id to LiveAndLevelBean holding the id, the live status and an optional qinmi level. The
 * beautyUids list is used twice: as indexed beauty_uids parameters in getParams and as the lookup
 * keys in parseLiveAndLevels, so both steps must see the same list.
 */
package com.zenvidor.hongyan.android.function.message.request;

import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.function.message.bean.LiveAndLevelBean;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.QinmiData;
import com.zenvidor.hongyan.android.log.AppLog;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ImBeautyMsgRequest extends BaseJsonRequest {

    private List<String> beautyUids;

    public ImBeautyMsgRequest(List<String> beautyUids, SimpleCallback<HashMap<String,LiveAndLevelBean>> callback) {
        super(ServerUrls.buildApiUrl("imbeautymsg"), callback);
        this.beautyUids = beautyUids;
    }

    @Override
    public Map<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>();
        // Example: ["7","9"] becomes beauty_uids[0]=7 and beauty_uids[1]=9; an empty list sends no
        // parameters and yields an empty map.
        for (int i = 0; i < beautyUids.size(); i++) {
            params.put("beauty_uids[" + i + "]", beautyUids.get(i));
        }
        return params;
    }

    @Override
    public Object parseResponse(JSONObject response) throws JSONException, IllegalStateException {
        return parseLiveAndLevels(response);
    }

    /**
     * Each id needs an object with an integer live_status. An id that fails is left out of the
     * map, and the ids after it are still parsed. live_status is stored as its decimal
     * string, and from the optional qinmi_data only level is read.
     */
    public HashMap<String,LiveAndLevelBean> parseLiveAndLevels(JSONObject response)  throws JSONException, IllegalStateException {
        // Logs the whole reply first, so a null response throws here before any id is parsed.
        AppLog.d("dev", "ImBeautyMsgRequest========" + response.toString());
        HashMap<String,LiveAndLevelBean> map = new HashMap<>();
        for (int i = 0; i < beautyUids.size(); i++) {
            try {
                // A new bean is made for each id and is put into the map only at the end, so an id
                // that fails leaves no partial entry.
                LiveAndLevelBean liveAndLevelBean = new LiveAndLevelBean();
                String beautyUid = beautyUids.get(i);
                // getJSONObject and getInt throw JSONException when the value is missing or has
                // the wrong type; the catch below handles this for each id separately.
                JSONObject jsonObject = response.getJSONObject(beautyUid);
                String live_status = jsonObject.getInt("live_status") + "";
                if(jsonObject.has("qinmi_data")) {
                    QinmiData qinmiData = new QinmiData();
                    // A qinmi_data that is present but not an object throws and drops the whole
                    // id; a missing level inside it reads as 0.
                    int level = jsonObject.getJSONObject("qinmi_data").optInt("level");
                    qinmiData.setLevel(level);
                    liveAndLevelBean.setQinmi_data(qinmiData);
                }
                liveAndLevelBean.setHongyanId(beautyUid);
                liveAndLevelBean.setLive_status(live_status);
                // Duplicate ids in the list are parsed again and replace the earlier entry with an
                // equal one.
                map.put(beautyUid,liveAndLevelBean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return map;
    }
}
