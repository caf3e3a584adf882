// Stand-in for the RongCloud IM SDK (not served by any registry): in-process, see README.
package io.rong.imlib.model;

import java.util.Locale;

/**
 * One entry of the conversation list, as the hub reports it: the type and target, its latest
 * message, the number of unread messages and whether it is pinned to the top.
 */
public class Conversation {

    public enum ConversationType {
        PRIVATE, GROUP, CHATROOM, CUSTOMER_SERVICE, SYSTEM, APP_PUBLIC_SERVICE, PUBLIC_SERVICE;

        /**
         * The lower-case name, e.g. "private", used in conversation URIs.
         */
        public String getName() {
            return name().toLowerCase(Locale.US);
        }
    }

    private final ConversationType conversationType;
    private final String targetId;
    private final Message latestMessage;
    private final int unreadMessageCount;
    private final boolean top;

    public Conversation(ConversationType conversationType, String targetId, Message latestMessage,
                        int unreadMessageCount, boolean top) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.latestMessage = latestMessage;
        this.unreadMessageCount = unreadMessageCount;
        this.top = top;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public boolean isTop() {
        return top;
    }

    /**
     * Every latest-message getter reads through latestMessage, so a conversation built with a null
     * message throws NullPointerException here, where the SDK's Conversation keeps these values as
     * its own fields.
     */
    public MessageContent getLatestMessage() {
        return latestMessage.getContent();
    }

    public int getLatestMessageId() {
        return latestMessage.getMessageId();
    }

    public String getObjectName() {
        return latestMessage.getObjectName();
    }

    public String getSenderUserId() {
        return latestMessage.getSenderUserId();
    }

    public Message.SentStatus getSentStatus() {
        return latestMessage.getSentStatus();
    }

    public long getSentTime() {
        return latestMessage.getSentTime();
    }

    public long getReceivedTime() {
        return latestMessage.getReceivedTime();
    }
}
