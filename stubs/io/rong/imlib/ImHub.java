// Stand-in only: NOT part of the RongCloud IM SDK (which no registry serves). The handle that
// tests, the start run and the API server stand-in use on the in-process IM hub; see README.
package io.rong.imlib;

import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.List;

/**
 * Plays the IM server and the other users for this one in-process client.
 */
public final class ImHub {

    private ImHub() {
    }

    /**
     * The IM token for a user; {@code RongIM.connect}/{@code RongIMClient.connect} accept only
     * tokens issued here. The API server stand-in calls this when it hands out an IM token. The same
     * user gets the same token until {@link #reset}.
     */
    public static String issueToken(String userId) {
        return RongIMClient.getInstance().issueToken(userId);
    }

    /**
     * A message from another user to this client's user (the one last connected): PRIVATE with
     * targetId = senderUserId, SYSTEM with the system account as target, CHATROOM with the room id.
     * The content goes through its object name's registered class (encoded, then decoded), is
     * stored as the type's {@code @MessageTag} flag says (counted ones unread), and, while
     * connected, reaches the receive listener and the bus ({@code Event.OnReceiveMessageEvent}) on
     * the main looper. Offline, stored messages wait in their conversation and reach the app's push
     * receiver ({@code PushMessageReceiver}) as a push. A chat room message reaches only a
     * connected client that joined the room.
     *
     * @return the message as this client got it, or null when it was dropped (a chat room not
     * joined, or an unstored type while offline)
     * @throws IllegalStateException when no user has connected, or the object name is not
     *                               registered
     */
    public static Message deliver(Conversation.ConversationType type, String targetId, String senderUserId,
                                  MessageContent content) {
        return RongIMClient.getInstance().deliver(type, targetId, senderUserId, content);
    }

    /**
     * Another client signed in as this user: a connected client goes to
     * KICKED_OFFLINE_BY_OTHER_CLIENT and its status listener hears so.
     */
    public static void kickOff() {
        RongIMClient.getInstance().kickOff();
    }

    /**
     * This client's user's stored messages of a conversation (or of a joined chat room), oldest
     * first.
     */
    public static List<Message> messages(Conversation.ConversationType type, String targetId) {
        return RongIMClient.getInstance().storedMessages(type, targetId);
    }

    /**
     * Who is in a chat room, as the IM server knows it: this client's user while it is joined.
     */
    public static List<String> chatRoomMembers(String roomId) {
        return RongIMClient.getInstance().chatRoomMembers(roomId);
    }

    /**
     * Forgets tokens, users, messages, chat rooms, the send listener and the user-info cache; the
     * registered message types and the receive and status listeners, which the app sets up once when
     * it starts, stay. Tests call it between tests.
     */
    public static void reset() {
        RongIMClient.getInstance().reset();
        RongIM.getInstance().setSendMessageListener(null);
        RongUserInfoManager.getInstance().clear();
    }
}
