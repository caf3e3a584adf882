/*
 * Request for the launch cover. It posts the id of the cover already cached to the "app/cover" API
 * and turns the whole JSON reply into a Cover with Gson. LaunchPageActivity stores the returned
 * image src and id for the next launch.
 */
package com.zenvidor.hongyan.android.activity;

import com.zenvidor.hongyan.android.common.IBean;
import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.function.message.bean.ChatBanner;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LauncherPageCoverRequest extends BaseJsonRequest {

    private String coverId;

    public LauncherPageCoverRequest(String id, SimpleCallback callback) {
        super(ServerUrls.buildApiUrl("app/cover"), callback);
        coverId = id;
    }

    @Override
    public Map<String, String> getParams() {
        // A single parameter, "id", holding the value given to the constructor.
        Map<String, String> parameters = new HashMap<>();
        parameters.put("id", coverId);
        return parameters;
    }

    @Override
    public Object parseResponse(JSONObject jsonResponse) throws JSONException, IllegalStateException {
        return parseCover(jsonResponse);
    }

    public Cover parseCover(JSONObject jsonResponse) throws JSONException, IllegalStateException {
        // Gson maps the JSON keys "img" and "chat_banner" onto the fields of Cover by name. A
        // missing key leaves its field null, which callers must check.
        return new Gson().fromJson(jsonResponse.toString(), Cover.class);
    }

    public class Cover implements IBean {
        Img img;
        ChatBanner chat_banner;

        public Img getImg() {
            return img;
        }

        public void setImg(Img img) {
            this.img = img;
        }

        public ChatBanner getChat_banner() {
            return chat_banner;
        }

        public void setChat_banner(ChatBanner chat_banner) {
            this.chat_banner = chat_banner;
        }
    }

    class Img implements IBean {
        /**
         * "src" is the image URL the splash loads, and "id" is sent back on the next cover
         * request.
         */
        String src;
        String id;

        public String getSrc() {
            return src;
        }

        public void setSrc(String src) {
            this.src = src;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}
