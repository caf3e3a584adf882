/*
 * Asks common_seeproperty for the level and qinmi properties of a batch of users, then builds a
 * map from user id to ImBeautyLevel out of the reply's qinmi_data object. The same userIds list
 * supplies both the indexed request parameters and the lookup keys used during parsing, so it must
 * stay unchanged between sending and parsing.
 */
package com.zenvidor.hongyan.android.function.message.request;

import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.function.message.bean.ImBeautyLevel;
import com.zenvidor.hongyan.android.log.AppLog;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonSeePropertyRequest extends BaseJsonRequest {

    private List<String> userIds;

    public CommonSeePropertyRequest(List<String> userIds, SimpleCallback<HashMap<String,ImBeautyLevel>> callback) {
        super(ServerUrls.buildApiUrl("common_seeproperty"), callback);
        this.userIds = userIds;
    }

    @Override
    public Map<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>();
        // Encodes the list as indexed keys: ids a and b become uids[0]=a and uids[1]=b; an empty
        // list sends only the two want entries.
        for (int i = 0; i < userIds.size(); i++) {
            params.put("uids[" + i + "]", userIds.get(i));
        }
        // Two fixed want entries, level and qinmi, are added after the ids on every request.
        params.put("want[0]", "level");
        params.put("want[1]", "qinmi");

        return params;
    }

    @Override
    public Object parseResponse(JSONObject response) throws JSONException, IllegalStateException {
        return parseBeautyLevels(response);
    }

    public HashMap<String,ImBeautyLevel> parseBeautyLevels(JSONObject response)  throws JSONException, IllegalStateException {
        AppLog.d("dev", "ImBeautyCommenSeepropertyRequest=====" + response.toString());

        // optJSONObject gives null when qinmi_data is missing or is not an object, which produces
        // an empty map instead of an exception.
        JSONObject qinmiData = response.optJSONObject("qinmi_data");
        HashMap<String,ImBeautyLevel> map = new HashMap<>();

        for (int i = 0; i < userIds.size(); i++) {
            String userId = userIds.get(i);
            if(qinmiData != null) {
                // Users absent from qinmi_data are skipped, so the map can hold fewer entries than
                // userIds; num stays as text, and a missing num or level reads as an empty string
                // or 0.
                JSONObject jsonObject = qinmiData.optJSONObject(userId);
                if(null != jsonObject) {
                    ImBeautyLevel imBeautyLevel = new ImBeautyLevel();
                    String num = jsonObject.optString("num");
                    int level = jsonObject.optInt("level");
                    imBeautyLevel.setUserId(userId);
                    imBeautyLevel.setNum(num);
                    imBeautyLevel.setLevel(level);
                    map.put(userId,imBeautyLevel);
                }
            }
        }
        return map;
    }

}
