/*
 * Read-only and filled from outside, with getters named like their underscored fields. The level
 * sits one step down in qinmi, which is null when absent; qinmi_num is the amount.
 */
package com.zenvidor.hongyan.android.function.message.bean;

/**
 * The intimacy between the user and a partner, and whether the user follows the partner.
 */
public class CommonQinmiLevelBean {

    private int qinmi_num;
    private Qinmi qinmi;
    private int top;
    private int if_attend;

    public int getQinmi_num() {
        return qinmi_num;
    }

    public Qinmi getQinmi() {
        return qinmi;
    }

    public int getTop() {
        return top;
    }

    public int getIf_attend() {
        return if_attend;
    }

    public static class Qinmi {
        private int level;

        public int getLevel() {
            return level;
        }
    }
}
