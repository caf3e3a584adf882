/*
 * Four lists read side by side, where the same index in each describes one level. With
 * qinmi_upgrade_need [0, 100, 300], an intimacy of 150 lies in the second level, since it has
 * passed 100 but not 300.
 */
package com.zenvidor.hongyan.android.function.message.bean;

import java.util.ArrayList;

/**
 * The intimacy levels: for each level, the intimacy where it starts (qinmi_upgrade_need), its
 * width (qinmi_num), the reply rounds it stands for (huihe) and the weight of a reply round on the
 * way to it (factor).
 */
public class QinmiduConfig {

    private Config config;

    public Config getConfig() {
        return config;
    }

    public static class Config {
        /**
         * Integer and Float elements unbox in arithmetic, so a null element throws there.
         */
        private ArrayList<Integer> huihe;
        private ArrayList<Integer> qinmi_num;
        private ArrayList<Integer> qinmi_upgrade_need;
        private ArrayList<Float> factor;

        public ArrayList<Integer> getHuihe() {
            return huihe;
        }

        public ArrayList<Integer> getQinmi_num() {
            return qinmi_num;
        }

        public ArrayList<Integer> getQinmi_upgrade_need() {
            return qinmi_upgrade_need;
        }

        public ArrayList<Float> getFactor() {
            return factor;
        }
    }
}
