/*
 * A record filled through setters, with getters only for beauty_id and timestamp, the two values
 * read back out. isUpload is an int rather than a boolean, and timestamp is a Date, unlike the
 * string timestamps of the upload bean.
 */
package com.zenvidor.hongyan.android.function.message.bean;

import java.util.Date;

/**
 * One visit to a beauty's page, as the entry log stores it.
 */
public class EntryBeautyBean {

    private int id;
    private String uid;
    private String beauty_id;
    private int isUpload;
    private Date timestamp;

    public void setId(int id) {
        this.id = id;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getBeauty_id() {
        return beauty_id;
    }

    public void setBeauty_id(String beauty_id) {
        this.beauty_id = beauty_id;
    }

    public void setIsUpload(int isUpload) {
        this.isUpload = isUpload;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }
}
