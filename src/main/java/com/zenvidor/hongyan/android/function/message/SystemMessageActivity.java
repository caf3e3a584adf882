/*
 * Lists the system-conversation messages for one target id. On create it clears the conversation's
 * unread status through RongIM. It then loads up to 500 of the latest messages and keeps only
 * "HY:onenews" and "HY:multnews" items, reversing their order in the process. Tapping an item
 * passes its action and ext to the adapter; a multi-news item uses its first sub-message.
 * onEventMainThread appends incoming messages to the same list and keeps the view scrolled to the
 * bottom.
 */
package com.zenvidor.hongyan.android.function.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.application.AppEventDispatcher;
import com.zenvidor.hongyan.android.common.MessageBox;
import com.zenvidor.hongyan.android.function.message.adapter.SystemMessageAdapter;
import com.zenvidor.hongyan.android.function.message.provide.OneSystemMessage;
import com.zenvidor.hongyan.android.function.message.provide.TwoSystemMessage;
import com.zenvidor.hongyan.android.view.SimpleActionBar;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imlib.RongIMClient;

import java.util.LinkedList;
import java.util.List;

public class SystemMessageActivity extends SystemBarTintActivity {
    private ListView messageListView;
    private SimpleActionBar actionBar;
    private String targetId;
    /**
     * This same list is passed to the adapter, so adding to it and then calling
     * notifyDataSetChanged updates the view.
     */
    private LinkedList<UIMessage> messages;
    private SystemMessageAdapter adapter;


    /**
     * FLAG_ACTIVITY_NEW_TASK allows starting from any Context, including non-activity ones.
     */
    public static void start(Context context, String targetId) {
        Intent intent = new Intent();
        intent.putExtra("targetId", targetId);
        intent.setClass(context, SystemMessageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_message_layout);
        messageListView = (ListView) findViewById(R.id.system_message_lv);
        actionBar = (SimpleActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle(getResources().getString(R.string.str_system_message));
        actionBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        targetId = getIntent().getStringExtra("targetId");
        messages = new LinkedList<>();
        if (RongIM.getInstance() != null) {
            // Stores a callback that ignores both results, then passes it to
            // clearMessagesUnreadStatus for the system conversation.
            AppEventDispatcher.setResultCallback(new RongIMClient.ResultCallback<Boolean>() {

                @Override
                public void onSuccess(Boolean aBoolean) {
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }
            });
            if (RongIM.getInstance() != null) {
                RongIM.getInstance().clearMessagesUnreadStatus(io.rong.imlib.model.Conversation.ConversationType.SYSTEM, targetId, AppEventDispatcher.getResultCallback());
            }
        }
        // The adapter is created only when this callback succeeds; on error the list stays without
        // an adapter.
        MessageHistoryManager.getInstance().getLatestMessages(io.rong.imlib.model.Conversation.ConversationType.SYSTEM, targetId, 500, new RongIMClient.ResultCallback<List<UIMessage>>() {
            @Override
            public void onSuccess(List<UIMessage> uiMessages) {
                for (int i = 0; i < uiMessages.size(); i++) {
                    UIMessage uiMessage = uiMessages.get(i);
                    if (uiMessage.getObjectName().equals("HY:onenews") || uiMessage.getObjectName().equals("HY:multnews")) {
                        // addFirst reverses the order: a result of [A, B, C] ends up as [C, B, A].
                        messages.addFirst(uiMessage);
                    }
                }
                adapter = new SystemMessageAdapter(messages, SystemMessageActivity.this);
                messageListView.setAdapter(adapter);
                // With two or more items, the list jumps to the last row.
                if (messages.size() >= 2) {
                    messageListView.setSelection(adapter.getCount() - 1);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
        messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UIMessage msg = (UIMessage) parent.getItemAtPosition(position);
                // action and ext stay null for any other object name, and openTarget still
                // receives them.
                String action = null;
                String ext = null;
                if (msg.getObjectName().equals("HY:onenews")) {
                    OneSystemMessage message = (OneSystemMessage) msg.getMessage().getContent();
                    action = message.getAction();
                    ext = message.getExt();
                } else if (msg.getObjectName().equals("HY:multnews")) {
                    TwoSystemMessage message = (TwoSystemMessage) msg.getMessage().getContent();
                    action = message.getFirstMessage().getAction();
                    ext = message.getFirstMessage().getExt();
                }
                adapter.openTarget(action, ext);
            }
        });
    }

    /**
     * On what=1 it prepends the message list carried in obj to the adapter.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                adapter.prependMessages((List<UIMessage>) msg.obj);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Wraps the event's message in a UIMessage and appends it without the object-name filter used
     * at load. Always-scroll transcript mode and stacking from the bottom keep the newest row in
     * view.
     */
    public void onEventMainThread(MessageBox msg) {
        UIMessage oneMsg = UIMessage.obtain(msg.getMessage());
        messages.addLast(oneMsg);
        adapter.notifyDataSetChanged();
        messageListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        messageListView.setStackFromBottom(true);
    }
}
