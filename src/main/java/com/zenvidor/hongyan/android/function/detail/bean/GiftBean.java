/*
 * Holds one gift as Gson builds it from the server's JSON, so each field name must match its JSON
 * key. Both the catalogue list and the reply to a sent gift are parsed into this class. The nested
 * types hold the image, the intimacy level and the time a star gift is on offer.
 */
package com.zenvidor.hongyan.android.function.detail.bean;

import com.zenvidor.hongyan.android.common.IBean;

/**
 * A gift as the gift list gives it, and as a sent gift comes back (with the count sent). Also
 * posted on the event bus once a gift has been sent.
 */
public class GiftBean implements IBean {

    private int id;
    private String name;
    private int gold;
    private String honey;
    private int count;
    /**
     * isLianGift is true only when this is exactly 1, so a missing key, which leaves 0, reads
     * false.
     */
    private int is_lian;
    /**
     * Read the same way as is_lian: isBigGift is true only for exactly 1.
     */
    private int is_big;
    private String large_img;
    private Img img;
    /**
     * Null when the JSON has no such object, so callers must check it before reading the level.
     */
    private QinmiUpgradeGift qinmi_upgrade_gift;
    /**
     * Null when the JSON has no such object; start and end come back as 0 when their keys are
     * missing.
     */
    private StarGiftInfo star_gift_info;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getGold() {
        return gold;
    }

    /**
     * The intimacy the gift gives, as text.
     */
    public String getHoney() {
        return honey;
    }

    public int getCount() {
        return count;
    }

    public boolean isLianGift() {
        return is_lian == 1;
    }

    public boolean isBigGift() {
        return is_big == 1;
    }

    public String getLargeGiftImage() {
        return large_img;
    }

    public Img getImg() {
        return img;
    }

    public QinmiUpgradeGift getQinmi_upgrade_gift() {
        return qinmi_upgrade_gift;
    }

    public StarGiftInfo getStar_gift_info() {
        return star_gift_info;
    }

    public static class Img implements IBean {
        private String img2;

        public String getImg2() {
            return img2;
        }
    }

    public static class QinmiUpgradeGift implements IBean {
        private int current_qinmi_level;

        public int getCurrent_qinmi_level() {
            return current_qinmi_level;
        }
    }

    /**
     * The time a star gift is on offer, in seconds.
     */
    public static class StarGiftInfo implements IBean {
        private long start;
        private long end;

        public long getStart() {
            return start;
        }

        public long getEnd() {
            return end;
        }
    }
}
