// Stand-in for the RongCloud IM kit (not served by any registry): in-process, see README.
package io.rong.imkit.mention;

import io.rong.imlib.model.MentionedInfo;

/**
 * The @-mentions typed into the input. The stand-in's input offers no way to mention anyone (a
 * private chat has nobody else to mention), so a send never carries any.
 */
public class RongMentionManager {

    private static final RongMentionManager INSTANCE = new RongMentionManager();

    public static RongMentionManager getInstance() {
        return INSTANCE;
    }

    /** The mentions of the text being sent, or null when there are none. */
    public MentionedInfo onSendButtonClick() {
        return null;
    }
}
