// Stand-in for the RongCloud IM SDK (not served by any registry): in-process, see README.
package io.rong.imkit.model;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

/**
 * A message as a list row shows it: a copy of the message's fields that keeps the message itself.
 */
public class UIMessage extends Message {

    private Message message;
    private boolean isHistoryMessage;

    public static UIMessage obtain(Message message) {
        UIMessage uiMessage = new UIMessage();
        uiMessage.message = message;
        uiMessage.setMessageId(message.getMessageId());
        uiMessage.setConversationType(message.getConversationType());
        uiMessage.setTargetId(message.getTargetId());
        uiMessage.setSenderUserId(message.getSenderUserId());
        uiMessage.setObjectName(message.getObjectName());
        uiMessage.setContent(message.getContent());
        uiMessage.setMessageDirection(message.getMessageDirection());
        uiMessage.setSentStatus(message.getSentStatus());
        uiMessage.setReceivedStatus(message.getReceivedStatus());
        uiMessage.setSentTime(message.getSentTime());
        uiMessage.setReceivedTime(message.getReceivedTime());
        return uiMessage;
    }

    public Message getMessage() {
        return message;
    }

    /** Whether the row came from the stored history rather than arriving while the chat was open. */
    public boolean getIsHistoryMessage() {
        return isHistoryMessage;
    }

    public void setIsHistoryMessage(boolean isHistoryMessage) {
        this.isHistoryMessage = isHistoryMessage;
    }

    /** The sender's info sent along with the message; the stand-in sends none (RongIM.setMessageAttachedUserInfo). */
    public UserInfo getUserInfo() {
        return null;
    }
}
