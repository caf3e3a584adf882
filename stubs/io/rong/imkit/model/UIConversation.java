// Stand-in for the RongCloud IM kit (not served by any registry): in-process, see README.
package io.rong.imkit.model;

import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;

import io.rong.imkit.RongContext;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

/**
 * A conversation as a list row shows it: its latest message, unread count, title and portrait. The
 * title and portrait come from the conversation type's registered provider, the content summary
 * from the message type's registered provider.
 */
public class UIConversation {

    public enum UnreadRemindType {
        REMIND_WITH_COUNTING
    }

    private Conversation.ConversationType conversationType;
    private String targetId;
    private String title;
    private Uri iconUrl;
    private MessageContent messageContent;
    private int latestMessageId;
    private String senderId;
    private Message.SentStatus sentStatus;
    private long time;
    private int unreadCount;
    private boolean top;

    public static UIConversation obtain(Conversation conversation) {
        UIConversation ui = new UIConversation();
        ui.conversationType = conversation.getConversationType();
        ui.targetId = conversation.getTargetId();
        ui.messageContent = conversation.getLatestMessage();
        ui.latestMessageId = conversation.getLatestMessageId();
        ui.senderId = conversation.getSenderUserId();
        ui.sentStatus = conversation.getSentStatus();
        ui.time = conversation.getSentTime();
        ui.unreadCount = conversation.getUnreadMessageCount();
        ui.top = conversation.isTop();
        ui.describe();
        return ui;
    }

    /**
     * The row for a conversation whose latest message this is; a message not yet read counts as
     * one unread.
     */
    public static UIConversation obtain(Message message) {
        UIConversation ui = new UIConversation();
        ui.conversationType = message.getConversationType();
        ui.targetId = message.getTargetId();
        ui.messageContent = message.getContent();
        ui.latestMessageId = message.getMessageId();
        ui.senderId = message.getSenderUserId();
        ui.sentStatus = message.getSentStatus();
        ui.time = message.getSentTime();
        ui.unreadCount = message.getReceivedStatus() != null && !message.getReceivedStatus().isRead() ? 1 : 0;
        ui.describe();
        return ui;
    }

    private void describe() {
        IContainerItemProvider.ConversationProvider provider = RongContext.getInstance()
                .getConversationTemplate(conversationType.getName());
        title = provider == null ? targetId : provider.getTitle(targetId);
        iconUrl = provider == null ? null : provider.getPortraitUri(targetId);
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getConversationTargetId() {
        return targetId;
    }

    public String getUIConversationTitle() {
        return title;
    }

    public Uri getIconUrl() {
        return iconUrl;
    }

    public MessageContent getMessageContent() {
        return messageContent;
    }

    @SuppressWarnings("unchecked")
    public Spannable getConversationContent() {
        IContainerItemProvider.MessageProvider provider = RongContext.getInstance()
                .getMessageTemplate(messageContent.getClass());
        return provider == null ? new SpannableString("") : provider.getContentSummary(messageContent);
    }

    public int getLatestMessageId() {
        return latestMessageId;
    }

    public String getConversationSenderId() {
        return senderId;
    }

    public Message.SentStatus getSentStatus() {
        return sentStatus;
    }

    public long getUIConversationTime() {
        return time;
    }

    public int getUnReadMessageCount() {
        return unreadCount;
    }

    public void setUnReadMessageCount(int count) {
        unreadCount = count;
    }

    public UnreadRemindType getUnReadType() {
        return UnreadRemindType.REMIND_WITH_COUNTING;
    }

    public boolean isTop() {
        return top;
    }

    /**
     * The unsent text kept for the conversation; the stand-in keeps no drafts.
     */
    public String getDraft() {
        return null;
    }
}
