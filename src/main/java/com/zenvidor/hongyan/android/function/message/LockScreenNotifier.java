/*
 * Shows an incoming chat message or push notification in an overlay window above the lock screen,
 * through one lazily created shared instance. showMessage and showPushMessage store the current
 * item and clear the other one. They send "who visited me" extension items to showNotification and
 * chat items to showContent. Both fill one reused view and add it to the WindowManager at most
 * once, tracked by the attached flag. A tap removes the overlay and opens the visitor list or the
 * conversation, depending on whether message or pushMessage is set.
 */
package com.zenvidor.hongyan.android.function.message;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.function.detail.BeautyVisitedListActivity;
import com.zenvidor.hongyan.android.function.message.bean.ExtentionValue;
import com.zenvidor.hongyan.android.function.message.bean.HongyanImUserInfo;
import com.zenvidor.hongyan.android.function.message.provide.ExtentionMessage;
import com.zenvidor.hongyan.android.function.message.request.PublicImUserInfoRequest;
import com.zenvidor.hongyan.android.utils.MessageTextFormatter;
import com.zenvidor.hongyan.android.utils.ResUtils;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;
import com.zenvidor.hongyan.android.utils.network.NotificationHelper;
import com.zenvidor.hongyan.android.utils.network.RequestError;

import io.rong.imkit.RongContext;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.push.notification.PushNotificationMessage;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LockScreenNotifier implements View.OnClickListener {
    /**
     * Assigned once by getInstance and returned by every later call.
     */
    public static LockScreenNotifier instance;
    private Context context;

    private Message message;
    private PushNotificationMessage pushMessage;
    /**
     * Set to true after each tap on the overlay; nothing in this class resets it.
     */
    public static boolean wasClicked = false;

    /**
     * Stays null when the reflective lookup fails, and isScreenOn then always reports false.
     */
    private Method isScreenOnMethod;

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    /**
     * True from addView until removeView, so repeated show calls do not add the same view to the
     * window twice.
     */
    private boolean attached = false;

    private View rootView;

    private ImageButton closeButton;
    private TextView usernameText;
    private TextView contentText;
    private TextView appNameText;

    private String senderId;

    /**
     * Sender info found in the Rong cache by showContent; null on a cache miss.
     */
    private UserInfo userInfo = null;
    /**
     * Sender info from the server reply; it is passed together with userInfo when a conversation
     * is opened, and either one may be null.
     */
    private HongyanImUserInfo imUserInfo = null;


    /**
     * Uses the application context, so the shared instance holds no activity.
     */
    private LockScreenNotifier() {
        context = sfApplication.getAppContext();
        initLayoutParams();
        try {
            // PowerManager.isScreenOn is looked up by reflection
            isScreenOnMethod = PowerManager.class.getMethod("isScreenOn");
        } catch (Exception ex) {

        }
    }

    /**
     * Double-checked locking: the unsynchronized null check skips the lock once the instance
     * exists.
     */
    public static LockScreenNotifier getInstance() {
        if (instance == null) {
            synchronized (LockScreenNotifier.class) {
                if (instance == null) {
                    instance = new LockScreenNotifier();
                }
            }
        }
        return instance;
    }


    private void initLayoutParams() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Full-width window that wraps its content height, of a system-level window type, shown
        // over the keyguard and asking to turn the screen on when it is added.
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON, PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.CENTER;
    }

    private void initView() {
        // The view is inflated only once, and later calls overwrite the text of the same widgets.
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.locked_notification_view_layout, null);
            closeButton = (ImageButton) rootView.findViewById(R.id.close_btn);
            usernameText = (TextView) rootView.findViewById(R.id.username_tv);
            contentText = (TextView) rootView.findViewById(R.id.content_tv);
            appNameText = (TextView) rootView.findViewById(R.id.app_name_tv);
            // The label is the app name string directly followed by the message string.
            appNameText.setText(ResUtils.getString(R.string.app_name) + ResUtils.getString(R.string.str_msg));
            rootView.setOnClickListener(this);
            // The close button only takes the view away; it opens nothing.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeView();
                }
            });
        }
    }

    /**
     * Clearing pushMessage makes onClick follow the message path.
     */
    public void showMessage(Message message) {
        assert sfApplication.isReady();
        this.message = message;
        this.pushMessage = null;
        // Extension content carries the visitor count; any other content is formatted as chat text
        // for the sender.
        if (message.getContent() instanceof ExtentionMessage) {
            showNotification(this.message, this.pushMessage);
        } else {
            this.senderId = message.getSenderUserId();
            showContent(MessageTextFormatter.format(message));
        }
    }

    private void showNotification(Message message, PushNotificationMessage pushMessage) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // With the screen off, the overlay is removed first, so the attach check below adds the
        // window again and the turn-screen-on flag is applied anew.
        if (!isScreenOn(powerManager)) {
            removeView();
        }

        initView();
        usernameText.setText(ResUtils.getString(R.string.title_who_visit_me));
        // A non-null message means showMessage called this. For example, a parsed num of 3 is
        // formatted into the description string as "3". Push items show their push text instead.
        if (message != null) {
            ExtentionValue.WhoSeeMeValueBean seeMe = ExtentionValue.fromJson(((ExtentionMessage) this.message.getContent()).getMsgInfo(), ExtentionValue.WhoSeeMeValueBean.class);
            String string = ResUtils.getString(R.string.str_who_see_message_desc);
            int count = seeMe.getNum();
            contentText.setText(String.format(string, String.valueOf(count)));
        } else {
            contentText.setText(pushMessage.getPushContent());
        }
        // Adds the view only when it is not already in a window.
        if (rootView.getParent() == null && !attached) {
            windowManager.addView(rootView, layoutParams);
            attached = true;
        }
    }

    /**
     * Clearing message makes onClick follow the push path; the object name "HY:extention" marks a
     * visitor notice.
     */
    public void showPushMessage(PushNotificationMessage pushMessage) {
        assert sfApplication.isReady();
        this.pushMessage = pushMessage;
        this.message = null;
        if (pushMessage.getObjectName().equals("HY:extention")) {
            showNotification(this.message, this.pushMessage);
        } else {
            this.senderId = pushMessage.getSenderId();
            showContent(MessageTextFormatter.formatPush(pushMessage));
        }
    }

    private void showContent(String content) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Same screen-off re-attach as in showNotification.
        if (!isScreenOn(powerManager)) {
            removeView();
        }

        initView();
        // On a cache miss, the name stays blank until loadSenderInfo gets a reply from the server.
        userInfo = RongContext.getInstance().getUserInfoFromCache(senderId);
        if (userInfo != null) {
            usernameText.setText(userInfo.getName());
        } else {
            loadSenderInfo();
        }
        contentText.setText(content);

        if (rootView.getParent() == null && !attached) {
            windowManager.addView(rootView, layoutParams);
            attached = true;
        }
    }

    private void loadSenderInfo() {
        // The earlier sender's name and info are dropped until this sender's arrive.
        imUserInfo = null;
        usernameText.setText("");
        List<String> senderIds = new ArrayList<>();
        senderIds.add(senderId);
        // senderId is read when the reply arrives, so once a newer message has changed senderId, a
        // reply for an earlier sender finds no entry and is ignored.
        new PublicImUserInfoRequest(senderIds, new BaseJsonRequest.SimpleCallback<Map<String, HongyanImUserInfo>>() {
            @Override
            public void onSuccess(Map<String, HongyanImUserInfo> data) {
                if (data != null) {
                    HongyanImUserInfo info = data.get(senderId);
                    if (info != null) {
                        imUserInfo = info;
                        usernameText.setText(imUserInfo.getNickname());
                    }
                }
            }

            @Override
            public void onFailure(RequestError error) {

            }
        }).get();
    }

    /**
     * removeView throws IllegalArgumentException for a view that is not attached, and that is
     * ignored here; attached is reset in every case so the next show can add the view again.
     */
    private void removeView() {
        if (rootView != null) {
            try {
                windowManager.removeView(rootView);
            } catch (IllegalArgumentException ex) {

            }
        }
        attached = false;
    }

    /**
     * Reports false when the lookup failed or the call throws, which makes the show methods remove
     * and re-add the overlay.
     */
    private boolean isScreenOn(PowerManager powerManager) {
        boolean isScreenOn = false;
        try {
            if (isScreenOnMethod != null) {
                isScreenOn = (Boolean) isScreenOnMethod.invoke(powerManager);
            }
        } catch (Exception ex) {

        }
        return isScreenOn;
    }

    /**
     * Removes the overlay before opening anything; the target is chosen by which of message or
     * pushMessage is non-null.
     */
    @Override
    public void onClick(View v) {
        removeView();
        if (message != null) {
            openMessageTarget();
        } else {
            openPushTarget();
        }
        wasClicked = true;
    }

    private void openPushTarget() {
        if (pushMessage.getObjectName().equals("HY:extention")) {
            BeautyVisitedListActivity.start(sfApplication.getAppContext());
        } else {
            NotificationHelper.openPushConversation(userInfo, imUserInfo, pushMessage);
        }
    }

    /**
     * Only extension type 3 opens the visitor list; other extension types just close the overlay.
     */
    private void openMessageTarget() {
        if (message.getContent() instanceof ExtentionMessage) {
            if (((ExtentionMessage) message.getContent()).getType() == 3) {
                BeautyVisitedListActivity.start(sfApplication.getAppContext());
            }
        } else {
            NotificationHelper.openConversation(userInfo, imUserInfo, message);
        }
    }

}
