/*
 * Collects free-text feedback and submits it to the server. The submit menu item rejects empty
 * text. Otherwise it sends a FeedbackRequest, and on success it shows a toast, sends the same text
 * as a private RongIM text message to the fixed conversation id in the call, and closes the
 * screen. A focus listener hides the input's hint while it is focused and restores it afterwards.
 * onDestroy removes this activity from sfApplication's activity registry.
 */
package com.zenvidor.hongyan.android.function.detail;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.function.detail.request.FeedbackRequest;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;
import com.zenvidor.hongyan.android.utils.network.RequestError;
import com.zenvidor.hongyan.android.view.SimpleActionBar;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/**
 * 用户意见反馈界面
 *
 */
public class UserFeedbackActivity extends SystemBarTintActivity {

    private EditText feedbackEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_callback);
        initViews();
    }

    private void initViews() {

        SimpleActionBar actionBar = (SimpleActionBar) findViewById(R.id.title_bar);
        actionBar.setTitle(R.string.title_user_callback);

        actionBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserFeedbackActivity.this.finish();
            }
        });

        actionBar.addMenuItem(getString(R.string.title_submit), R.id.menu_complete);
        actionBar.setOnMenuItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty string is rejected; text made of spaces is still submitted.
                if (feedbackEdit.getText().toString().equals("")) {
                    ToastUtils.show(R.string.msg_input_feedback);
                } else {
                    FeedbackRequest request = new FeedbackRequest(feedbackEdit.getText().toString(), new BaseJsonRequest.SimpleCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            ToastUtils.show(R.string.msg_feedback_success);
                            // Runs before finish, while the EditText still holds the submitted
                            // text that sendFeedbackMessage reads.
                            sendFeedbackMessage();
                            finish();
                        }

                        @Override
                        public void onFailure(RequestError error) {
                            ToastUtils.show(error.getFirstMessage());
                        }
                    });
                    request.get();
                }
            }
        });

        feedbackEdit = (EditText)findViewById(R.id.et_user_callback);
        feedbackEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus, the hint is saved in the view's tag and cleared; on focus loss, it is
                // read back from the tag and restored.
                if (hasFocus) {
                    String hintStr = feedbackEdit.getHint().toString();
                    feedbackEdit.setTag(hintStr);
                    feedbackEdit.setHint("");
                } else {
                    String tag = feedbackEdit.getTag().toString();
                    feedbackEdit.setHint(tag);
                }
            }
        });
    }

    private void sendFeedbackMessage() {
        // Sends the message only when a RongIM instance exists; otherwise the server submission
        // alone stands.
        if (RongIM.getInstance() != null) {
            TextMessage textMessage = new TextMessage(feedbackEdit.getText().toString());
            // All four callbacks are empty, so the message's result does not affect the screen,
            // which has already finished.
            RongIM.getInstance().getRongIMClient().sendMessage(Conversation.ConversationType.PRIVATE, "1000", textMessage, null, null, new RongIMClient.SendMessageCallback() {
                @Override
                public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {

                }

                @Override
                public void onSuccess(Integer integer) {

                }
            }, new RongIMClient.ResultCallback<Message>() {
                @Override
                public void onSuccess(Message message) {

                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }
            });
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters this activity from the application's activity registry when it is destroyed.
        sfApplication.removeActivity(this);
    }
}
