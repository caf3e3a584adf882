/*
 * Holds one say-hello entry as Gson parses it from the server list: a numeric user id, and a
 * header value that serves as the picture source.
 */
package com.zenvidor.hongyan.android.function.sayhello;

import com.zenvidor.hongyan.android.common.IBean;

public class SayHelloBeautyBean implements IBean {
    private int beauty_uid;
    private String header;

    public int getBeauty_uid() {
        return beauty_uid;
    }

    public void setBeauty_uid(int beauty_uid) {
        this.beauty_uid = beauty_uid;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }
}
