/*
 * Holds one album item, filled through setters rather than parsed, so any field not set stays 0 or
 * null.
 */
package com.zenvidor.hongyan.android.function.detail.bean;

/**
 * One album item: a picture, or a video when the type is 1; the url is the full item, the list
 * url its thumbnail.
 */
public class HeadVideoUrlBean {

    private int mType;
    /**
     * Has only a setter; no shown code reads it back.
     */
    private int mId;
    private String mUrl;
    private String mList;

    public int getmType() {
        return mType;
    }

    /**
     * Only 1 is named as a video; any other value is taken as a picture.
     */
    public void setmType(int type) {
        this.mType = type;
    }

    public void setmId(int id) {
        this.mId = id;
    }

    public String getmUrl() {
        return mUrl;
    }

    public void setmUrl(String url) {
        this.mUrl = url;
    }

    public String getmList() {
        return mList;
    }

    public void setmList(String list) {
        this.mList = list;
    }
}
