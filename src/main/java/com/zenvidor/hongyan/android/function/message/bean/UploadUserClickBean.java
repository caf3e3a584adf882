/*
 * Built through setters and sent as one batch: a batch timestamp, the entered beauty ids and a
 * list of UserClick counter rows. UserClick has a getter and a setter for every field, so a stored
 * row can be read, changed and written back. Timestamps here are strings, unlike the Date in
 * EntryBeautyBean.
 */
package com.zenvidor.hongyan.android.function.message.bean;

import java.util.List;

/**
 * The click statistics upload: the batch time, the beauties entered and the click counters.
 */
public class UploadUserClickBean {

    private String timestamp;
    /**
     * The caller's list is kept itself, not copied, so changing it later changes the batch.
     */
    private List<String> entered;
    private List<UserClick> click;

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setEntered(List<String> entered) {
        this.entered = entered;
    }

    public void setClick(List<UserClick> click) {
        this.click = click;
    }

    /**
     * One counter row for a uid and a beauty_uid, with its own id and its own string timestamp
     * apart from the batch's.
     */
    public static class UserClick {
        private int id;
        private String uid;
        private String beauty_uid;
        /**
         * Counters start at 0 on a new row; counting one more means a get, an add and a set.
         */
        private int click1;
        private int click2;
        private int click3;
        /**
         * Kept as ints, like the click counters.
         */
        private int buyVip;
        private int buyYoupiao;
        private String timestamp;
        /**
         * Also int counters, raised the same way as click1 to click3.
         */
        private int click_novip;
        private int click_noyoupiao;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getBeauty_uid() {
            return beauty_uid;
        }

        public void setBeauty_uid(String beauty_uid) {
            this.beauty_uid = beauty_uid;
        }

        public int getClick1() {
            return click1;
        }

        public void setClick1(int click1) {
            this.click1 = click1;
        }

        public int getClick2() {
            return click2;
        }

        public void setClick2(int click2) {
            this.click2 = click2;
        }

        public int getClick3() {
            return click3;
        }

        public void setClick3(int click3) {
            this.click3 = click3;
        }

        public int getBuyVip() {
            return buyVip;
        }

        public void setBuyVip(int buyVip) {
            this.buyVip = buyVip;
        }

        public int getBuyYoupiao() {
            return buyYoupiao;
        }

        public void setBuyYoupiao(int buyYoupiao) {
            this.buyYoupiao = buyYoupiao;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public int getClick_novip() {
            return click_novip;
        }

        public void setClick_novip(int click_novip) {
            this.click_novip = click_novip;
        }

        public int getClick_noyoupiao() {
            return click_noyoupiao;
        }

        public void setClick_noyoupiao(int click_noyoupiao) {
            this.click_noyoupiao = click_noyoupiao;
        }
    }
}
