// Stand-in for the RongCloud IM SDK (not served by any registry): in-process, see README.
package io.rong.push.notification;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.model.Conversation;

/**
 * A message that arrived as a push notification: who sent it, of which object name, and the push
 * text. Parcelable, as the notification screens pass it in Intents.
 */
public class PushNotificationMessage implements Parcelable {

    private final Conversation.ConversationType conversationType;
    private final String senderId;
    private final String objectName;
    private final String pushContent;
    /**
     * No target id, push title, sender name or push data is carried, though the SDK's
     * PushNotificationMessage has getters for these.
     */
    private final long receivedTime;

    public PushNotificationMessage(Conversation.ConversationType conversationType, String senderId,
                                   String objectName, String pushContent, long receivedTime) {
        this.conversationType = conversationType;
        this.senderId = senderId;
        this.objectName = objectName;
        this.pushContent = pushContent;
        this.receivedTime = receivedTime;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getObjectName() {
        return objectName;
    }

    public String getPushContent() {
        return pushContent;
    }

    public long getReceivedTime() {
        return receivedTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(conversationType == null ? null : conversationType.name());
        dest.writeString(senderId);
        dest.writeString(objectName);
        dest.writeString(pushContent);
        dest.writeLong(receivedTime);
    }

    public static final Creator<PushNotificationMessage> CREATOR = new Creator<PushNotificationMessage>() {
        @Override
        public PushNotificationMessage createFromParcel(Parcel in) {
            String type = in.readString();
            return new PushNotificationMessage(type == null ? null : Conversation.ConversationType.valueOf(type),
                    in.readString(), in.readString(), in.readString(), in.readLong());
        }

        @Override
        public PushNotificationMessage[] newArray(int size) {
            return new PushNotificationMessage[size];
        }
    };
}
