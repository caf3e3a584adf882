/*
 * Decides how each incoming IM message or offline push reaches the user: queued to the running
 * app, shown as an overlay banner, shown as a full-screen notification activity, and posted as a
 * system notification. `dispatchMessage` queues the message in-app when the app is in front and no
 * notification activity is on top. Otherwise VIP users see every message, while other users see
 * only the first message from a sender not yet in `BeautyVisitCache`, and that sender is then
 * added to the cache. `dispatchPushMessage` shows every push while the account is online and
 * applies the same first-per-sender rule otherwise. The `show*` methods pick among the lock-screen
 * notifier, the floating banner and the two activities, based on lock state and overlay
 * permission.
 */
package com.zenvidor.hongyan.android.function.message;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.zenvidor.hongyan.android.activity.ActivityStack;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.preference.SharedPrefs;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.message.request.UserInfoRefreshRequest;
import com.zenvidor.hongyan.android.function.message.bean.MessageHolder;
import com.zenvidor.hongyan.android.utils.CustomerServiceHelper;
import com.zenvidor.hongyan.android.utils.network.NotificationHelper;

import io.rong.imkit.RongContext;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.push.notification.PushNotificationMessage;

import java.util.ArrayList;
import java.util.List;

public class MessageNotificationManager {

    private static volatile MessageNotificationManager instance;

    /**
     * Application context, fetched once when the singleton is built.
     */
    private Context context = sfApplication.getContext();

    private MessageNotificationManager() {
    }

    public static MessageNotificationManager getInstance() {
        if (instance == null) {
            synchronized (MessageNotificationManager.class) {
                if (instance == null) {
                    instance = new MessageNotificationManager();
                }
            }
        }
        return instance;
    }

    /**
     * Example for a non-VIP user in the background: the first message from sender X is not in the
     * cache, so X is recorded and a notification is shown. A second message from X finds X visited
     * and shows nothing.
     */
    public void dispatchMessage(final Message message) {
        boolean enqueue = !isNotificationBlocked();
        if (enqueue) {
            enqueueMessage(message);
        } else {
            if (AccountManager.getInstance().isVip()) {
                showMessageNotification(message);
            } else {
                BeautyVisitCache.getInstance(context).checkBeautyVisited(
                        message.getSenderUserId(), new BeautyVisitCache.OnCheckResultListener() {
                    @Override
                    public void onResult(String beautyId, boolean visited) {
                        if (!visited) {
                            BeautyVisitCache.getInstance(context).addBeautyIds(beautyId);
                            showMessageNotification(message);
                        }
                    }
                });

            }
        }
    }

    public void dispatchPushMessage(final PushNotificationMessage push) {
        // Online accounts get every push; offline ones get only the first push per sender, as in
        // `dispatchMessage`.
        if (AccountManager.getInstance().isOnline()) {
            showPushNotification(push);
        } else {
            BeautyVisitCache.getInstance(context).checkBeautyVisited(
                    push.getSenderId(), new BeautyVisitCache.OnCheckResultListener() {
                @Override
                public void onResult(String beautyId, boolean visited) {
                    if (!visited) {
                        BeautyVisitCache.getInstance(context).addBeautyIds(beautyId);
                        showPushNotification(push);
                    }
                }
            });
        }
    }

    private void enqueueMessage(Message message) {
        MessageHolder holder = new MessageHolder();
        holder.setMessage(message);
        sfApplication.postMessageHolder(holder);
    }

    private void showMessageNotification(final Message message) {
        // Checked again because the visited-cache callback can run later, after the initial load,
        // when the app may have come to the front; in that case the message goes to the in-app
        // queue.
        boolean blocked = isNotificationBlocked();
        if (!blocked) {
            enqueueMessage(message);
        } else {

            boolean overlayPermission = CustomerServiceHelper.hasOverlayPermission(context);
            boolean screenLocked = CustomerServiceHelper.isScreenLocked(context);
            // Locked with overlay permission uses the lock-screen notifier, and locked without it
            // uses the locked-screen activity. Unlocked with permission uses the floating banner,
            // and unlocked without it uses the non-VIP activity.
            if (screenLocked) {
                if (overlayPermission) {
                    sfApplication.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            LockScreenNotifier.getInstance().showMessage(message);

                        }
                    });

                } else {
                    // The non-VIP activity is finished first, so it does not remain behind the
                    // locked-screen activity.
                    finishNotVipActivity();
                    LockedMsgNotificationActivity.launchFromMessage(message);
                }
            } else {
                if (overlayPermission) {
                    sfApplication.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            FloatingNotificationView.getInstance().showMessage(message);

                        }
                    });

                } else {
                    NotVipNotificationActivity.startWithMessage(message);
                }
            }
            // A system notification is also attempted for every shown message, in addition to the
            // banner or activity.
            handleMessageReply(message, null);
        }
    }

    private void showPushNotification(final PushNotificationMessage push) {
        boolean overlayPermission = CustomerServiceHelper.hasOverlayPermission(context);
        boolean screenLocked = CustomerServiceHelper.isScreenLocked(context);
        if (screenLocked) {
            if (overlayPermission) {
                sfApplication.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        LockScreenNotifier.getInstance().showPushMessage(push);

                    }
                });

            } else {
                finishNotVipActivity();
                LockedMsgNotificationActivity.launchFromPush(push);
            }
        } else {
            if (overlayPermission) {
                sfApplication.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        FloatingNotificationView.getInstance().showPushMessage(push);

                    }
                });

            } else {
                NotVipNotificationActivity.startWithPush(push);
            }
        }
        handleMessageReply(null, push);
    }

    private void handleMessageReply(Message message, PushNotificationMessage push) {
        // The preference defaults to true, so replies are posted unless the user turned them off.
        // Exactly one of `message` and `push` is expected to be non-null.
        if (SharedPrefs.getInstance(context).getBoolean("isMsgReply", true)) {
            String senderId;
            if (message != null) {
                senderId = message.getSenderUserId();
            } else {
                senderId = push.getSenderId();
            }
            UserInfo userInfo = RongContext.getInstance().getUserInfoFromCache(senderId);
            // On a cache miss, the refresh request carries the pending message or push instead of
            // notifying now; an empty sender id leads to neither.
            if (userInfo == null) {
                if (!TextUtils.isEmpty(senderId)) {
                    List<String> ids = new ArrayList<>();
                    ids.add(senderId);
                    UserInfoRefreshRequest request = new UserInfoRefreshRequest(ids, context);
                    if (message != null) {
                        request.setPendingMessage(message);
                    } else {
                        request.setPendingPush(push);
                    }
                    request.get();
                }
            } else {
                if (message != null) {
                    NotificationHelper.getInstance(context).showNotification(message, userInfo);
                } else {
                    NotificationHelper.getInstance(context).showPushNotification(push, userInfo);
                }
            }

        }
    }

    /**
     * True whenever one of the two notification activities is on top, whatever the foreground
     * state. Otherwise it is true exactly when the app is in the background, where no screen can
     * show the in-app banner.
     */
    private boolean isNotificationBlocked() {
        boolean blocked;
        boolean foreground = CustomerServiceHelper.isAppForeground(context);
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if (activity instanceof NotVipNotificationActivity
                || activity instanceof LockedMsgNotificationActivity) {
            blocked = true;
        } else {
            blocked = !foreground;
        }
        return blocked;
    }

    /**
     * Finishes by class name, whatever instance of that activity is on the stack.
     */
    private void finishNotVipActivity() {
        ActivityStack.getInstance().finishActivityByClassName(
                NotVipNotificationActivity.class.getName());
    }
}
