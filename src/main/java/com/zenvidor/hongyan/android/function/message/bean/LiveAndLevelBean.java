/*
 * Setters only, no getters: built in code for each beauty and passed on in a map through
 * ImUserInfoManager.updateLiveAndLevels. live_status is kept as a string, and qinmi_data may stay
 * null.
 */
package com.zenvidor.hongyan.android.function.message.bean;

import com.zenvidor.hongyan.android.function.recommend.girl.bean.QinmiData;

/**
 * A beauty of the conversation list: whether she is live now and the intimacy with her.
 */
public class LiveAndLevelBean {

    private String hongyanId;
    private String live_status;
    private QinmiData qinmi_data;

    public void setHongyanId(String hongyanId) {
        this.hongyanId = hongyanId;
    }

    public void setLive_status(String live_status) {
        this.live_status = live_status;
    }

    public void setQinmi_data(QinmiData qinmi_data) {
        this.qinmi_data = qinmi_data;
    }
}
