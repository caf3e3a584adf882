/*
 * Read-only; the mute values are kept as strings, so compare them with "0" as text or parse them
 * before using them as seconds, and check shutup_data for null first.
 */
package com.zenvidor.hongyan.android.function.message.bean;

/**
 * Whether the user or the partner is muted: "0", or the second the mute ends.
 */
public class CommonTalkLimitsBean {

    private ShutupData shutup_data;

    public ShutupData getShutup_data() {
        return shutup_data;
    }

    public static class ShutupData {
        private String self_shutup;
        private String other_shutup;

        public String getSelf_shutup() {
            return self_shutup;
        }

        public String getOther_shutup() {
            return other_shutup;
        }
    }
}
