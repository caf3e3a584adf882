/*
 * Getters only, with no setters or constructor, so the fields come only from a deserializer
 * writing them; list stays null when the data omits it, so check it before iterating.
 */
package com.zenvidor.hongyan.android.function.message.bean;

import java.util.List;

/**
 * A star beauty's gift rank: her place among the star beauties (0 when she is not in the list)
 * and the users closest to her, most first.
 */
public class BeautyStarGiftRankBean {

    private int rank;
    private List<Giver> list;

    public int getRank() {
        return rank;
    }

    public List<Giver> getList() {
        return list;
    }

    public static class Giver {
        private String nickname;
        private int num;

        public String getNickname() {
            return nickname;
        }

        public int getNum() {
            return num;
        }
    }
}
