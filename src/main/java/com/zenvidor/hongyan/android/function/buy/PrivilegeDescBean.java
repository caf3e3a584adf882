/*
 * Holds one privilege as an entry of the VIP offer's svip_instruction list. It is Serializable so
 * it can be passed as a Serializable extra.
 */
package com.zenvidor.hongyan.android.function.buy;

import java.io.Serializable;

/**
 * One privilege of the VIP or stamp offer: an icon, a title and a line of text.
 */
public class PrivilegeDescBean implements Serializable {

    private String icon;
    private String title;
    private String text;

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }
}
