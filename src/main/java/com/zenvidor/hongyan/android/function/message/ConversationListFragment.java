/*
 * Registers on the IM event bus for its whole life, builds the list and adapter once the view
 * exists, and takes the type filter from the URI in initFragment. Each resume reloads the rows
 * from the IM client for those types. A received message patches the adapter in place, while a
 * clear event reloads the whole list. Subclasses supply only the adapter.
 */
package com.zenvidor.hongyan.android.function.message;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenvidor.hongyan.android.R;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.UriFragment;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The conversations of the types the URI names (rong://package/conversationlist?private=false&...),
 * latest first, in the adapter createAdapter makes. A new message moves its conversation to the top;
 * the list is read again when shown and after a conversation's messages are deleted.
 */
public abstract class ConversationListFragment extends UriFragment implements AdapterView.OnItemClickListener {

    protected ListView listView;
    protected ConversationListAdapter adapter;
    /**
     * Starts empty, so until initFragment runs every received message is dropped by the type
     * check; the empty array also gives toArray its element type.
     */
    private Conversation.ConversationType[] types = new Conversation.ConversationType[0];

    public abstract ConversationListAdapter createAdapter(Context context);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate, before any view exists, so both event handlers must cope with a
        // null adapter; onDestroy undoes this.
        RongContext.getInstance().getEventBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.im_conversation_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        listView = (ListView) view.findViewById(R.id.rc_list);
        adapter = createAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void initFragment(Uri uri) {
        // Only the presence of a key counts, never its value, so a key set to false still selects
        // its type; types come out in the enum's order, not the URI's.
        List<Conversation.ConversationType> listed = new ArrayList<>();
        for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
            if (uri.getQueryParameter(type.getName()) != null) {
                listed.add(type);
            }
        }
        types = listed.toArray(types);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadConversations();
    }

    private void loadConversations() {
        // The result arrives later through the callback; on error nothing changes and the current
        // rows stay.
        RongIM.getInstance().getRongIMClient().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                // The view is gone when the answer lands after the fragment was torn down, and the
                // rows are then left alone.
                if (getView() != null) {
                    onConversationListLoaded(conversations);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        }, types);
    }

    protected void onConversationListLoaded(List<Conversation> conversations) {
        // Clears first, so the list is replaced rather than appended to, and the client's order is
        // kept.
        adapter.clear();
        for (Conversation conversation : conversations) {
            adapter.add(UIConversation.obtain(conversation));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The message's conversation goes to the top, with one more unread when the message is.
     */
    public void onEventMainThread(Event.OnReceiveMessageEvent event) {
        Message message = event.getMessage();
        // adapter is null until onViewCreated; messages of types outside the URI filter never
        // reach the list.
        if (adapter == null || !Arrays.asList(types).contains(message.getConversationType())) {
            return;
        }
        UIConversation conversation = UIConversation.obtain(message);
        int position = adapter.findPosition(message.getConversationType(), message.getTargetId());
        if (position >= 0) {
            // Carries the old row's unread count over: a row showing 3 plus one new unread message
            // gives 4, and the old row is removed so the conversation appears only once.
            conversation.setUnReadMessageCount(adapter.getItem(position).getUnReadMessageCount()
                    + conversation.getUnReadMessageCount());
            adapter.remove(position);
        }
        adapter.add(conversation, 0);
        adapter.notifyDataSetChanged();
    }

    public void onEventMainThread(Event.MessagesClearEvent event) {
        if (adapter != null) {
            // Deleting messages changes what a row shows, so the whole list is read again rather
            // than patched.
            loadConversations();
        }
    }

    @Override
    public void onDestroy() {
        RongContext.getInstance().getEventBus().unregister(this);
        super.onDestroy();
    }
}
