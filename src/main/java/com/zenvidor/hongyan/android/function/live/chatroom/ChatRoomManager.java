/*
 * Three flags track the room: wanted (the owner still wants to be in it), joining (a join call is
 * pending) and joined (it succeeded and no disconnect or release has followed). join starts at
 * most one call, and its success registers on the event bus, makes a session id, loads the
 * audience and tells the listener, unless release came first, when it quits at once. Set the
 * callback and listener before join.
 */
package com.zenvidor.hongyan.android.function.live.chatroom;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.common.RongMessageEvent;
import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.live.bean.EnterUserBean;
import com.zenvidor.hongyan.android.function.live.message.QuitMessage;
import com.zenvidor.hongyan.android.utils.http.ApiCallbacks;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.Event;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/**
 * A live room's chat room: joins it (again after a reconnect), hands each message of the room on
 * as a RongMessageEvent while joined, loads the room's audience once joined, and leaves the room
 * with a QuitMessage on release. Each join is a new session.
 */
public class ChatRoomManager {

    public interface OnRoomJoinedListener {
        void onRoomJoined();
    }

    private final String roomId;
    private ApiCallbacks.RequestCallback<List<EnterUserBean>> enterUsersCallback;
    private OnRoomJoinedListener roomJoinedListener;
    /**
     * Kept apart from joined so a join answered after release can be undone, and so onConnected
     * knows whether to rejoin.
     */
    private boolean wanted;
    private boolean joining;
    private boolean joined;
    private String sessionId;

    public ChatRoomManager(int roomId) {
        this.roomId = Integer.toString(roomId);
    }

    public void setEnterUsersCallback(ApiCallbacks.RequestCallback<List<EnterUserBean>> callback) {
        enterUsersCallback = callback;
    }

    public void setOnRoomJoinedListener(OnRoomJoinedListener listener) {
        roomJoinedListener = listener;
    }

    public void join() {
        wanted = true;
        // With a call pending or done, a second join only refreshes wanted.
        if (joined || joining) {
            return;
        }
        joining = true;
        RongIMClient.getInstance().joinChatRoom(roomId, 0, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                joining = false;
                if (!wanted) {
                    // Release came while the call was pending and skipped the quit because joined
                    // was still false, so the quit happens here.
                    RongIMClient.getInstance().quitChatRoom(roomId, null);
                    return;
                }
                joined = true;
                // A new id on every successful join, rejoins after a reconnect included, so
                // sessions can be told apart.
                sessionId = UUID.randomUUID().toString();
                // Checked because a rejoin after a reconnect arrives here still registered from
                // the first join.
                if (!sfApplication.getEventBus().isRegistered(ChatRoomManager.this)) {
                    sfApplication.register(ChatRoomManager.this);
                }
                loadEnterUsers();
                if (roomJoinedListener != null) {
                    roomJoinedListener.onRoomJoined();
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // Only joining is cleared; wanted stays, so the next onConnected tries again.
                joining = false;
            }
        });
    }

    public boolean isJoined() {
        return joined;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * join goes ahead here because onDisconnected cleared joined.
     */
    public void onConnected() {
        if (wanted) {
            join();
        }
    }

    /**
     * A disconnect leaves every chat room.
     */
    public void onDisconnected() {
        // Only the flag changes: the bus registration stays, and messages are ignored until the
        // next onConnected rejoins.
        joined = false;
    }

    public void release() {
        wanted = false;
        if (joined) {
            // The uid is parsed as an int for the QuitMessage; a uid that is not a number throws
            // NumberFormatException here.
            String uid = AccountManager.getInstance().getAccountInfo().getUid();
            if (uid != null) {
                RongIM.getInstance().sendMessage(Conversation.ConversationType.CHATROOM, roomId,
                        new QuitMessage(Integer.parseInt(uid)), null, null, null, null);
            }
            RongIMClient.getInstance().quitChatRoom(roomId, null);
            joined = false;
        }
        // Unregistered whether or not the room is joined now, since an earlier session may have
        // registered.
        if (sfApplication.getEventBus().isRegistered(this)) {
            sfApplication.unregister(this);
        }
    }

    public void onEventMainThread(Event.OnReceiveMessageEvent event) {
        // The bus delivers every received message; only this room's chat room messages pass, and
        // only while joined.
        if (joined && event.getMessage().getConversationType() == Conversation.ConversationType.CHATROOM
                && roomId.equals(event.getMessage().getTargetId())) {
            sfApplication.postEvent(new RongMessageEvent(event.getMessage()));
        }
    }

    private void loadEnterUsers() {
        // The callback is read when the request is built, once per successful join, so it must be
        // set before join.
        new BaseJsonRequest<List<EnterUserBean>>(ServerUrls.buildApiUrl("live_audience"), enterUsersCallback) {
            @Override
            public List<EnterUserBean> parseResponse(JSONObject data) {
                return new Gson().fromJson(data.optJSONArray("list").toString(), new TypeToken<List<EnterUserBean>>() {
                }.getType());
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("live_id", roomId);
                return params;
            }
        }.post();
    }
}
