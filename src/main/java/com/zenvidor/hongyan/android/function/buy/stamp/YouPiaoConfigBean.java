/*
 * Holds the YouPiao page configuration that MyStampFragment reads through plain getters and
 * setters. The outer bean carries the purchasable items, the offered pay ways and the default pay
 * way, the default item index, privilege descriptions, the banner, text fields and a Discount.
 * Each nested YouPiaoItem holds one option's icon, index, amounts and text. Both classes are
 * Serializable, so instances can be put in an Intent or Bundle.
 */
package com.zenvidor.hongyan.android.function.buy.stamp;

import com.zenvidor.hongyan.android.common.IBean;
import com.zenvidor.hongyan.android.common.bean.Discount;
import com.zenvidor.hongyan.android.function.buy.PrivilegeDescBean;

import java.io.Serializable;
import java.util.List;

public class YouPiaoConfigBean implements IBean, Serializable {

    /**
     * Optional image URL; the fragment skips loading when it is empty or null.
     */
    private String banner;
    /**
     * Grid positions and default_selected_index are used as indexes into this list.
     */
    private List<YouPiaoItem> item;
    /**
     * Passed unchanged, together with default_selected_pay_way, to the purchase intent.
     */
    private int[] pay_way;
    /**
     * Used only when item holds more than one entry; a single item is selected at index 0
     * regardless.
     */
    private int default_selected_index;
    private int default_selected_pay_way;
    /**
     * Feeds the PrivilegeAdapter behind the fragment's privilege grid.
     */
    private List<PrivilegeDescBean> svip_instruction;
    private String[] text1;
    private String[] text2;
    private String text4;
    /**
     * Public as well as exposed through getZhekou; the fragment passes it to the purchase intent.
     */
    public Discount zhekou;

    public List<YouPiaoItem> getItem() {
        return item;
    }

    public String getText4() {
        return text4;
    }

    public void setText4(String text4) {
        this.text4 = text4;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public Discount getZhekou() {
        return zhekou;
    }

    public void setZhekou(Discount zhekou) {
        this.zhekou = zhekou;
    }

    public void setItem(List<YouPiaoItem> item) {
        this.item = item;
    }

    public int[] getPay_way() {
        return pay_way;
    }

    public void setPay_way(int[] pay_way) {
        this.pay_way = pay_way;
    }

    public int getDefault_selected_index() {
        return default_selected_index;
    }

    public void setDefault_selected_index(int default_selected_index) {
        this.default_selected_index = default_selected_index;
    }

    public int getDefault_selected_pay_way() {
        return default_selected_pay_way;
    }

    public void setDefault_selected_pay_way(int default_selected_pay_way) {
        this.default_selected_pay_way = default_selected_pay_way;
    }

    public List<PrivilegeDescBean> getSvip_instruction() {
        return svip_instruction;
    }

    public void setSvip_instruction(List<PrivilegeDescBean> svip_instruction) {
        this.svip_instruction = svip_instruction;
    }

    public String[] getText1() {
        return text1;
    }

    public void setText1(String[] text1) {
        this.text1 = text1;
    }

    public String[] getText2() {
        return text2;
    }

    public void setText2(String[] text2) {
        this.text2 = text2;
    }


    public static class YouPiaoItem implements IBean, Serializable {
        private String icon;
        /**
         * Separate from the item's place in the list. The fragment selects items by list position,
         * not by this value.
         */
        private int index;
        private int youpiao;
        private int money;
        private int huafei;
        private String text1;

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public int getYoupiao() {
            return youpiao;
        }

        public void setYoupiao(int youpiao) {
            this.youpiao = youpiao;
        }

        public int getMoney() {
            return money;
        }

        public void setMoney(int money) {
            this.money = money;
        }

        public int getHuafei() {
            return huafei;
        }

        public void setHuafei(int huafei) {
            this.huafei = huafei;
        }


        public String getText1() {
            return text1;
        }

        public void setText1(String text1) {
            this.text1 = text1;
        }


    }
}
