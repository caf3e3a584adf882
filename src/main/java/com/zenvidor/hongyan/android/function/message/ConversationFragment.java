/*
 * Shows and drives one conversation with the IM library's kit. initFragment reads the type and
 * target from the URI, hooks up the input extension and loads the newest page; onRefreshFromStart
 * then loads each older page through loadHistory. The fragment is on the kit's event bus from
 * onCreate to onDestroy, and its onEventMainThread methods route received, sent, failed and
 * deleted messages through show and position, which keep one row per message id. Unread status is
 * cleared on resume and whenever a received message is shown.
 */
package com.zenvidor.hongyan.android.function.message;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.message.adapter.HongyanMessageAdapter;
import com.zenvidor.hongyan.android.function.message.view.ImAutoRefreshListView;

import io.rong.imkit.IExtensionClickListener;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.UriFragment;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.AutoRefreshListView;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.List;
import java.util.Locale;

/**
 * One conversation of the conversation URI (rong://package/conversation/type?targetId=..): its
 * messages, oldest at the top, with older ones loaded page by page from the start of the list, and
 * the input bar. Messages sent, stored or received while it is open join the list.
 */
public class ConversationFragment extends UriFragment implements IExtensionClickListener, AutoRefreshListView.OnRefreshListener {

    /**
     * Messages put in the list at a time.
     */
    private static final int PAGE_SIZE = 20;

    protected RongExtension rongExtension;
    /**
     * The message list; it also shows the partner's video panel in its header, as infoPanel.
     */
    protected ImAutoRefreshListView messageListView;
    public ImAutoRefreshListView infoPanel;
    private HongyanMessageAdapter adapter;
    private Conversation.ConversationType conversationType;
    private String targetId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any view exists, so events can arrive while adapter is still null,
        // which show and the delete handler check for.
        RongContext.getInstance().getEventBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.im_conversation_fragment, container, false);
        messageListView = (ImAutoRefreshListView) view.findViewById(R.id.rc_list);
        // infoPanel and messageListView are the same view, so anything done through one shows in
        // the other.
        infoPanel = messageListView;
        rongExtension = (RongExtension) view.findViewById(R.id.rc_extension);
        adapter = new HongyanMessageAdapter(getActivity());
        messageListView.setAdapter(adapter);
        messageListView.setOnRefreshListener(this);
        return view;
    }

    @Override
    protected void initFragment(Uri uri) {
        targetId = uri.getQueryParameter("targetId");
        // The last path segment names the type, upper-cased so that "private" matches PRIVATE; an
        // unknown segment makes valueOf throw IllegalArgumentException.
        conversationType = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
        rongExtension.setConversation(this, conversationType, targetId, this);
        // The list enters its refreshing state before the first load, so that loadHistory's
        // onRefreshComplete ends it; -1 asks for the newest messages.
        messageListView.beginRefresh(AutoRefreshListView.Mode.START);
        loadHistory(-1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume clears the conversation's unread count; the null callback ignores the
        // result.
        RongIM.getInstance().clearMessagesUnreadStatus(conversationType, targetId, null);
    }

    @Override
    public void onDestroy() {
        RongContext.getInstance().getEventBus().unregister(this);
        super.onDestroy();
    }

    public String getTargetId() {
        return targetId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    /**
     * The list's adapter: it draws the partner's avatar from the user info it is handed.
     */
    public HongyanMessageAdapter getMessageAdapter() {
        return adapter;
    }

    /**
     * Whether the next load from the start still leaves older messages stored; a subclass may show
     * it.
     */
    protected void setHasMoreLocalMessage(boolean hasMore) {
    }

    /**
     * A message this fragment sent itself.
     */
    protected void onMessageSent(MessageContent messageContent) {
    }

    /**
     * Sends the text as it is typed.
     */
    @Override
    public void onSendToggleClick(View view, String content) {
        // Blank or whitespace-only text sends nothing; other text is sent untrimmed.
        if (TextUtils.isEmpty(content.trim())) {
            return;
        }
        TextMessage textMessage = TextMessage.obtain(content);
        // No push content, push data or callback are given, so onMessageSent runs as soon as the
        // send call returns, whatever its outcome.
        RongIM.getInstance().sendMessage(Message.obtain(targetId, conversationType, textMessage), null, null, (IRongCallback.ISendMessageCallback) null);
        onMessageSent(textMessage);
    }

    @Override
    public void onRefreshFromStart() {
        // The first row is the oldest one shown. When the list is empty, or its first row is not a
        // UIMessage, -1 loads the newest page again.
        UIMessage oldest = adapter.getItem(0) instanceof UIMessage ? (UIMessage) adapter.getItem(0) : null;
        loadHistory(oldest == null ? -1 : oldest.getMessageId());
    }

    /**
     * Nothing is newer than the newest message shown.
     */
    @Override
    public void onRefreshFromEnd() {
        messageListView.onRefreshComplete(0, PAGE_SIZE, false);
    }

    /**
     * Puts up to a page of the messages older than oldestId (the newest when -1) at the top. The
     * list puts its tip and the partner's video above the history on the load from the start that
     * reaches the chat's first message, so it is told whether more than a page stays stored after
     * this one.
     */
    private void loadHistory(final int oldestId) {
        // 2 * PAGE_SIZE + 1 = 41 messages are asked for, but only the first 20 are shown; the rest
        // only count. With 41 returned, 41 > 40 reports more left; with 30 returned, 20 are shown
        // and false is reported.
        RongIMClient.getInstance().getHistoryMessages(conversationType, targetId, oldestId, 2 * PAGE_SIZE + 1, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                // Each message of the page is inserted at index 0, so the page's order is reversed
                // on screen: its first message ends lowest, just above the rows already shown.
                List<Message> page = messages.subList(0, Math.min(PAGE_SIZE, messages.size()));
                for (Message message : page) {
                    // A row already listed by id, for example one that show added during the load,
                    // is skipped rather than shown twice.
                    if (position(message.getMessageId()) < 0) {
                        UIMessage uiMessage = UIMessage.obtain(message);
                        uiMessage.setIsHistoryMessage(true);
                        adapter.add(uiMessage, 0);
                    }
                }
                adapter.notifyDataSetChanged();
                setHasMoreLocalMessage(messages.size() > 2 * PAGE_SIZE);
                // The messages shown: a first load keeps loads from the start on, so that a short chat
                // reaches its tip too.
                messageListView.onRefreshComplete(page.size(), adapter.getCount(), false);
                if (oldestId < 0) {
                    // Only the first load scrolls to the bottom, to the newest row; older pages
                    // leave the scroll position alone.
                    messageListView.setSelection(messageListView.getCount() - 1);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                messageListView.onRefreshComplete(0, PAGE_SIZE, false);
            }
        });
    }

    public void onEventMainThread(Event.OnReceiveMessageEvent event) {
        // Clears unread only for a message of this conversation, since show returns false for any
        // other.
        if (show(event.getMessage())) {
            RongIM.getInstance().clearMessagesUnreadStatus(conversationType, targetId, null);
        }
    }

    /**
     * A message sent or stored in this conversation.
     */
    public void onEventMainThread(Message message) {
        show(message);
    }

    public void onEventMainThread(Event.OnMessageSendErrorEvent event) {
        // A failed send is shown like a sent one; if its id is already listed, its row is redrawn
        // in place.
        show(event.getMessage());
    }

    public void onEventMainThread(Event.MessageDeleteEvent event) {
        if (adapter == null) {
            return;
        }
        for (Integer messageId : event.getMessageIds()) {
            int position = position(messageId);
            if (position >= 0) {
                adapter.remove(position);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        rongExtension.onActivityPluginResult(requestCode, resultCode, data);
    }

    /**
     * Adds the message of this conversation at the end, or redraws it where it is; false for a
     * message of another conversation.
     */
    private boolean show(Message message) {
        // Messages of other conversations on the shared bus are rejected by type and target id;
        // adapter stays null until onCreateView.
        if (adapter == null || message.getConversationType() != conversationType || !TextUtils.equals(message.getTargetId(), targetId)) {
            return false;
        }
        UIMessage uiMessage = UIMessage.obtain(message);
        int position = position(message.getMessageId());
        // A known id keeps its index with the new content; a new id goes to the end, below
        // everything loaded from history.
        if (position >= 0) {
            adapter.remove(position);
            adapter.add(uiMessage, position);
        } else {
            adapter.add(uiMessage);
        }
        adapter.notifyDataSetChanged();
        // Every shown message scrolls to the bottom, even a redrawn one that is not the last.
        messageListView.setSelection(messageListView.getCount() - 1);
        return true;
    }

    /**
     * A linear search from the top gives the index of the row with that id, or -1. Each call is a
     * pass over all rows, and loadHistory makes one call per message of a page.
     */
    private int position(int messageId) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((UIMessage) adapter.getItem(i)).getMessageId() == messageId) {
                return i;
            }
        }
        return -1;
    }
}
