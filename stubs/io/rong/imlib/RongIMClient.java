// Stand-in for the RongCloud IM SDK (not served by any registry): in-process, see README.
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import io.rong.eventbus.EventBus;
import io.rong.imkit.model.Event;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.ReadReceiptMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;
import io.rong.push.notification.PushMessageReceiver;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The in-process IM hub. It keeps, for each user who has connected, that user's conversations and
 * their messages, and, for the connected user, the chat rooms joined. Sending stores the message
 * and marks it sent (or failed when not connected); {@link ImHub} plays the other users.
 * <p>
 * State changes happen at once, under this object's lock. Callbacks, listeners and bus events are
 * posted to the main looper, in the order they happen.
 */
public class RongIMClient {

    /**
     * Only the two codes this stub raises. The SDK's ErrorCode has many more, and each carries a
     * numeric value read through getValue(), which this enum lacks.
     */
    public enum ErrorCode {
        /** No user is connected (or, for local reads, none has connected yet). */
        NOT_CONNECTED,
        /** A chat room message to a room this client has not joined. */
        NOT_IN_CHATROOM
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    /**
     * onSuccess gets the connected user's id; onTokenIncorrect is called for a token the hub did
     * not issue.
     */
    public abstract static class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public abstract static class SendMessageCallback {
        public abstract void onSuccess(Integer messageId);

        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public interface ConnectionStatusListener {
        /**
         * A subset of the SDK's statuses. The SDK also has others, such as TOKEN_INCORRECT, which
         * this stub never produces; a token it did not issue simply drops the status back to
         * DISCONNECTED.
         */
        enum ConnectionStatus {
            NETWORK_UNAVAILABLE, CONNECTED, CONNECTING, DISCONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT
        }

        void onChanged(ConnectionStatus status);
    }

    public interface OnReceiveMessageListener {
        /**
         * @param left how many more received messages follow this one right away (always 0 here:
         *             the hub delivers one at a time)
         */
        boolean onReceived(Message message, int left);
    }

    /**
     * One conversation of one user.
     */
    private static final class Conv {
        final Conversation.ConversationType type;
        final String targetId;
        final List<Message> messages = new ArrayList<>();
        boolean hidden;
        boolean top;

        Conv(Conversation.ConversationType type, String targetId) {
            this.type = type;
            this.targetId = targetId;
        }

        int unread() {
            int count = 0;
            for (Message message : messages) {
                if (!message.getReceivedStatus().isRead()) {
                    count++;
                }
            }
            return count;
        }
    }

    private static final RongIMClient INSTANCE = new RongIMClient();

    private static volatile OnReceiveMessageListener receiveListener;
    private static volatile ConnectionStatusListener connectionStatusListener;

    private final Map<String, Class<? extends MessageContent>> messageTypes = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Map<String, Conv>> stores = new HashMap<>();
    private final Map<String, List<Message>> chatRooms = new HashMap<>();
    private String currentUserId;
    private ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    private int lastMessageId;
    private long lastTime;

    private RongIMClient() {
        registerBuiltInTypes();
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    // ---- connection -------------------------------------------------------------------------

    /**
     * Connects with a token the hub issued ({@link ImHub#issueToken}): the callback's onSuccess gets
     * the user id. Any other token gets onTokenIncorrect and leaves the client disconnected.
     */
    public static RongIMClient connect(String token, ConnectCallback callback) {
        INSTANCE.connectWith(token, callback);
        return INSTANCE;
    }

    private synchronized void connectWith(String token, final ConnectCallback callback) {
        final String userId = tokens.get(token);
        if (userId != null && userId.equals(currentUserId)
                && status == ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            post(() -> {
                if (callback != null) {
                    callback.onSuccess(userId);
                }
            });
            return;
        }
        setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTING);
        if (userId == null) {
            setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
            post(() -> {
                if (callback != null) {
                    callback.onTokenIncorrect();
                }
            });
            return;
        }
        currentUserId = userId;
        setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
        post(() -> {
            if (callback != null) {
                callback.onSuccess(userId);
            }
        });
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        connectionStatusListener = listener;
    }

    public synchronized ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    /**
     * The user of the last successful connect, until logout.
     */
    public synchronized String getCurrentUserId() {
        return currentUserId;
    }

    /**
     * Disconnects; the user's messages stay readable until logout.
     */
    public synchronized void disconnect() {
        setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
    }

    public synchronized void logout() {
        setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
        currentUserId = null;
    }

    private void setStatus(final ConnectionStatusListener.ConnectionStatus newStatus) {
        if (status == newStatus) {
            return;
        }
        status = newStatus;
        if (newStatus != ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            chatRooms.clear();
        }
        post(() -> {
            ConnectionStatusListener listener = connectionStatusListener;
            if (listener != null) {
                listener.onChanged(newStatus);
            }
        });
    }

    // ---- message types ----------------------------------------------------------------------

    /**
     * Registers a content class under its {@code @MessageTag} object name, so that delivered
     * messages of that name decode to it. The class needs a public constructor taking byte[].
     */
    public static void registerMessageType(Class<? extends MessageContent> type) {
        INSTANCE.register(type);
    }

    private synchronized void register(Class<? extends MessageContent> type) {
        try {
            type.getConstructor(byte[].class);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(type.getName() + " needs a public constructor taking byte[]");
        }
        messageTypes.put(tagOf(type).value(), type);
    }

    private void registerBuiltInTypes() {
        register(TextMessage.class);
        register(ImageMessage.class);
        register(VoiceMessage.class);
        register(InformationNotificationMessage.class);
        register(ReadReceiptMessage.class);
    }

    private static MessageTag tagOf(Class<? extends MessageContent> type) {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        if (tag == null) {
            throw new IllegalArgumentException(type.getName() + " has no @MessageTag");
        }
        return tag;
    }

    private static boolean isStored(MessageTag tag) {
        return (tag.flag() & (MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)) != 0;
    }

    // ---- sending and inserting --------------------------------------------------------------

    /**
     * Sends a message: it is stored (callback onAttached, with its id), then marked SENT
     * (onSuccess), or FAILED when not connected or, for a chat room, not joined (onError). The push
     * texts are for the receiver's notification, which has no place in-process.
     */
    public void sendMessage(final Message message, String pushContent, String pushData,
                            final IRongCallback.ISendMessageCallback callback) {
        MessageTag tag = tagOf(message.getContent().getClass());
        final ErrorCode error;
        synchronized (this) {
            message.setObjectName(tag.value());
            message.setMessageId(++lastMessageId);
            message.setSenderUserId(currentUserId);
            message.setMessageDirection(Message.MessageDirection.SEND);
            message.setSentStatus(Message.SentStatus.SENDING);
            message.setReceivedStatus(new Message.ReceivedStatus(true));
            message.setSentTime(now());
            if (status != ConnectionStatusListener.ConnectionStatus.CONNECTED) {
                error = ErrorCode.NOT_CONNECTED;
            } else if (message.getConversationType() == Conversation.ConversationType.CHATROOM
                    && !chatRooms.containsKey(message.getTargetId())) {
                error = ErrorCode.NOT_IN_CHATROOM;
            } else {
                error = null;
            }
            if (isStored(tag) || message.getConversationType() == Conversation.ConversationType.CHATROOM) {
                store(message);
            }
        }
        post(() -> {
            if (callback != null) {
                callback.onAttached(message);
            }
        });
        post(() -> {
            synchronized (RongIMClient.this) {
                message.setSentStatus(error == null ? Message.SentStatus.SENT : Message.SentStatus.FAILED);
            }
            if (callback == null) {
                return;
            }
            if (error == null) {
                callback.onSuccess(message);
            } else {
                callback.onError(message, error);
            }
        });
    }

    /**
     * Sends content to a target: resultCallback.onSuccess gets the stored message, callback gets
     * its id once sent (or the error).
     */
    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                            String pushContent, String pushData, SendMessageCallback callback,
                            ResultCallback<Message> resultCallback) {
        sendMessage(Message.obtain(targetId, type, content), pushContent, pushData, sendCallback(callback, resultCallback));
    }

    /**
     * Stand-in only: the send callback of the (type, targetId, content) sends, here and in RongIM.
     */
    public static IRongCallback.ISendMessageCallback sendCallback(final SendMessageCallback callback,
                                                                  final ResultCallback<Message> resultCallback) {
        return new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
                if (resultCallback != null) {
                    resultCallback.onSuccess(message);
                }
            }

            @Override
            public void onSuccess(Message message) {
                if (callback != null) {
                    callback.onSuccess(message.getMessageId());
                }
            }

            @Override
            public void onError(Message message, ErrorCode errorCode) {
                if (callback != null) {
                    callback.onError(message.getMessageId(), errorCode);
                }
            }
        };
    }

    /**
     * Stores a message locally only, as SENT; SEND when senderUserId is this user, else RECEIVE.
     * It is never counted as unread and raises no event.
     */
    public void insertMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                              MessageContent content, ResultCallback<Message> callback) {
        Message message = Message.obtain(targetId, type, content);
        boolean stored;
        synchronized (this) {
            message.setObjectName(tagOf(content.getClass()).value());
            message.setMessageId(++lastMessageId);
            message.setSenderUserId(senderUserId);
            message.setMessageDirection(senderUserId != null && senderUserId.equals(currentUserId)
                    ? Message.MessageDirection.SEND : Message.MessageDirection.RECEIVE);
            message.setSentStatus(Message.SentStatus.SENT);
            message.setReceivedStatus(new Message.ReceivedStatus(true));
            message.setSentTime(now());
            message.setReceivedTime(message.getSentTime());
            stored = store(message);
        }
        answer(callback, message, stored ? null : errorForStore(type));
    }

    /**
     * Adds the message to its chat room (if joined) or to the current user's conversation, which
     * shows in the list again. False when there is no such place.
     */
    private boolean store(Message message) {
        if (message.getConversationType() == Conversation.ConversationType.CHATROOM) {
            List<Message> room = chatRooms.get(message.getTargetId());
            if (room == null) {
                return false;
            }
            room.add(message);
            return true;
        }
        Conv conv = conv(message.getConversationType(), message.getTargetId(), true);
        if (conv == null) {
            return false;
        }
        conv.messages.add(message);
        conv.hidden = false;
        return true;
    }

    private ErrorCode errorForStore(Conversation.ConversationType type) {
        return currentUserId != null && type == Conversation.ConversationType.CHATROOM
                ? ErrorCode.NOT_IN_CHATROOM : ErrorCode.NOT_CONNECTED;
    }

    // ---- reading ----------------------------------------------------------------------------

    /**
     * Up to count messages of the conversation, newest first.
     */
    public void getLatestMessages(Conversation.ConversationType type, String targetId, int count,
                                  ResultCallback<List<Message>> callback) {
        getHistoryMessages(type, targetId, -1, count, callback);
    }

    /**
     * Up to count messages older than oldestMessageId (all messages when it is negative), newest
     * first.
     */
    public synchronized void getHistoryMessages(Conversation.ConversationType type, String targetId,
                                                int oldestMessageId, int count,
                                                ResultCallback<List<Message>> callback) {
        if (currentUserId == null) {
            answer(callback, null, ErrorCode.NOT_CONNECTED);
            return;
        }
        List<Message> result = new ArrayList<>();
        List<Message> messages = messagesOf(type, targetId);
        for (int i = messages.size() - 1; i >= 0 && result.size() < count; i--) {
            Message message = messages.get(i);
            if (oldestMessageId < 0 || message.getMessageId() < oldestMessageId) {
                result.add(message);
            }
        }
        answer(callback, result, null);
    }

    /**
     * The listed conversations of the given types (all but chat rooms when none is given), pinned
     * ones first, then by their latest message, newest first.
     */
    public synchronized void getConversationList(ResultCallback<List<Conversation>> callback,
                                                 Conversation.ConversationType... types) {
        if (currentUserId == null) {
            answer(callback, null, ErrorCode.NOT_CONNECTED);
            return;
        }
        List<Conversation> result = new ArrayList<>();
        for (Conv conv : listed(types)) {
            result.add(snapshot(conv));
        }
        Collections.sort(result, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                if (a.isTop() != b.isTop()) {
                    return a.isTop() ? -1 : 1;
                }
                return Long.compare(b.getSentTime(), a.getSentTime());
            }
        });
        answer(callback, result, null);
    }

    /**
     * The conversation, or null when it has no messages.
     */
    public synchronized void getConversation(Conversation.ConversationType type, String targetId,
                                             ResultCallback<Conversation> callback) {
        if (currentUserId == null) {
            answer(callback, null, ErrorCode.NOT_CONNECTED);
            return;
        }
        Conv conv = conv(type, targetId, false);
        answer(callback, conv == null || conv.messages.isEmpty() ? null : snapshot(conv), null);
    }

    /**
     * The unread messages of the listed conversations of the given types.
     */
    public synchronized void getUnreadCount(ResultCallback<Integer> callback, Conversation.ConversationType... types) {
        if (currentUserId == null) {
            answer(callback, null, ErrorCode.NOT_CONNECTED);
            return;
        }
        int count = 0;
        for (Conv conv : listed(types)) {
            count += conv.unread();
        }
        answer(callback, count, null);
    }

    // ---- changing ---------------------------------------------------------------------------

    public synchronized void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId,
                                                       ResultCallback<Boolean> callback) {
        if (currentUserId == null) {
            answer(callback, null, ErrorCode.NOT_CONNECTED);
            return;
        }
        Conv conv = conv(type, targetId, false);
        if (conv != null) {
            markRead(conv);
        }
        answer(callback, true, null);
    }

    /**
     * Deletes these messages wherever they are; true when any was found. Posts
     * {@code Event.MessageDeleteEvent} with the ids deleted.
     */
    public synchronized void deleteMessages(int[] messageIds, ResultCallback<Boolean> callback) {
        List<Integer> wanted = new ArrayList<>();
        for (int id : messageIds) {
            wanted.add(id);
        }
        final List<Integer> deleted = new ArrayList<>();
        List<List<Message>> lists = new ArrayList<>(chatRooms.values());
        Map<String, Conv> store = currentUserId == null ? null : stores.get(currentUserId);
        if (store != null) {
            for (Conv conv : store.values()) {
                lists.add(conv.messages);
            }
        }
        for (List<Message> messages : lists) {
            for (Iterator<Message> it = messages.iterator(); it.hasNext(); ) {
                Message message = it.next();
                if (wanted.contains(message.getMessageId())) {
                    it.remove();
                    deleted.add(message.getMessageId());
                }
            }
        }
        if (!deleted.isEmpty()) {
            postEvent(new Event.MessageDeleteEvent(deleted));
        }
        answer(callback, !deleted.isEmpty(), null);
    }

    /**
     * Deletes every message of the conversation. Posts {@code Event.MessagesClearEvent}.
     */
    public synchronized void deleteMessages(Conversation.ConversationType type, String targetId,
                                            ResultCallback<Boolean> callback) {
        if (currentUserId == null) {
            answer(callback, null, ErrorCode.NOT_CONNECTED);
            return;
        }
        Conv conv = conv(type, targetId, false);
        if (conv != null) {
            conv.messages.clear();
        }
        postEvent(new Event.MessagesClearEvent(type, targetId));
        answer(callback, true, null);
    }

    /**
     * Takes the conversation off the list and marks it read; its messages stay, and the next new
     * message lists it again. True when it existed.
     */
    public synchronized void removeConversation(Conversation.ConversationType type, String targetId,
                                                ResultCallback<Boolean> callback) {
        if (currentUserId == null) {
            answer(callback, null, ErrorCode.NOT_CONNECTED);
            return;
        }
        Conv conv = conv(type, targetId, false);
        if (conv != null) {
            conv.hidden = true;
            markRead(conv);
        }
        answer(callback, conv != null, null);
    }

    public synchronized void setConversationToTop(Conversation.ConversationType type, String targetId, boolean isTop,
                                                  ResultCallback<Boolean> callback) {
        if (currentUserId == null) {
            answer(callback, null, ErrorCode.NOT_CONNECTED);
            return;
        }
        Conv conv = conv(type, targetId, false);
        if (conv != null) {
            conv.top = isTop;
        }
        answer(callback, conv != null, null);
    }

    // ---- chat rooms -------------------------------------------------------------------------

    /**
     * Joins a chat room while connected. A room keeps messages only while joined, so there are no
     * earlier ones to hand out and defMessageCount has nothing to count.
     */
    public synchronized void joinChatRoom(String roomId, int defMessageCount, OperationCallback callback) {
        if (status != ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            answer(callback, ErrorCode.NOT_CONNECTED);
            return;
        }
        if (!chatRooms.containsKey(roomId)) {
            chatRooms.put(roomId, new ArrayList<Message>());
        }
        answer(callback, null);
    }

    /**
     * Leaves the room and forgets its messages. Disconnecting leaves every room.
     */
    public synchronized void quitChatRoom(String roomId, OperationCallback callback) {
        chatRooms.remove(roomId);
        answer(callback, null);
    }

    /**
     * The users in a chat room: this client's user while it is joined.
     */
    synchronized List<String> chatRoomMembers(String roomId) {
        List<String> members = new ArrayList<>();
        if (chatRooms.containsKey(roomId)) {
            members.add(currentUserId);
        }
        return members;
    }

    // ---- receiving --------------------------------------------------------------------------

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    /**
     * A message from another user, through the hub; see {@link ImHub#deliver}.
     */
    synchronized Message deliver(Conversation.ConversationType type, String targetId, String senderUserId,
                                 MessageContent content) {
        if (currentUserId == null) {
            throw new IllegalStateException("no user has connected: nobody to deliver to");
        }
        MessageTag tag = tagOf(content.getClass());
        Class<? extends MessageContent> registered = messageTypes.get(tag.value());
        if (registered == null) {
            throw new IllegalStateException(tag.value() + " is not registered (RongIM.registerMessageType)");
        }
        final Message message = Message.obtain(targetId, type, decode(registered, content.encode()));
        message.setObjectName(tag.value());
        message.setMessageId(++lastMessageId);
        message.setSenderUserId(senderUserId);
        message.setMessageDirection(Message.MessageDirection.RECEIVE);
        message.setSentStatus(Message.SentStatus.SENT);
        message.setReceivedStatus(new Message.ReceivedStatus((tag.flag() & MessageTag.ISCOUNTED) == 0));
        message.setSentTime(now());
        message.setReceivedTime(message.getSentTime());
        boolean online = status == ConnectionStatusListener.ConnectionStatus.CONNECTED;
        boolean stored = false;
        if (type == Conversation.ConversationType.CHATROOM) {
            stored = online && store(message);
            if (!stored) {
                return null;
            }
        } else if (isStored(tag)) {
            stored = store(message);
        }
        if (message.getContent() instanceof ReadReceiptMessage) {
            markSentRead(type, targetId, ((ReadReceiptMessage) message.getContent()).getLastMessageSendTime());
        }
        if (!online) {
            if (stored) {
                post(() -> PushMessageReceiver.push(message));
            }
            return stored ? message : null;
        }
        post(() -> {
            OnReceiveMessageListener listener = receiveListener;
            if (listener != null) {
                listener.onReceived(message, 0);
            }
            if (!(message.getContent() instanceof ReadReceiptMessage)) {
                EventBus.getDefault().post(new Event.OnReceiveMessageEvent(message, 0));
            }
        });
        return message;
    }

    synchronized void kickOff() {
        if (status == ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            setStatus(ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
        }
    }

    synchronized String issueToken(String userId) {
        for (Map.Entry<String, String> entry : tokens.entrySet()) {
            if (entry.getValue().equals(userId)) {
                return entry.getKey();
            }
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, userId);
        return token;
    }

    /**
     * The current user's stored messages of a conversation (or of a joined chat room), oldest
     * first.
     */
    synchronized List<Message> storedMessages(Conversation.ConversationType type, String targetId) {
        return new ArrayList<>(messagesOf(type, targetId));
    }

    synchronized void reset() {
        tokens.clear();
        stores.clear();
        chatRooms.clear();
        currentUserId = null;
        status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
        lastMessageId = 0;
        lastTime = 0;
    }

    // ---- helpers ----------------------------------------------------------------------------

    private Conv conv(Conversation.ConversationType type, String targetId, boolean create) {
        if (currentUserId == null) {
            return null;
        }
        Map<String, Conv> store = stores.get(currentUserId);
        if (store == null) {
            if (!create) {
                return null;
            }
            store = new LinkedHashMap<>();
            stores.put(currentUserId, store);
        }
        String key = type.name() + "/" + targetId;
        Conv conv = store.get(key);
        if (conv == null && create) {
            conv = new Conv(type, targetId);
            store.put(key, conv);
        }
        return conv;
    }

    private List<Message> messagesOf(Conversation.ConversationType type, String targetId) {
        if (type == Conversation.ConversationType.CHATROOM) {
            List<Message> room = chatRooms.get(targetId);
            return room == null ? Collections.<Message>emptyList() : room;
        }
        Conv conv = conv(type, targetId, false);
        return conv == null ? Collections.<Message>emptyList() : conv.messages;
    }

    /**
     * The current user's conversations of these types (all but chat rooms when none) that are
     * listed: not removed, with at least one message.
     */
    private List<Conv> listed(Conversation.ConversationType... types) {
        List<Conv> result = new ArrayList<>();
        Map<String, Conv> store = stores.get(currentUserId);
        if (store == null) {
            return result;
        }
        List<Conversation.ConversationType> wanted = types == null ? null : Arrays.asList(types);
        for (Conv conv : store.values()) {
            boolean typeWanted = wanted == null || wanted.isEmpty()
                    ? conv.type != Conversation.ConversationType.CHATROOM : wanted.contains(conv.type);
            if (typeWanted && !conv.hidden && !conv.messages.isEmpty()) {
                result.add(conv);
            }
        }
        return result;
    }

    private static Conversation snapshot(Conv conv) {
        return new Conversation(conv.type, conv.targetId, conv.messages.get(conv.messages.size() - 1),
                conv.unread(), conv.top);
    }

    private static void markRead(Conv conv) {
        for (Message message : conv.messages) {
            message.getReceivedStatus().setRead();
        }
    }

    private void markSentRead(Conversation.ConversationType type, String targetId, long lastMessageSendTime) {
        Conv conv = conv(type, targetId, false);
        if (conv == null) {
            return;
        }
        for (Message message : conv.messages) {
            if (message.getMessageDirection() == Message.MessageDirection.SEND
                    && message.getSentStatus() == Message.SentStatus.SENT
                    && message.getSentTime() <= lastMessageSendTime) {
                message.setSentStatus(Message.SentStatus.READ);
            }
        }
    }

    /**
     * Wall-clock time, strictly increasing from one message to the next.
     */
    private long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    private static MessageContent decode(Class<? extends MessageContent> type, byte[] data) {
        try {
            return type.getConstructor(byte[].class).newInstance((Object) data);
        } catch (InvocationTargetException e) {
            throw new IllegalArgumentException("cannot decode " + type.getName(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(type.getName() + " needs a public constructor taking byte[]", e);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static void postEvent(final Object event) {
        post(() -> EventBus.getDefault().post(event));
    }

    private static <T> void answer(final ResultCallback<T> callback, final T value, final ErrorCode error) {
        if (callback == null) {
            return;
        }
        post(() -> {
            if (error == null) {
                callback.onSuccess(value);
            } else {
                callback.onError(error);
            }
        });
    }

    private static void answer(final OperationCallback callback, final ErrorCode error) {
        if (callback == null) {
            return;
        }
        post(() -> {
            if (error == null) {
                callback.onSuccess();
            } else {
                callback.onError(error);
            }
        });
    }
}
