// Stand-in for the RongCloud IM SDK (not served by any registry): in-process, see README.
package io.rong.imlib.model;

/**
 * Who a text message mentions. The app only passes it from the mention manager to
 * {@code TextMessage.setMentionedInfo}, so it carries nothing in the stand-in.
 */
public class MentionedInfo {
}
