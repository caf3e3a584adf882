/*
 * Shows a lock-screen card for one incoming chat item, either a live IM Message or a push
 * notification, and opens the matching screen when it is tapped. The two static launchers put the
 * object into an intent extra; onCreate and onNewIntent read both extras and call bindContent,
 * which picks the "who visited me" layout or a sender-name-plus-text layout. Sender names come
 * from the IM user cache or, on a miss, from a network request whose result in hyUserInfo is
 * handed to the click handler along with rongUserInfo. A screen-state monitor finishes the
 * activity when the screen turns off, and onNewIntent takes a 5-second wake lock when a new item
 * arrives while the screen is off.
 */
package com.zenvidor.hongyan.android.function.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.ActivityStack;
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

public class LockedMsgNotificationActivity extends Activity {

    private static final String TAG = LockedMsgNotificationActivity.class
            .getSimpleName();

    private String senderId;
    private Message message;
    private View rootView;
    private TextView usernameView;
    private TextView contentView;
    private TextView appNameView;
    private PushNotificationMessage pushMessage;
    private PowerManager.WakeLock wakeLock;
    private MessageHelper screenStateMonitor;
    private Method isScreenOnMethod;
    private HongyanImUserInfo hyUserInfo = null;
    private UserInfo rongUserInfo = null; //用于初始化会话

    /**
     * Starts from the application context rather than an activity, which is why
     * FLAG_ACTIVITY_NEW_TASK is needed; the message travels under the "message" key that onCreate
     * and onNewIntent read back.
     */
    public static void launchFromMessage(Message message) {
        Intent intent = new Intent();
        intent.putExtra("message", message);
        intent.setClass(sfApplication.getContext(), LockedMsgNotificationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sfApplication.getContext().startActivity(intent);
    }

    /**
     * Puts the push under the "pushMessage" key only, so the "message" extra stays null and
     * bindContent takes the push branch.
     */
    public static void launchFromPush(PushNotificationMessage message) {
        Intent intent = new Intent();
        intent.putExtra("pushMessage", message);
        intent.setClass(sfApplication.getContext(), LockedMsgNotificationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sfApplication.getContext().startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, and the two window flags let the
        // card appear above the keyguard and switch the screen on.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.locked_notification_view_layout);
        ActivityStack.getInstance().pushActivity(this);
        initViews();
        // Each launcher sets only one of the two extras, so the other one comes back null;
        // bindContent needs at least one of them to be non-null.
        pushMessage = getIntent().getParcelableExtra("pushMessage");
        message = getIntent().getParcelableExtra("message");
        bindContent();
        screenStateMonitor = new MessageHelper(this);
        screenStateMonitor.setListener(new MessageHelper.MessageListener() {

            @Override
            public void onScreenOn() {

            }

            @Override
            public void onScreenOff() {
                // Turning the screen off closes the card, so it does not stay behind once the
                // device locks again.
                finish();
            }
        });
        screenStateMonitor.register();
        try {
            // isScreenOn is looked up by reflection; if the lookup fails, the field stays null and
            // isScreenOn(pm) reports false.
            isScreenOnMethod = PowerManager.class.getMethod("isScreenOn");
        } catch (Exception e) {
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Releasing first sets wakeLock to null, so acquireWakeLock builds a new timed lock for
        // each item that arrives while the screen is off.
        if (!isScreenOn(pm)) {
            releaseWakeLock();
            acquireWakeLock();
        }
        pushMessage = intent.getParcelableExtra("pushMessage");
        message = intent.getParcelableExtra("message");
        bindContent();
    }

    private void initViews() {
        rootView = findViewById(R.id.root_rl);
        usernameView = (TextView) findViewById(R.id.username_tv);
        contentView = (TextView) findViewById(R.id.content_tv);
        appNameView = (TextView) findViewById(R.id.app_name_tv);
        appNameView.setText(ResUtils.getString(R.string.app_name)+ResUtils.getString(R.string.str_msg));

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A push takes priority over a message here, and the card finishes after any tap,
                // even when neither branch opens anything.
                if (pushMessage != null) {
                    handlePushClick();
                } else if (message != null) {
                    handleMessageClick();
                }
                finish();
            }
        });

    }

    private void handleMessageClick() {
        if (message.getContent() instanceof ExtentionMessage) {
            // Only extension type 3 opens the visitor list; other extension types do nothing
            // except close the card.
            if (((ExtentionMessage) message.getContent()).getType() == 3) {
               // 前往「谁看过我」页面
                 BeautyVisitedListActivity.start(sfApplication.getContext());
            }
        } else {
            // Either user-info argument can be null if the cache missed and the network lookup has
            // not returned yet.
            NotificationHelper.openConversation(rongUserInfo,hyUserInfo ,message);
        }
    }

    private void handlePushClick() {
         // The object name "HY:extention" marks a visitor push, which matches the ExtentionMessage
         // case on the live-message path.
         if (pushMessage.getObjectName().equals("HY:extention")) {
            // 前往「谁看过我」页面
            BeautyVisitedListActivity.start(sfApplication.getContext());
        } else {
            NotificationHelper.openPushConversation(rongUserInfo,hyUserInfo, pushMessage);
        }
    }

    private void bindContent() {
        if (message == null) {
            // When both extras are present, the live message wins because it is checked first.
            if (pushMessage.getObjectName().equals("HY:extention")) {
                bindExtentionContent();
            } else {
                bindPushContent();
            }
        } else {
            if (message.getContent() instanceof ExtentionMessage) {
                bindExtentionContent();
            } else {
                bindMessageContent();
            }
        }
    }

    private void bindExtentionContent() {
        usernameView.setText(ResUtils.getString(R.string.title_who_visit_me));
        if (message != null) {
            // Parses the extension's JSON payload into the visitor bean and puts its count, as a
            // string, into the localized description template.
            ExtentionValue.WhoSeeMeValueBean value = ExtentionValue.fromJson(((ExtentionMessage)
                            message.getContent()).getMsgInfo(),
                    ExtentionValue.WhoSeeMeValueBean.class);
            int count = value.getNum();
            String desc = ResUtils
                    .getString(R.string.str_who_see_message_desc);
            contentView.setText(String.format(desc, String.valueOf(count)));
        } else {
            // A push carries no parsed count, so its ready-made push text is shown unchanged.
            contentView.setText(pushMessage.getPushContent());
        }
    }

    private void bindMessageContent() {
        senderId = message.getSenderUserId();
        //从缓存中获取rong会话用户的基本信息，用来初始化会话
        rongUserInfo = RongContext.getInstance().getUserInfoFromCache(
                senderId);
        String content = MessageTextFormatter.format(message);
        // A cache hit shows the IM name at once; a miss falls back to the server lookup, and the
        // content text is set in both cases.
        if (rongUserInfo != null) {
            usernameView.setText(rongUserInfo.getName());
        } else {
            loadUserInfo();
        }
        contentView.setText(content);
    }

    private void bindPushContent() {
        // Unlike bindMessageContent, this path checks for null, so a missing push leaves the
        // previous text in place.
        if (pushMessage != null) {
            senderId = pushMessage.getSenderId();
            rongUserInfo = RongContext.getInstance().getUserInfoFromCache(senderId);
            String content = MessageTextFormatter.formatPush(pushMessage);
            if (rongUserInfo != null) {
                usernameView.setText(rongUserInfo.getName());
            } else {
                loadUserInfo();
            }
            contentView.setText(content);
        }
    }

    private void loadUserInfo() {
        // The earlier sender's name and info are dropped until this sender's arrive.
        hyUserInfo = null;
        usernameView.setText("");
        List<String> imUserIds = new ArrayList<>();
        imUserIds.add(senderId);
        PublicImUserInfoRequest request = new PublicImUserInfoRequest
                (imUserIds, new BaseJsonRequest.SimpleCallback<Map<String, HongyanImUserInfo>>() {
                    @Override
                    public void onSuccess(Map<String, HongyanImUserInfo> map) {
                        if (map != null) {
                            // senderId is read when the response arrives, not when the request was
                            // sent; a late reply for an earlier sender leaves the name blank if
                            // its map lacks the current id.
                            HongyanImUserInfo item = map.get(senderId); //发送人对象
                            if (item != null) {
                                hyUserInfo = item;
                                usernameView.setText(hyUserInfo.getNickname()); //名字
                            }
                        }
                    }

                    @Override
                    public void onFailure(RequestError error) {
                    }
                });
        request.get();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the stack push, the screen monitor registration and any held wake lock taken
        // during the activity's life.
        ActivityStack.getInstance().popActivity(this);
        screenStateMonitor.unregister();
        releaseWakeLock();
    }

    private boolean isScreenOn(PowerManager pm) {
        boolean ret = false;
        try {
            if (isScreenOnMethod != null) {
                // The reflected call returns a boxed Boolean, which is unboxed into ret.
                ret = (Boolean) isScreenOnMethod.invoke(pm);
            }
        } catch (Exception e) {
        }
        return ret;
    }

    @SuppressWarnings("deprecation")
    private void acquireWakeLock() {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(
                    Context.POWER_SERVICE);
            // ACQUIRE_CAUSES_WAKEUP makes acquiring the lock switch the screen on, not just keep
            // it on; the lock is created once and reused until released.
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                            | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                    this.getClass().getSimpleName());
        }
        // The 5000 ms timeout lets the system drop the lock by itself even if releaseWakeLock is
        // never called.
        wakeLock.acquire(5 * 1000);
    }

    private void releaseWakeLock() {
        // The isHeld check is there because the timed lock may already have expired, and releasing
        // an unheld lock throws.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }
}
