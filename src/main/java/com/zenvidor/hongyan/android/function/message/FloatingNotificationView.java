/*
 * Shows a single top-of-screen overlay banner, reused across calls, for an incoming IM message or
 * push notification, and opens the matching screen when it is tapped. `showMessage` and
 * `showPushMessage` record which source is current, then either fill the banner with the sender's
 * name, avatar and formatted text, or with the "who visited me" layout for extension messages.
 * Each show adds the view if it is detached and restarts a one-shot timer whose task posts message
 * 1 to a main-thread handler, which calls `dismiss`. Sender details come from the IM user cache,
 * or from a server request whose answer fills the banner later. Clicks dismiss first, then route
 * by whether the current source is a message or a push.
 */
package com.zenvidor.hongyan.android.function.message;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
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

public class FloatingNotificationView implements View.OnClickListener {

    /**
     * Lazily created without locking; the show methods assert they run on the main thread.
     */
    private static FloatingNotificationView instance;
    private Context context;
    private WindowManager windowManager;

    private View rootView;
    private CircleImageView headerImage;
    private TextView nameText;
    private TextView contentText;
    private Button cancelButton;
    private Button lookButton;
    /**
     * Sender of the current banner; the fetch callback reads it when the response arrives.
     */
    private String userId;
    private WindowManager.LayoutParams layoutParams;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * These two hold the sender details used when a click opens the conversation; one or both may
     * be null.
     */
    private UserInfo rongUserInfo;
    private HongyanImUserInfo imUserInfo;
    private Message message;
    private PushNotificationMessage pushMessage;

    private boolean isShowing = false;

    /**
     * Runs on the main looper so the timer's background thread can close the view on the UI
     * thread; only `what == 1` does anything.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    private FloatingNotificationView() {
        this.context = sfApplication.getContext();
        initWindowParams();
    }

    public static FloatingNotificationView getInstance() {
        if (instance == null) {
            instance = new FloatingNotificationView();
        }
        return instance;
    }

    private void initWindowParams() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Full width and content height at the top. NOT_FOCUSABLE leaves key input with the window
        // below, and NOT_TOUCH_MODAL lets touches outside the banner reach other windows.
        // TYPE_SYSTEM_ERROR is a system overlay type, which is why callers check overlay
        // permission before showing.
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.TOP;
        layoutParams.windowAnimations = R.style.notification_view_style;
    }

    public void dismiss() {
        cancelAutoDismiss();
        removeView();
    }

    /**
     * WindowManager throws IllegalArgumentException when the view is not attached; that is
     * ignored, and `isShowing` is reset either way.
     */
    private void removeView() {
        if (rootView != null) {
            try {
                windowManager.removeView(rootView);
            } catch (IllegalArgumentException e) {
            }

        }
        isShowing = false;
    }

    private void showUserInfo(String content) {
        // Each new message restarts the 15-second countdown, even if the banner is already on
        // screen.
        ensureViewAdded();
        startAutoDismiss();
        // A cache hit fills name and avatar at once. On a miss, the content text shows now and the
        // name and avatar arrive with the server response.
        rongUserInfo = RongContext.getInstance().getUserInfoFromCache(userId);
        if (rongUserInfo != null) {
            nameText.setText(rongUserInfo.getName());
            ImageLoader.getInstance().displayImage(rongUserInfo.getPortraitUri().toString(), headerImage);
        } else {
            fetchUserInfo();
        }
        contentText.setText(content);
    }

    private void ensureViewAdded() {
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.notification_view_layout, null);
            bindViews();
        }
        // The view is inflated once and reused; it is added only when it is detached and not
        // flagged as showing, so a repeat show does not add it twice.
        if (rootView.getParent() == null && !isShowing) {
            windowManager.addView(rootView, layoutParams);
            isShowing = true;
        }
    }

    private void fetchUserInfo() {
        // The earlier sender's name, header and info are dropped until this sender's arrive.
        imUserInfo = null;
        nameText.setText("");
        headerImage.setImageDrawable(null);
        List<String> ids = new ArrayList<>();
        ids.add(userId);
        // Asynchronous. A failure leaves the name and avatar blank for this banner.
        new PublicImUserInfoRequest(ids, new BaseJsonRequest.SimpleCallback<Map<String, HongyanImUserInfo>>() {
            @Override
            public void onSuccess(Map<String, HongyanImUserInfo> entity) {
                if (entity != null) {
                    HongyanImUserInfo userInfo = entity.get(userId);
                    if (userInfo != null) {
                        imUserInfo = userInfo;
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

    /**
     * After either show method, exactly one of `message` and `pushMessage` is non-null; `onClick`
     * and `showWhoSeeMe` rely on this to pick the source.
     */
    public void showMessage(Message message) {
        assert sfApplication.isMainThread();
        this.message = message;
        pushMessage = null;
        if (message.getContent() instanceof ExtentionMessage) {
            showWhoSeeMe();
        } else {
            userId = message.getSenderUserId();
            String msgContent = MessageTextFormatter.format(message);
            showUserInfo(msgContent);
        }
    }

    public void showPushMessage(PushNotificationMessage push) {
        assert sfApplication.isMainThread();
        pushMessage = push;
        message = null;
        // For pushes the object name "HY:extention" selects the "who visited me" banner; for IM
        // messages an `ExtentionMessage` content does.
        if (push.getObjectName().equals("HY:extention")) {
            showWhoSeeMe();
        } else {
            userId = push.getSenderId();
            String pushContent = MessageTextFormatter.format(push);
            showUserInfo(pushContent);
        }
    }

    private void showWhoSeeMe() {
        ensureViewAdded();
        startAutoDismiss();
        headerImage.setImageResource(R.drawable.who_see_me);
        nameText.setText(ResUtils.getString(R.string.title_who_visit_me));
        // Only IM extension messages carry the visit count in JSON. For example, a `num` of 5 is
        // put into the description format as the text "5". Pushes show their push text unchanged.
        if (message != null
                && message.getContent() instanceof ExtentionMessage) {
            ExtentionValue.WhoSeeMeValueBean whoSeeMeInfo = ExtentionValue
                    .fromJson(((ExtentionMessage) message.getContent()).getMsgInfo(),
                            ExtentionValue.WhoSeeMeValueBean.class);
            String content = ResUtils.getString(R.string.str_who_see_message_desc);
            int num = whoSeeMeInfo.getNum();
            contentText.setText(String.format(content,
                    String.valueOf(num)));
        } else {
            contentText.setText(pushMessage.getPushContent());
        }
    }


    private void bindViews() {
        nameText = (TextView) rootView.findViewById(R.id.name_tv);
        contentText = (TextView) rootView.findViewById(R.id.content_tv);
        cancelButton = (Button) rootView.findViewById(R.id.cancel_btn);
        lookButton = (Button) rootView.findViewById(R.id.look_btn);
        headerImage = (CircleImageView) rootView.findViewById(R.id.header_civ);

        cancelButton.setOnClickListener(this);
        lookButton.setOnClickListener(this);
        // The root is clickable too, so tapping anywhere except Cancel acts like the Look button.
        rootView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Cancel only closes the banner; any other click closes it and then opens the message's or
        // push's target.
        if (v.getId() == R.id.cancel_btn) {
            dismiss();
        } else {
            dismiss();
            if (message != null) {
                openMessageTarget();
            } else {
                openPushTarget();
            }
        }
    }

    private void openPushTarget() {
        // Reached only when `message` is null, which means the last show was a push.
        if (pushMessage.getObjectName().equals("HY:extention")) {
            //who see me
            BeautyVisitedListActivity.start(sfApplication.getContext());
        } else {
            NotificationHelper.openPushConversation(rongUserInfo, imUserInfo, pushMessage);
        }
    }

    private void openMessageTarget() {
        if (message.getContent() instanceof ExtentionMessage) {
            //who see me
            BeautyVisitedListActivity.start(sfApplication.getContext());
        } else {
            NotificationHelper.openConversation(rongUserInfo, imUserInfo, message);
        }
    }

    // dismisses the floating view after 15 seconds
    private void startAutoDismiss() {
        // This also removes any dismiss message already queued, so a timer that fired for an
        // earlier banner cannot close this one.
        cancelAutoDismiss();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the Timer's own thread, so the dismiss is handed to the
                // main-thread handler.
                handler.sendEmptyMessage(1);
            }
        };
        timer.schedule(timerTask, 15 * 1000);
    }

    /**
     * Cancelling the Timer ends its thread; each start creates a fresh Timer and task.
     */
    private void cancelAutoDismiss() {
        handler.removeMessages(1);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }
}
