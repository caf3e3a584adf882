/*
 * Holds the VIP offer answer as a tree of plain beans: the plans, the pay ways, a discount, the
 * privilege list and texts, the caller's own state and the adverts. Field names match the answer's
 * keys, so renaming one leaves it unset. The nested classes are static so each can be built on its
 * own without an outer VIPConfigBean.
 */
package com.zenvidor.hongyan.android.function.buy;

import com.zenvidor.hongyan.android.common.bean.Discount;

import java.util.List;

/**
 * The VIP offer (buy_svip_configV2 and buy_svip_config_pageV2): the plans, the pay ways, the
 * privileges and texts, and the caller's own VIP state.
 */
public class VIPConfigBean {

    /**
     * Each entry is one plan, in the order the answer lists them.
     */
    private List<VipConfig> svip_config;
    private int default_selected_index;
    /** A position in pay_way. */
    private int default_selected_pay_way;
    private int[] pay_way;
    private Discount zhekou;
    private String banner;
    private List<PrivilegeDescBean> svip_instruction;
    /**
     * Each element of text1 is itself an array of strings, because the answer nests arrays inside
     * an array.
     */
    private List<String[]> text1;
    private String text2;
    private UserInfo user_info;
    private List<Advert> advert;

    public List<VipConfig> getSvip_config() {
        return svip_config;
    }

    public int getDefault_selected_index() {
        return default_selected_index;
    }

    public int getDefault_selected_pay_way() {
        return default_selected_pay_way;
    }

    /**
     * Returns the array itself, not a copy, so a caller that changes it changes the bean.
     */
    public int[] getPay_way() {
        return pay_way;
    }

    public Discount getZhekou() {
        return zhekou;
    }

    public String getBanner() {
        return banner;
    }

    public List<PrivilegeDescBean> getSvip_instruction() {
        return svip_instruction;
    }

    public List<String[]> getText1() {
        return text1;
    }

    public String getText2() {
        return text2;
    }

    public UserInfo getUser_info() {
        return user_info;
    }

    public List<Advert> getAdvert() {
        return advert;
    }

    /** One plan: index is what a purchase sends, gold its price in coins. */
    public static class VipConfig {
        /**
         * index is a field of the plan, separate from the plan's position in svip_config.
         */
        private int index;
        private int month;
        private int money;
        private int gold;
        /**
         * The price comes twice: money as an int and money_yuan as a string.
         */
        private String money_yuan;
        private String songhuafei;
        private String day_price;
        private String icon;
        /**
         * Stays null unless the answer carries a youhuilv object for this plan, so read it only
         * after a null check.
         */
        private Youhuilv youhuilv;

        public int getIndex() {
            return index;
        }

        public int getMonth() {
            return month;
        }

        public int getMoney() {
            return money;
        }

        public int getGold() {
            return gold;
        }

        public String getMoney_yuan() {
            return money_yuan;
        }

        public String getSonghuafei() {
            return songhuafei;
        }

        public String getDay_price() {
            return day_price;
        }

        public String getIcon() {
            return icon;
        }

        public Youhuilv getYouhuilv() {
            return youhuilv;
        }
    }

    /** A plan's discount label and its colour ("#RRGGBB"). */
    public static class Youhuilv {
        private String text;
        private String color;

        public String getText() {
            return text;
        }

        public String getColor() {
            return color;
        }
    }

    /** The caller: expire_time is empty for a user who is not VIP. */
    public static class UserInfo {
        private String expire_time;
        private String header;

        public String getExpire_time() {
            return expire_time;
        }

        public String getHeader() {
            return header;
        }
    }

    /**
     * One advert, known only by its src.
     */
    public static class Advert {
        private String src;

        public String getSrc() {
            return src;
        }
    }
}
