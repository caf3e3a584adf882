/*
 * Read-only; the level sits one step down, so check getQinmi_upgrade_gift() for null before
 * reading it; a missing level reads as 0.
 */
package com.zenvidor.hongyan.android.function.message.bean;

/**
 * The intimacy level a gift has raised the pair to.
 */
public class GiftUpgradeBean {

    private QinmiUpgradeGift qinmi_upgrade_gift;

    public QinmiUpgradeGift getQinmi_upgrade_gift() {
        return qinmi_upgrade_gift;
    }

    public static class QinmiUpgradeGift {
        private int current_qinmi_level;

        public int getCurrent_qinmi_level() {
            return current_qinmi_level;
        }
    }
}
