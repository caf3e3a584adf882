/*
 * Requests a user's short profile and maps the whole JSON response onto CommonUserShortInfo with
 * Gson. getParams sends uid and beauty_uid from the protected fields, and parseResponse delegates
 * to parseUserInfo. The only constructor is protected and gives BaseJsonRequest a null URL and
 * callback, so instances are created by subclasses or same-package code that set the ids.
 */
package com.zenvidor.hongyan.android.common.request;

import com.zenvidor.hongyan.android.common.IBean;
import com.zenvidor.hongyan.android.function.common.ExtInfo;
import com.zenvidor.hongyan.android.function.mine.bean.UserBean;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.QinmiData;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUserShortInfoRequest extends BaseJsonRequest {
    protected String uid;
    protected String beautyUid;

    @Override
    public Object parseResponse(JSONObject response) throws JSONException, IllegalStateException {
        return parseUserInfo(response);
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // Values go in as they are; an id that was never set is put as a null value under its key.
        params.put("uid", uid);
        params.put("beauty_uid", beautyUid);
        return params;
    }

    public CommonUserShortInfo parseUserInfo(JSONObject response) throws JSONException, IllegalStateException {
        // The root object is mapped, not a nested data object. With no name annotations, JSON keys
        // must match the field names exactly, such as honey_level or is_others_in_myblacklist.
        // Absent keys leave int fields at 0 and object fields null. A new Gson instance is built
        // on each call.
        return new Gson().fromJson(response.toString(), CommonUserShortInfo.class);
    }

    protected CommonUserShortInfoRequest() {
        // Both casts pick a specific super constructor for the null arguments.
        super((String) null, (BaseJsonRequest.ResponseCallback) null);
    }


    /**
     * Non-static inner class filled only through Gson reflection and the setters. Gson maps the
     * nested objects u_ext, car_id, id_card and qinmi_data into their own bean types.
     */
    public class CommonUserShortInfo implements IBean {

        private String uid;
        private String header;
        private int svip;
        private int level;
        private String nickname;
        private int honey_level;
        private int exp;
        private int user_fans_num;
        private int attent_num;
        private int if_attend;
        private ExtInfo u_ext;

        private int is_others_in_myblacklist;//对方是否在“我”的黑名单中

        public ExtInfo getU_ext() {
            return u_ext;
        }

        public void setU_ext(ExtInfo u_ext) {
            this.u_ext = u_ext;
        }

        private UserBean.Auth car_id;
        private UserBean.Auth id_card;
        private QinmiData qinmi_data;


        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getHeader() {
            return header;
        }

        public void setHeader(String header) {
            this.header = header;
        }

        public int getSvip() {
            return svip;
        }

        public void setSvip(int svip) {
            this.svip = svip;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public int getHoney_level() {
            return honey_level;
        }

        public void setHoney_level(int honey_level) {
            this.honey_level = honey_level;
        }

        public int getExp() {
            return exp;
        }

        public void setExp(int exp) {
            this.exp = exp;
        }

        public int getUser_fans_num() {
            return user_fans_num;
        }

        public void setUser_fans_num(int user_fans_num) {
            this.user_fans_num = user_fans_num;
        }

        public int getAttent_num() {
            return attent_num;
        }

        public void setAttent_num(int attent_num) {
            this.attent_num = attent_num;
        }

        public int getIf_attend() {
            return if_attend;
        }

        public void setIf_attend(int if_attend) {
            this.if_attend = if_attend;
        }

        public int getIs_others_in_myblacklist() {
            return is_others_in_myblacklist;
        }

        public void setIs_others_in_myblacklist(int is_others_in_myblacklist) {
            this.is_others_in_myblacklist = is_others_in_myblacklist;
        }

        public UserBean.Auth getCar_id() {
            return car_id;
        }

        public void setCar_id(UserBean.Auth car_id) {
            this.car_id = car_id;
        }

        public UserBean.Auth getId_card() {
            return id_card;
        }

        public void setId_card(UserBean.Auth id_card) {
            this.id_card = id_card;
        }

        public QinmiData getQinmi_data() {
            return qinmi_data;
        }

        public void setQinmi_data(QinmiData qinmi_data) {
            this.qinmi_data = qinmi_data;
        }
    }

}
