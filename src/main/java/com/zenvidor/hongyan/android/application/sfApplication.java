/*
 * The process entry point. In onCreate it sets up shared singletons in order: the main handler,
 * ImHelper, the resource and density helpers, a started Volley queue, the database, and a receiver
 * for network changes. It then registers the IM message types, templates and listeners. The rest
 * is a static front for the preferences, the request queue, running work on the main thread and
 * the default EventBus, with several aliases for the same calls. The static getters need onCreate
 * to have run first.
 */
package com.zenvidor.hongyan.android.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.zenvidor.hongyan.android.common.ConnectChangeReceiver;
import com.zenvidor.hongyan.android.common.MessageBox;
import com.zenvidor.hongyan.android.db.DatabaseManager;
import com.zenvidor.hongyan.android.function.live.message.EntryMessage;
import com.zenvidor.hongyan.android.function.live.message.LiveGiftMessage;
import com.zenvidor.hongyan.android.function.live.message.LiveInBlackMessage;
import com.zenvidor.hongyan.android.function.live.message.LiveShutupMessage;
import com.zenvidor.hongyan.android.function.live.message.QuitMessage;
import com.zenvidor.hongyan.android.function.live.message.ShareMessage;
import com.zenvidor.hongyan.android.function.live.message.ZhenAiMessage;
import com.zenvidor.hongyan.android.function.message.ImUserInfoManager;
import com.zenvidor.hongyan.android.function.message.MessageNotificationManager;
import com.zenvidor.hongyan.android.function.message.bean.MessageHolder;
import com.zenvidor.hongyan.android.function.message.provide.AudioAndVideoTipsMessage;
import com.zenvidor.hongyan.android.function.message.provide.BanaccountMessage;
import com.zenvidor.hongyan.android.function.message.provide.BeautyUpgradeMessage;
import com.zenvidor.hongyan.android.function.message.provide.BeautyUpgradeMessageProvider;
import com.zenvidor.hongyan.android.function.message.provide.ChatExtensionModule;
import com.zenvidor.hongyan.android.function.message.provide.ExtentionMessage;
import com.zenvidor.hongyan.android.function.message.provide.GiftMessage;
import com.zenvidor.hongyan.android.function.message.provide.GiftMessageProvider;
import com.zenvidor.hongyan.android.function.message.provide.MessageBehaviorListener;
import com.zenvidor.hongyan.android.function.message.provide.OneSystemMessage;
import com.zenvidor.hongyan.android.function.message.provide.PrivateConversationProvider2;
import com.zenvidor.hongyan.android.function.message.provide.SystemConversationProvider;
import com.zenvidor.hongyan.android.function.message.provide.TwoSystemMessage;
import com.zenvidor.hongyan.android.function.message.provide.UpgradeMessage;
import com.zenvidor.hongyan.android.function.message.provide.UpgradeMessageProvider;
import com.zenvidor.hongyan.android.function.message.provide.VIPExpiredMessage;
import com.zenvidor.hongyan.android.function.message.provide.VipExpiredMessageProvider;
import com.zenvidor.hongyan.android.function.message.provide.VoiceOrVideoChatMessage;
import com.zenvidor.hongyan.android.function.message.provide.VoiceVideoChatMessageProvider;
import com.zenvidor.hongyan.android.utils.DensityUtils;
import com.zenvidor.hongyan.android.utils.ResUtils;

import java.util.Arrays;

import de.greenrobot.event.EventBus;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ReadReceiptMessage;

public class sfApplication extends Application {

    /**
     * Null before onCreate. Until then getAppContext, getContext and getPrefs throw
     * NullPointerException, and isReady returns false.
     */
    private static sfApplication instance;
    private static RequestQueue requestQueue;
    /**
     * Bound to the main looper, so posts through it run on the UI thread whichever thread makes
     * them.
     */
    private static Handler mainHandler;
    private static ImHelper imHelper;

    /**
     * Assigned in initIm, so it stays null until onCreate reaches that step.
     */
    public static ImUserInfoManager imUserInfoManager;

    /**
     * An instance field, reached through getInstance().
     */
    public DatabaseManager databaseManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any other step, so code those steps call can already use the static
        // getters.
        instance = this;
        mainHandler = new Handler(Looper.getMainLooper());
        imHelper = new ImHelper();
        ResUtils.init(this);
        DensityUtils.init(this);
        // The queue is assembled by hand, with its disk cache in the app's cache directory.
        // start() launches its dispatcher threads, and without it no queued request would ever
        // run.
        requestQueue = new RequestQueue(new DiskBasedCache(getCacheDir()), new BasicNetwork(new HurlStack()));
        requestQueue.start();
        databaseManager = DatabaseManager.getInstance(this);
        ConnectChangeReceiver.refreshNetworkType(this);
        // Registered in code, on the application, and kept for the life of the process. From
        // Android 7 on, this connectivity broadcast reaches only receivers registered this way.
        registerReceiver(new ConnectChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        initIm();
    }

    private void initIm() {
        // Each custom content class is registered with the IM kit here, before any connect starts.
        for (Class<? extends MessageContent> type : Arrays.asList(GiftMessage.class, ExtentionMessage.class,
                UpgradeMessage.class, VIPExpiredMessage.class, OneSystemMessage.class, TwoSystemMessage.class,
                BeautyUpgradeMessage.class, VoiceOrVideoChatMessage.class, AudioAndVideoTipsMessage.class,
                BanaccountMessage.class, EntryMessage.class, QuitMessage.class, LiveGiftMessage.class,
                ShareMessage.class, ZhenAiMessage.class, LiveShutupMessage.class, LiveInBlackMessage.class)) {
            RongIM.registerMessageType(type);
        }
        // Kept in a local because ImUserInfoManager is given this same instance that is registered
        // as the private conversation template.
        PrivateConversationProvider2 privateProvider = new PrivateConversationProvider2();
        RongIM.registerConversationTemplate(privateProvider);
        RongIM.registerConversationTemplate(new SystemConversationProvider());
        imUserInfoManager = new ImUserInfoManager(privateProvider);
        RongIM.registerMessageTemplate(new GiftMessageProvider());
        RongIM.registerMessageTemplate(new UpgradeMessageProvider());
        RongIM.registerMessageTemplate(new BeautyUpgradeMessageProvider());
        RongIM.registerMessageTemplate(new VipExpiredMessageProvider());
        RongIM.registerMessageTemplate(new VoiceVideoChatMessageProvider());
        RongIM.setConversationBehaviorListener(new MessageBehaviorListener());
        RongExtensionManager.getInstance().registerExtensionModule(new ChatExtensionModule());
        // Every connect of the app (splash, sign-in, reconnect) reports its status through it.
        RongIM.getInstance().setConnectionStatusListener(new RongConnectionStatusListener(this));
        // A ban message is posted whatever its conversation type. Chat room messages and read
        // receipts are otherwise ignored. The two system message types are also wrapped in a
        // MessageBox event before the notification dispatch. For example, a TwoSystemMessage in a
        // private chat posts a MessageBox and is then dispatched, while a live gift in a chat room
        // does nothing here.
        RongIM.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            @Override
            public boolean onReceived(Message message, int left) {
                MessageContent content = message.getContent();
                if (content instanceof BanaccountMessage) {
                    postEvent(content);
                } else if (message.getConversationType() != Conversation.ConversationType.CHATROOM
                        && !(content instanceof ReadReceiptMessage)) {
                    if (content instanceof OneSystemMessage || content instanceof TwoSystemMessage) {
                        MessageBox box = new MessageBox();
                        box.setMessage(message);
                        postEvent(box);
                    }
                    MessageNotificationManager.getInstance().dispatchMessage(message);
                }
                return false;
            }
        });
    }

    public static sfApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static Context getContext() {
        return getAppContext();
    }

    public static SharedPreferences getPrefs() {
        // Opens preference_default, a different file from the preference_sayhello file
        // MainActivity reads. MainActivity keeps new_fans_num in this one.
        return instance.getSharedPreferences("preference_default", Context.MODE_PRIVATE);
    }

    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * Opens chats: the IM kit's conversation screen, or the system messages screen.
     */
    public static ImHelper getImHelper() {
        return imHelper;
    }

    /**
     * An alias that returns the same ImHelper as getImHelper.
     */
    public static ImHelper getChatHelper() {
        return imHelper;
    }

    public static boolean isReady() {
        return instance != null;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable finishes before this returns. From any other thread it
        // is only queued and runs later.
        if (isMainThread()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    // Every screen is on the event bus for its whole life (IActivity's onEventMainThread handlers).
    public static void registerActivity(Activity activity) {
        // registerActivity and register both reach the same call, and removeActivity and
        // unregisterActivity both unregister.
        register(activity);
    }

    public static void unregisterActivity(Activity activity) {
        unregister(activity);
    }

    public static void removeActivity(Activity activity) {
        unregister(activity);
    }

    public static EventBus getEventBus() {
        return EventBus.getDefault();
    }

    /**
     * With this EventBus, onEventMainThread subscribers get the event on the main thread whichever
     * thread posts it, so the IM receive listener can post directly.
     */
    public static void postEvent(Object event) {
        EventBus.getDefault().post(event);
    }

    public static void postMessageHolder(MessageHolder holder) {
        postEvent(holder);
    }

    public static void post(Object event) {
        postEvent(event);
    }

    public static void register(Object subscriber) {
        // This EventBus throws if the same subscriber is registered twice or has no onEvent
        // methods.
        EventBus.getDefault().register(subscriber);
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    /**
     * This pair, and registerEvents and unregisterEvents below, are aliases for register and
     * unregister.
     */
    public static void registerEventBus(Object subscriber) {
        register(subscriber);
    }

    public static void unregisterEventBus(Object subscriber) {
        unregister(subscriber);
    }

    public static void registerEvents(Object subscriber) {
        register(subscriber);
    }

    public static void unregisterEvents(Object subscriber) {
        unregister(subscriber);
    }
}
