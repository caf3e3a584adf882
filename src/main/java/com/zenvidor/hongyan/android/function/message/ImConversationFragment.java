/*
 * Extends the conversation screen so a typed text message, with any pending mentions, can be
 * passed to a SendInterceptor before RongIM sends it. Each sent message posts a ConversationEvent
 * through sfApplication. Pausing the screen stops any video playing in the message list, and the
 * list view receives UserYoupiaoInfo when it exists.
 */
package com.zenvidor.hongyan.android.function.message;

import android.text.TextUtils;
import android.view.View;

import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.function.message.bean.ConversationEvent;
import com.zenvidor.hongyan.android.function.message.bean.UserYoupiaoInfo;

import io.rong.common.RLog;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.mention.RongMentionManager;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

public class ImConversationFragment extends ConversationFragment {
    private SendInterceptor sendInterceptor;

    public RongExtension getRongExtension() {
        return this.rongExtension;
    }

    public void setSendInterceptor(SendInterceptor sendInterceptor) {
        this.sendInterceptor = sendInterceptor;
    }

    @Override
    protected void setHasMoreLocalMessage(boolean hasMore) {
        messageListView.setHasMoreLocalMessage(hasMore);
    }

    public void setUserYoupiaoInfo(UserYoupiaoInfo info) {
        // The list view may not exist yet, in which case the info is dropped.
        if (messageListView != null) {
            messageListView.setUserYoupiaoInfo(info);
        }
    }

    @Override
    protected void onMessageSent(MessageContent messageContent) {
        // Posts a fresh ConversationEvent after every sent message, whatever its content.
        sfApplication.postEvent(new ConversationEvent());
    }

    @Override
    public void onSendToggleClick(View view, String content) {
        // Rejects null, empty and whitespace-only input; content.trim() is only reached when
        // content is non-null.
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
            RLog.e("ConversationFragment", "text content must not be null");
            return;
        }

        TextMessage textMessage = TextMessage.obtain(content);
        MentionedInfo mentionedInfo = RongMentionManager.getInstance().onSendButtonClick();
        if (mentionedInfo != null) {
            textMessage.setMentionedInfo(mentionedInfo);
        }

        Message message = Message.obtain(this.getTargetId(), this.getConversationType(), textMessage);
        // With no interceptor set, every non-blank message goes straight to RongIM.
        if (sendInterceptor != null && sendInterceptor.intercept(message)) {
            return;
        }

        // The push arguments and the callback are all null, so success or failure is not observed
        // here.
        RongIM.getInstance().sendMessage(message, null, null, (IRongCallback.ISendMessageCallback)null);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (messageListView != null) {
            messageListView.stopVideo();
        }
    }

    // Returning true consumes the message so it is not sent here
    public interface SendInterceptor {
        boolean intercept(Message message);
    }
}
