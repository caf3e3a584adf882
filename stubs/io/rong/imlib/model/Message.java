// Stand-in for the RongCloud IM SDK (not served by any registry): in-process, see README.
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.InvocationTargetException;

/**
 * One message of a conversation. {@link #obtain} gives a message to send; the hub fills in the
 * id, sender, object name, direction, status and times when it stores, sends or delivers it.
 * Parcelable: the content travels as its class name and encoded bytes and is decoded through the
 * class's byte[] constructor.
 */
public class Message implements Parcelable {

    public enum MessageDirection {
        SEND, RECEIVE
    }

    public enum SentStatus {
        SENDING, FAILED, SENT, READ
    }

    /**
     * Whether this user has read a received message.
     */
    public static class ReceivedStatus {
        private boolean read;

        /**
         * The read state is given as a boolean here, where the SDK's ReceivedStatus is built from
         * an int flag.
         */
        public ReceivedStatus(boolean read) {
            this.read = read;
        }

        public boolean isRead() {
            return read;
        }

        public void setRead() {
            read = true;
        }
    }

    private int messageId;
    private Conversation.ConversationType conversationType;
    private String targetId;
    private String senderUserId;
    private String objectName;
    private MessageContent content;
    private MessageDirection messageDirection;
    private SentStatus sentStatus;
    private ReceivedStatus receivedStatus = new ReceivedStatus(true);
    private long sentTime;
    private long receivedTime;

    public Message() {
    }

    public static Message obtain(String targetId, Conversation.ConversationType type, MessageContent content) {
        Message message = new Message();
        message.targetId = targetId;
        message.conversationType = type;
        message.content = content;
        return message;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public void setConversationType(Conversation.ConversationType conversationType) {
        this.conversationType = conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }

    /**
     * The content's object name, set when the hub stores, sends or delivers the message; null
     * before that.
     */
    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public MessageContent getContent() {
        return content;
    }

    public void setContent(MessageContent content) {
        this.content = content;
    }

    public MessageDirection getMessageDirection() {
        return messageDirection;
    }

    public void setMessageDirection(MessageDirection messageDirection) {
        this.messageDirection = messageDirection;
    }

    public SentStatus getSentStatus() {
        return sentStatus;
    }

    public void setSentStatus(SentStatus sentStatus) {
        this.sentStatus = sentStatus;
    }

    public ReceivedStatus getReceivedStatus() {
        return receivedStatus;
    }

    public void setReceivedStatus(ReceivedStatus receivedStatus) {
        this.receivedStatus = receivedStatus;
    }

    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    public long getReceivedTime() {
        return receivedTime;
    }

    public void setReceivedTime(long receivedTime) {
        this.receivedTime = receivedTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(messageId);
        dest.writeString(conversationType == null ? null : conversationType.name());
        dest.writeString(targetId);
        dest.writeString(senderUserId);
        dest.writeString(objectName);
        dest.writeString(messageDirection == null ? null : messageDirection.name());
        dest.writeString(sentStatus == null ? null : sentStatus.name());
        dest.writeInt(receivedStatus.isRead() ? 1 : 0);
        dest.writeLong(sentTime);
        dest.writeLong(receivedTime);
        // In the SDK the content is itself Parcelable, but here a content class reaches the other
        // side only through encode and its byte[] constructor, so anything encode leaves out (such
        // as a TextMessage's mention) is lost in the Parcel.
        dest.writeString(content == null ? null : content.getClass().getName());
        if (content != null) {
            dest.writeByteArray(content.encode());
        }
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            Message message = new Message();
            message.messageId = in.readInt();
            String type = in.readString();
            message.conversationType = type == null ? null : Conversation.ConversationType.valueOf(type);
            message.targetId = in.readString();
            message.senderUserId = in.readString();
            message.objectName = in.readString();
            String direction = in.readString();
            message.messageDirection = direction == null ? null : MessageDirection.valueOf(direction);
            String status = in.readString();
            message.sentStatus = status == null ? null : SentStatus.valueOf(status);
            message.receivedStatus = new ReceivedStatus(in.readInt() == 1);
            message.sentTime = in.readLong();
            message.receivedTime = in.readLong();
            String contentClass = in.readString();
            if (contentClass != null) {
                message.content = decode(contentClass, in.createByteArray());
            }
            return message;
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    private static MessageContent decode(String className, byte[] data) {
        try {
            Class<?> type = Class.forName(className, true, Message.class.getClassLoader());
            return (MessageContent) type.getConstructor(byte[].class).newInstance((Object) data);
        } catch (InvocationTargetException e) {
            throw new IllegalArgumentException("cannot decode " + className, e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(className + " needs a public constructor taking byte[]", e);
        }
    }
}
