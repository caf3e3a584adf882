/*
 * Holds the gifts on a profile as one entry per gift id with its count. gift_num_sum is kept
 * exactly as the answer sends it and is not added up from the list.
 */
package com.zenvidor.hongyan.android.function.common;

import com.zenvidor.hongyan.android.common.IBean;

import java.io.Serializable;
import java.util.List;

/**
 * The gifts on a profile (those a beauty received, those a user sent), as a profile answer gives them.
 */
public class GiftListV2 implements IBean, Serializable {

    private List<GiftNum> gift_list;
    private int gift_num_sum;

    public List<GiftNum> getGift_list() {
        return gift_list;
    }

    public int getGift_num_sum() {
        return gift_num_sum;
    }

    /**
     * How many of one gift.
     */
    public static class GiftNum implements IBean, Serializable {
        private int gift_id;
        /**
         * num counts copies of gift_id; for example, gift_id 3 with num 5 means five of gift 3.
         */
        private int num;

        public int getGift_id() {
            return gift_id;
        }

        public int getNum() {
            return num;
        }
    }
}
