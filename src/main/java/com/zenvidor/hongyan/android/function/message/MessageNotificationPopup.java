/*
 * Shows a sliding banner for an incoming message inside the given activity. The banner is added to
 * the activity's decor view on the first show and only hidden after that. Each show fills it with
 * a visitor count, or with the sender's name, avatar and text, then makes it visible, slides it in
 * and restarts a 15-second timer. When the timer fires on its own thread it posts what=1 to a
 * main-looper handler, which hides the banner. The cancel button only hides it; the look button or
 * a tap on the banner hides it and opens the visitor list or the conversation.
 */
package com.zenvidor.hongyan.android.function.message;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.function.detail.BeautyVisitedListActivity;
import com.zenvidor.hongyan.android.function.message.bean.ExtentionValue;
import com.zenvidor.hongyan.android.function.message.bean.HongyanImUserInfo;
import com.zenvidor.hongyan.android.function.message.provide.ExtentionMessage;
import com.zenvidor.hongyan.android.function.message.request.PublicImUserInfoRequest;
import com.zenvidor.hongyan.android.utils.StatusBarUtils;
import com.zenvidor.hongyan.android.utils.image.ImageLoader;
import com.zenvidor.hongyan.android.utils.MessageTextFormatter;
import com.zenvidor.hongyan.android.utils.ResUtils;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;
import com.zenvidor.hongyan.android.utils.network.NotificationHelper;
import com.zenvidor.hongyan.android.utils.network.RequestError;

import de.hdodenhof.circleimageview.CircleImageView;

import io.rong.imkit.RongContext;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MessageNotificationPopup implements View.OnClickListener {
    /**
     * Null until the first show; afterwards it stays in the decor view and only its visibility
     * changes.
     */
    protected View rootView;
    private TextView nameText;
    private TextView contentText;
    private CircleImageView headerImage;
    private Button cancelButton;
    private Button lookButton;
    private String senderId;
    private io.rong.imlib.model.Message message;
    private Timer timer;
    private TimerTask timerTask;
    private Activity activity;
    private ObjectAnimator animator;
    /**
     * Server-loaded sender info, cleared before each server lookup; passed with rongUserInfo when
     * opening a conversation.
     */
    private HongyanImUserInfo imUserInfo;
    private UserInfo rongUserInfo;

    public MessageNotificationPopup(Activity activity) {
        this.activity = activity;
    }

    /**
     * Cancels the timer first, so a pending hide cannot fire after the banner is hidden here.
     */
    public void dismiss() {
        cancelTimeout();
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    public void show(io.rong.imlib.model.Message message) {
        // The first call inflates the banner and attaches it; later calls reuse the same views.
        if (rootView == null) {
            rootView = LayoutInflater.from(activity).inflate(R.layout.notification_view_layout, null);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // A top margin equal to the status bar height keeps the banner below the status bar.
            layoutParams.topMargin = StatusBarUtils.getStatusBarHeight(activity);
            ((ViewGroup) activity.getWindow().getDecorView()).addView(rootView, layoutParams);
            bindViews();
        }
        this.message = message;
        rootView.setVisibility(View.VISIBLE);
        // Each show restarts the full 15-second countdown, so a new message keeps the banner up
        // longer.
        startTimeout();
        slideIn();

        // Extension messages show the fixed visitor icon and title with the count; for example num
        // 5 is formatted into the description as "5".
        if (this.message.getContent() instanceof ExtentionMessage) {
            headerImage.setImageResource(R.drawable.who_see_me);
            nameText.setText(ResUtils.getString(R.string.title_who_visit_me));
            ExtentionValue.WhoSeeMeValueBean seeMe = ExtentionValue.fromJson(((ExtentionMessage) this.message.getContent()).getMsgInfo(), ExtentionValue.WhoSeeMeValueBean.class);
            String string = ResUtils.getString(R.string.str_who_see_message_desc);
            int count = seeMe.getNum();
            contentText.setText(String.format(string, String.valueOf(count)));

        } else {
            this.senderId = message.getSenderUserId();
            // A cache hit fills the name and avatar at once; a miss falls through to the server
            // request below.
            rongUserInfo = RongContext.getInstance().getUserInfoFromCache(senderId);
            String content = MessageTextFormatter.format(message);
            if (rongUserInfo != null) {
                nameText.setText(rongUserInfo.getName());
                ImageLoader.getInstance().displayImage(rongUserInfo.getPortraitUri().toString(), headerImage);
            } else {
                // When the sender is not cached, the name and avatar come from the server. Until
                // then, and after a failure, they show the layout defaults.
                imUserInfo = null;
                nameText.setText("");
                headerImage.setImageDrawable(null);
                List<String> senderIds = new ArrayList<>();
                senderIds.add(senderId);
                new PublicImUserInfoRequest(senderIds, new BaseJsonRequest.SimpleCallback<Map<String, HongyanImUserInfo>>() {
                    @Override
                    public void onSuccess(Map<String, HongyanImUserInfo> data) {
                        if (data != null) {
                            HongyanImUserInfo info = data.get(senderId);
                            if (info != null) {
                                imUserInfo = info;
                                nameText.setText(imUserInfo.getNickname());
                                ImageLoader.getInstance().displayImage(imUserInfo.getHeader(), headerImage);
                            }
                        }
                    }

                    @Override
                    public void onFailure(RequestError error) {

                    }
                }).get();
            }
            // The text is set right away, whether the sender info came from the cache or is still
            // loading.
            contentText.setText(content);
        }
    }


    /**
     * The cancel button, the look button and the banner itself all share this class's onClick.
     */
    private void bindViews() {
        nameText = (TextView) rootView.findViewById(R.id.name_tv);
        contentText = (TextView) rootView.findViewById(R.id.content_tv);
        cancelButton = (Button) rootView.findViewById(R.id.cancel_btn);
        lookButton = (Button) rootView.findViewById(R.id.look_btn);
        headerImage = (CircleImageView) rootView.findViewById(R.id.header_civ);
        cancelButton.setOnClickListener(this);
        lookButton.setOnClickListener(this);
        rootView.setOnClickListener(this);
    }

    /**
     * Cancels any running slide so two animations do not move the view at once; the banner moves
     * from -500 px to 0 over 500 ms.
     */
    private void slideIn() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        animator = ObjectAnimator.ofFloat(rootView, "translationY", new float[]{-500.0F, 0.0F});
        animator.setDuration(500L);
        animator.start();
    }

    @Override
    public void onClick(View v) {
        // Every view other than the cancel button, meaning the look button or the banner, opens
        // the target after hiding.
        if (v.getId() == R.id.cancel_btn) {
            dismiss();
        } else {
            dismiss();
            if (message.getContent() instanceof ExtentionMessage) {
                BeautyVisitedListActivity.start(sfApplication.getAppContext());
            } else {
                NotificationHelper.openConversation(rongUserInfo, imUserInfo, message);
            }
        }
    }

    /**
     * Schedules a hide after 15 * 1000 = 15000 ms. The timer thread does not touch the view; it
     * posts to the main-looper handler.
     */
    private void startTimeout() {
        cancelTimeout();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
            }
        };
        timer.schedule(timerTask, 15 * 1000);
    }

    private void cancelTimeout() {
        // Removing any queued what=1 message stops a hide that was posted just before the cancel.
        handler.removeMessages(1);
        if (this.timer != null) {
            timer.cancel();
            timer = null;
        }
        if (this.timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    // Hides the popup on the main thread once the timeout fires
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    cancelTimeout();
                    rootView.setVisibility(View.GONE);
                    break;
            }
        }
    };


    /**
     * Stops the timer and drops the activity reference; the banner view stays in the decor view.
     */
    public void release() {
        cancelTimeout();
        activity = null;
    }
}
