/*
 * Submits user feedback and checks both places it lands: the server's feedbacks list and a private
 * IM message to conversation 1000. An empty submit must only show a toast. The IM client is
 * connected with the signed-in account's token before the screen opens, so the send has a live
 * connection.
 */
package com.zenvidor.hongyan.android.function.detail;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.zenvidor.hongyan.android.AppTestBase;
import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.account.bean.AccountInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import io.rong.imlib.ImHub;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

public class UserFeedbackActivityTest extends AppTestBase {

    @Test
    public void submitSendsTheTextToTheServerAndToServiceThenCloses() throws Exception {
        AccountInfo me = signIn("10001");
        // Without a connected IM client there would be no message recorded for conversation 1000.
        RongIMClient.connect(me.getRong_token(), null);
        UserFeedbackActivity activity = Robolectric.buildActivity(UserFeedbackActivity.class).setup().get();
        // With an empty text field, submit only raises the prompt toast and the screen stays open.
        activity.findViewById(R.id.menu_complete).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.et_user_callback)).setText("希望多些美女");
        activity.findViewById(R.id.menu_complete).performClick();
        // The screen closes only after the submit completes, so finishing is awaited before the
        // server and IM records are read.
        waitFor(activity::isFinishing);
        assertEquals("希望多些美女", server.state().list("feedbacks").get(0).getAsJsonObject().get("content").getAsString());
        // Feedback goes to the private conversation with id 1000, and its content is the same text
        // the server stored.
        TextMessage sent = (TextMessage) ImHub.messages(Conversation.ConversationType.PRIVATE, "1000").get(0).getContent();
        assertEquals("希望多些美女", sent.getContent());
    }
}
