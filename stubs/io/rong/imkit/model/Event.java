// Stand-in for the RongCloud IM SDK (not served by any registry): in-process, see README.
package io.rong.imkit.model;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.List;

/**
 * The IM events posted on the bus (RongContext.getInstance().getEventBus()), on the main looper.
 */
public class Event {

    /**
     * A message from another user reached this client.
     */
    public static class OnReceiveMessageEvent {
        private final Message message;
        private final int left;

        public OnReceiveMessageEvent(Message message, int left) {
            this.message = message;
            this.left = left;
        }

        public Message getMessage() {
            return message;
        }

        public int getLeft() {
            return left;
        }
    }

    /**
     * A message sent through RongIM failed (its status is FAILED).
     */
    public static class OnMessageSendErrorEvent {
        private final Message message;

        public OnMessageSendErrorEvent(Message message) {
            this.message = message;
        }

        public Message getMessage() {
            return message;
        }
    }

    /**
     * These messages were deleted.
     */
    public static class MessageDeleteEvent {
        private final List<Integer> messageIds;

        public MessageDeleteEvent(List<Integer> messageIds) {
            this.messageIds = messageIds;
        }

        public List<Integer> getMessageIds() {
            return messageIds;
        }
    }

    /**
     * Every message of this conversation was deleted.
     */
    public static class MessagesClearEvent {
        private final Conversation.ConversationType type;
        private final String targetId;

        public MessagesClearEvent(Conversation.ConversationType type, String targetId) {
            this.type = type;
            this.targetId = targetId;
        }

        public Conversation.ConversationType getType() {
            return type;
        }

        public String getTargetId() {
            return targetId;
        }
    }
}
