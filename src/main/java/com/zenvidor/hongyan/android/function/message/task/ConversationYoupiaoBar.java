/*
 * Shows or hides a bar in a conversation screen, sized to the height of the chat input area, based
 * on the user's youpiao balance and a per-conversation flag. The flag is read from shared
 * preferences under the target id; when it is false, a server request is sent and its reply
 * decides the flag. refresh needs the bar, the youpiao info and the conversation fragment all set
 * through their setters, and it returns early otherwise. The request callback also calls refresh,
 * which covers a reply that arrives after the setters.
 */
package com.zenvidor.hongyan.android.function.message.task;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zenvidor.hongyan.android.function.message.ImConversationFragment;
import com.zenvidor.hongyan.android.function.message.bean.UserYoupiaoInfo;
import com.zenvidor.hongyan.android.function.message.request.IfUserHasSentMessageRequest;
import com.zenvidor.hongyan.android.preference.SharedPrefs;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;
import com.zenvidor.hongyan.android.utils.network.RequestError;

public class ConversationYoupiaoBar {
    private ImConversationFragment conversationFragment;
    private Context context;
    private String targetId;
    private String userId;
    private View bar;
    private UserYoupiaoInfo youpiaoInfo;
    private SharedPrefs preferences;
    private boolean autoReplyEnabled;

    public ConversationYoupiaoBar(Context context, String targetId, String userId) {
        this.context = context;
        this.targetId = targetId;
        this.userId = userId;
        init();
    }

    private void init() {
        preferences = SharedPrefs.getInstance(context);
        loadReplyState();
    }

    public void setConversationFragment(ImConversationFragment fragment) {
        this.conversationFragment = fragment;
    }

    public void setAutoReplyEnabled(boolean autoReplyEnabled) {
        this.autoReplyEnabled = autoReplyEnabled;
    }

    private void loadReplyState() {
        // Only true is effectively cached: a stored false reads the same as no value, so the
        // request is sent again the next time a bar is constructed.
        autoReplyEnabled = preferences.getBoolean(targetId, false);
        if (!autoReplyEnabled) {
            IfUserHasSentMessageRequest request = new IfUserHasSentMessageRequest(new BaseJsonRequest.SimpleCallback<String>() {
                @Override
                public void onSuccess(String string) {
                    // Any reply other than the string "0" turns the flag on, and the result is
                    // saved before the bar is refreshed.
                    autoReplyEnabled = !string.equals("0");
                    preferences.putBoolean(targetId, autoReplyEnabled);
                    preferences.commit();
                    refresh();
                }

                @Override
                public void onFailure(RequestError error) {
                    refresh();
                }
            });
            request.post();
        }
    }

    public void setYoupiaoInfo(UserYoupiaoInfo info) {
        this.youpiaoInfo = info;
    }

    public void setBar(View bar) {
        this.bar = bar;
    }

    public void refresh() {
        if (bar == null || youpiaoInfo == null || conversationFragment == null) {
            return;
        }
        if (conversationFragment != null && conversationFragment.getRongExtension() != null) {
            conversationFragment.getRongExtension().getInputEditText().setEnabled(true);
        }
        // Enough youpiao hides the bar whatever the flag says; otherwise the bar shows only when
        // the flag is on.
        if (youpiaoInfo.isYoupiaoEnough()) {
            bar.setVisibility(View.GONE);
        } else if (autoReplyEnabled) {
            showBar();
        } else {
            bar.setVisibility(View.GONE);
        }
    }

    public void showBar() {
        if (conversationFragment != null && conversationFragment.getRongExtension() != null
                && bar != null) {
            conversationFragment.getRongExtension().collapseExtension();

            // Measuring with UNSPECIFIED specs after collapsing the extension gives the input
            // area's collapsed height, and the bar takes that as its own height.
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            conversationFragment.getRongExtension().measure(widthMeasureSpec, heightMeasureSpec);

            int height = conversationFragment.getRongExtension().getMeasuredHeight();
            ViewGroup.LayoutParams lp = bar.getLayoutParams();
            lp.height = height;
            bar.setLayoutParams(lp);

            bar.setVisibility(View.VISIBLE);
        }
    }
}
