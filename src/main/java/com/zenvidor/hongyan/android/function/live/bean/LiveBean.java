/*
 * Read by Gson from live_list entries by field name, and Serializable so it can be carried whole;
 * LiveAdapter hands it to LivePlayActivity.startWithBean on a tap. Its setters let a holder update
 * a live it already keeps instead of fetching it again.
 */
package com.zenvidor.hongyan.android.function.live.bean;

import com.zenvidor.hongyan.android.common.IBean;
import com.zenvidor.hongyan.android.function.common.ExtInfo;

import java.io.Serializable;

/**
 * A live show of a beauty: live while end is 0 (its stream rtmp_url), else a replay of its
 * recording (recordurl). diff is how long a live has run, duration how long a replay lasts, in
 * seconds.
 */
public class LiveBean implements IBean, Serializable {

    private int id;
    private String beauty_uid;
    private String nickname;
    private String header;
    private ExtInfo u_ext;
    private String img;
    private String topic;
    private String rtmp_url;
    private String recordurl;
    /**
     * Any value other than 0 makes isLive false, not only 1.
     */
    private int end;
    private int person_num;
    private int diff;
    private int duration;

    public int getId() {
        return id;
    }

    public String getBeauty_uid() {
        return beauty_uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeader() {
        return header;
    }

    public ExtInfo getU_ext() {
        return u_ext;
    }

    public String getImg() {
        return img;
    }

    public String getTopic() {
        return topic;
    }

    public String getRtmpUrl() {
        return rtmp_url;
    }

    public String getRecordurl() {
        return recordurl;
    }

    public boolean isLive() {
        return end == 0;
    }

    /**
     * isLive reads end afresh on each call, so setting end to a non-zero value turns the live into
     * a replay for every later check.
     */
    public void setEnd(int end) {
        this.end = end;
    }

    public int getPerson_num() {
        return person_num;
    }

    public void setPerson_num(int person_num) {
        this.person_num = person_num;
    }

    public void setDiff(int diff) {
        this.diff = diff;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
