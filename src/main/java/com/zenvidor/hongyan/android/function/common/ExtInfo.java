/*
 * Carries the frame values for a user's avatar, as nested objects of the answer. ProfileDialog
 * passes beauty_star_beauty_biankuang to HeaderView.setBorder for a live host. All three classes
 * are Serializable so the whole tree can travel as one extra.
 */
package com.zenvidor.hongyan.android.function.common;

import java.io.Serializable;

/**
 * A user's extra display info: the avatar frames earned as a star beauty or as her top fan.
 */
public class ExtInfo implements Serializable {

    private Biankuang biankuang;
    private Weideng weideng;

    public Biankuang getBiankuang() {
        return biankuang;
    }

    public Weideng getWeideng() {
        return weideng;
    }

    public static class Biankuang implements Serializable {
        /**
         * These are ints, so a value the answer leaves out reads as 0.
         */
        private int beauty_star_beauty_biankuang;
        private int user_star_beauty_biankuang;

        public int getBeauty_star_beauty_biankuang() {
            return beauty_star_beauty_biankuang;
        }

        public int getUser_star_beauty_biankuang() {
            return user_star_beauty_biankuang;
        }
    }

    public static class Weideng implements Serializable {
        private int user_star_beauty_weideng;

        public int getUser_star_beauty_weideng() {
            return user_star_beauty_weideng;
        }
    }
}
