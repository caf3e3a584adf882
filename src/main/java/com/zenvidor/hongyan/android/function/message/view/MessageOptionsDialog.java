/*
 * Groups the blacklist callback; onBlacklist receives the uid of the person acted on.
 */
package com.zenvidor.hongyan.android.function.message.view;

/**
 * The options on a person (here only the blacklist's listener, which the live room's profile card
 * takes).
 */
public class MessageOptionsDialog {

    public interface OnBlacklistListener {
        void onBlacklist(String uid);
    }
}
