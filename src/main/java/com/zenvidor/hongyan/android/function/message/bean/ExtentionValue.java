/*
 * A static helper plus one nested bean: fromJson parses any info into the class the caller names,
 * and WhoSeeMeValueBean is one such target.
 */
package com.zenvidor.hongyan.android.function.message.bean;

import com.google.gson.Gson;

/**
 * Reads the JSON info that an ExtentionMessage ("HY:extention") carries.
 */
public class ExtentionValue {

    /**
     * Builds a new Gson for each call; a null json gives null.
     */
    public static <T> T fromJson(String json, Class<T> type) {
        return new Gson().fromJson(json, type);
    }

    /**
     * Type 3, "who visited me": how many new visitors there are.
     */
    public static class WhoSeeMeValueBean {
        /**
         * Stays 0 when the info lacks num.
         */
        private int num;

        public int getNum() {
            return num;
        }
    }
}
