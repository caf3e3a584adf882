/*
 * An activity that shows the notification banner layout on its own. It is started from the
 * application context with a Message extra or a PushNotificationMessage extra. onCreate and
 * onNewIntent read both extras and call showNotification, which restarts a 15-second auto-finish
 * and the slide-in. It then shows either the visitor count or the sender's chat text, with the
 * name and avatar taken from the Rong cache or from the server. The banner or look button opens
 * the visitor list or the conversation and then finishes. The cancel button, an unhandled touch or
 * the timeout only finishes.
 */
package com.zenvidor.hongyan.android.function.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.ActivityStack;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.function.detail.BeautyVisitedListActivity;
import com.zenvidor.hongyan.android.function.message.bean.ExtentionValue;
import com.zenvidor.hongyan.android.function.message.bean.HongyanImUserInfo;
import com.zenvidor.hongyan.android.function.message.provide.ExtentionMessage;
import com.zenvidor.hongyan.android.function.message.request.PublicImUserInfoRequest;
import com.zenvidor.hongyan.android.utils.image.ImageLoader;
import com.zenvidor.hongyan.android.utils.MessageTextFormatter;
import com.zenvidor.hongyan.android.utils.ResUtils;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;
import com.zenvidor.hongyan.android.utils.network.NotificationHelper;
import com.zenvidor.hongyan.android.utils.network.RequestError;

import de.hdodenhof.circleimageview.CircleImageView;

import io.rong.imkit.RongContext;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.push.notification.PushNotificationMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class NotVipNotificationActivity extends Activity implements View.OnClickListener {
    private Button cancelButton;
    private Button lookButton;
    private TextView titleText;
    private TextView contentText;
    private CircleImageView headerImage;
    private Message message;
    private PushNotificationMessage pushMessage;
    private RelativeLayout notificationLayout;
    private Timer timer;
    private TimerTask timerTask;
    private ObjectAnimator animator;
    private String senderId;
    private HongyanImUserInfo imUserInfo = null;
    private UserInfo userInfo = null;

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application context, not
     * from an activity.
     */
    public static void startWithMessage(Message message) {
        Intent intent = new Intent();
        intent.putExtra("message", message);
        intent.setClass(sfApplication.getAppContext(), NotVipNotificationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sfApplication.getAppContext().startActivity(intent);
    }

    /**
     * Same start as startWithMessage, with the push carried under the "pushMessage" key.
     */
    public static void startWithPush(PushNotificationMessage pushMessage) {
        Intent intent = new Intent();
        intent.putExtra("pushMessage", pushMessage);
        intent.setClass(sfApplication.getAppContext(), NotVipNotificationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sfApplication.getAppContext().startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_view_layout);
        // Registers this activity; onDestroy removes it again.
        ActivityStack.getInstance().pushActivity(this);
        bindViews();
        bindListeners();
        // Each starter sets only one of the two extras, so the other field is null.
        pushMessage = getIntent().getParcelableExtra("pushMessage");
        message = getIntent().getParcelableExtra("message");
        showNotification();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent replaces both fields, so an item from the previous intent is dropped.
        pushMessage = intent.getParcelableExtra("pushMessage");
        message = intent.getParcelableExtra("message");
        showNotification();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return super.onTouchEvent(event);
    }

    /**
     * message is checked first; when it is null, pushMessage must be set, because it is
     * dereferenced directly.
     */
    private void showNotification() {
        startTimeout();
        startSlideIn();
        if (message != null) {
            if (message.getContent() instanceof ExtentionMessage) {
                showWhoSeeMe();
            } else {
                showChatMessage();
            }
        } else {
            if (pushMessage.getObjectName().equals("HY:extention")) {
                showWhoSeeMe();
            } else {
                showPushChat();
            }
        }

    }

    /**
     * The visitor count comes from the parsed message, for example num 2 becomes "2" in the
     * description; for a push the push text is shown as it is.
     */
    private void showWhoSeeMe() {
        headerImage.setImageResource(R.drawable.who_see_me);
        titleText.setText(ResUtils.getString(R.string.title_who_visit_me));
        if (message != null) {
            ExtentionValue.WhoSeeMeValueBean seeMe = ExtentionValue.fromJson(((ExtentionMessage) message.getContent()).getMsgInfo(), ExtentionValue.WhoSeeMeValueBean.class);
            String string = ResUtils.getString(R.string.str_who_see_message_desc);
            int count = seeMe.getNum();
            contentText.setText(String.format(string, String.valueOf(count)));
        } else {
            contentText.setText(pushMessage.getPushContent());
        }
    }

    /**
     * On a cache miss, the title and avatar are filled later by loadSenderInfo.
     */
    private void showChatMessage() {
        senderId = message.getSenderUserId();
        userInfo = RongContext.getInstance().getUserInfoFromCache(senderId);
        String content = MessageTextFormatter.format(message);
        if (userInfo != null) {
            titleText.setText(userInfo.getName());
            ImageLoader.getInstance().displayImage(userInfo.getPortraitUri().toString(), headerImage);
        } else {
            loadSenderInfo();
        }
        contentText.setText(content);
        // The cancel button is relabeled for chat items; the visitor path keeps the layout's
        // label.
        cancelButton.setText(R.string.cancel);
    }


    /**
     * The text and button label are set before the sender lookup, so they show even while the name
     * is loading.
     */
    private void showPushChat() {
        if (pushMessage != null) {
            senderId = pushMessage.getSenderId();
            userInfo = RongContext.getInstance().getUserInfoFromCache(senderId);
            String content = MessageTextFormatter.formatPush(pushMessage);
            cancelButton.setText(R.string.cancel);
            contentText.setText(content);
            if (userInfo != null) {
                titleText.setText(userInfo.getName());
                ImageLoader.getInstance().displayImage(userInfo.getPortraitUri().toString(), headerImage);
            } else {
                loadSenderInfo();
            }
        }
    }

    /**
     * Cancels any running slide, then moves the banner from -500 px to 0 over 500 ms.
     */
    private void startSlideIn() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        animator = ObjectAnimator.ofFloat(notificationLayout, "translationY", new float[]{-500.0F, 0.0F});
        animator.setDuration(500L);
        animator.start();
    }

    /**
     * The title, avatar and imUserInfo from an earlier item are not cleared here; they change only
     * when a reply contains an entry for the current senderId.
     */
    private void loadSenderInfo() {
        List<String> senderIds = new ArrayList<>();
        senderIds.add(senderId);
        new PublicImUserInfoRequest(senderIds, new BaseJsonRequest.SimpleCallback<Map<String, HongyanImUserInfo>>() {
            @Override
            public void onSuccess(Map<String, HongyanImUserInfo> data) {
                if (data != null) {
                    HongyanImUserInfo info = data.get(senderId);
                    if (info != null) {
                        imUserInfo = info;
                        titleText.setText(imUserInfo.getNickname());
                        ImageLoader.getInstance().displayImage(imUserInfo.getHeader(), headerImage);
                    }
                }
            }

            @Override
            public void onFailure(RequestError error) {

            }
        }).get();
    }


    private void bindViews() {
        titleText = (TextView) findViewById(R.id.name_tv);
        contentText = (TextView) findViewById(R.id.content_tv);
        cancelButton = (Button) findViewById(R.id.cancel_btn);
        headerImage = (CircleImageView) findViewById(R.id.header_civ);
        notificationLayout = (RelativeLayout) findViewById(R.id.notification_rl);
        lookButton = (Button) findViewById(R.id.look_btn);
    }

    private void bindListeners() {
        notificationLayout.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        lookButton.setOnClickListener(this);
    }

    /**
     * After 15000 ms the task calls finish from the timer thread.
     */
    private void startTimeout() {
        cancelTimeout();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                finish();
            }
        };
        timer.schedule(timerTask, 15 * 1000);
    }

    /**
     * Cancels both the timer and its task; both are set to null, so repeated calls do nothing.
     */
    public void cancelTimeout() {
        if (this.timer != null) {
            timer.cancel();
            timer = null;
        }
        if (this.timerTask != null) {
            this.timerTask.cancel();
            timerTask = null;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                finish();
                break;
            case R.id.notification_rl:
            case R.id.look_btn:
                // pushMessage is checked before message here; when neither is set the activity
                // just finishes.
                if (pushMessage != null) {
                    openPush();
                } else if (message != null) {
                    openMessage();
                }
                finish();
                break;
        }
    }

    private void openMessage() {
        if (message.getContent() instanceof ExtentionMessage) {
            BeautyVisitedListActivity.start(sfApplication.getAppContext());
        } else {
            NotificationHelper.openConversation(userInfo, imUserInfo, message);
        }

    }

    private void openPush() {
        if (pushMessage.getObjectName().equals("HY:extention")) {
            BeautyVisitedListActivity.start(sfApplication.getAppContext());
        } else {
            NotificationHelper.openPushConversation(userInfo, imUserInfo, pushMessage);
        }
    }

    /**
     * Passing 0, 0 turns off the closing transition animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Cancels the timer so no finish is scheduled after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().popActivity(this);
        cancelTimeout();
    }
}
