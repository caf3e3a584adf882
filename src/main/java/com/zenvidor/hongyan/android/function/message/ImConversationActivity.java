/*
 * Runs a one-to-one chat screen around an embedded ImConversationFragment and, mostly for a role 0
 * user talking to a role 1 user, keeps a paid "youpiao" message balance and the qinmi level in
 * step with the chat. onCreate binds views and listeners, reads the peer id from the intent URI
 * and builds the balance bar; onStart loads the peer's profile, which decides which loads and
 * panels follow; onResume starts a 30-second poll of talk limits and blacklist state. The shown
 * balance is the server count minus locally recorded sends. sendMessageListener charges each new
 * message, and intercept stores unsent messages locally while the balance is short. Network and
 * timer results reach the views through messageHandler, and delayed tips go through tipsHandler.
 */
package com.zenvidor.hongyan.android.function.message;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.application.AppEventDispatcher;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.common.DebouncedClickListener;
import com.zenvidor.hongyan.android.db.DatabaseManager;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.buy.BuyPlaceholder;
import com.zenvidor.hongyan.android.function.buy.VipBuyDialog;
import com.zenvidor.hongyan.android.function.buy.stamp.StampDialog;
import com.zenvidor.hongyan.android.function.common.MessageDialog;
import com.zenvidor.hongyan.android.function.detail.GirlDetailActivity;
import com.zenvidor.hongyan.android.function.detail.bean.BlacklistEvent;
import com.zenvidor.hongyan.android.function.detail.data.AttentionRequest;
import com.zenvidor.hongyan.android.function.gift.SendGiftActivity;
import com.zenvidor.hongyan.android.function.honey.HoneyActivity;
import com.zenvidor.hongyan.android.function.message.bean.BeautyStarGiftRankBean;
import com.zenvidor.hongyan.android.function.message.bean.CommonQinmiLevelBean;
import com.zenvidor.hongyan.android.function.message.bean.CommonTalkLimitsBean;
import com.zenvidor.hongyan.android.function.message.bean.ConversationEvent;
import com.zenvidor.hongyan.android.function.message.bean.CountBean;
import com.zenvidor.hongyan.android.function.message.bean.HongyanImUserInfo;
import com.zenvidor.hongyan.android.function.message.bean.MessageItemInfo;
import com.zenvidor.hongyan.android.function.message.bean.MoreMenuEvent;
import com.zenvidor.hongyan.android.function.message.bean.ToggleBean;
import com.zenvidor.hongyan.android.function.message.bean.UserYoupiaoInfo;
import com.zenvidor.hongyan.android.function.message.request.BeautyStarGiftRankRequest;
import com.zenvidor.hongyan.android.function.message.request.BlacklistCheck2Request;
import com.zenvidor.hongyan.android.function.message.request.BlacklistCheckRequest;
import com.zenvidor.hongyan.android.function.message.request.CommonQinmiLevelRequest;
import com.zenvidor.hongyan.android.function.message.request.CommonTalkLimitsRequest;
import com.zenvidor.hongyan.android.function.message.request.PublicImUserInfoRequest;
import com.zenvidor.hongyan.android.function.message.request.UserHasSentMessageRequest;
import com.zenvidor.hongyan.android.function.message.request.UserYoupiaoRequest;
import com.zenvidor.hongyan.android.function.message.task.BeautyReplyManager;
import com.zenvidor.hongyan.android.function.message.task.ClickStatistics;
import com.zenvidor.hongyan.android.function.message.task.ClickUploader;
import com.zenvidor.hongyan.android.function.message.task.ConversationYoupiaoBar;
import com.zenvidor.hongyan.android.function.message.task.QinmiLevelTracker;
import com.zenvidor.hongyan.android.function.message.task.YoupiaoBalanceManager;
import com.zenvidor.hongyan.android.function.message.provide.AudioAndVideoTipsMessage;
import com.zenvidor.hongyan.android.function.message.provide.GiftMessage;
import com.zenvidor.hongyan.android.function.message.view.ErrorRetryDialog;
import com.zenvidor.hongyan.android.function.message.view.MorePopupWindow;
import com.zenvidor.hongyan.android.function.message.view.ShutUpDialog;
import com.zenvidor.hongyan.android.function.otheruser.OtherUserActivity;
import com.zenvidor.hongyan.android.function.recommend.girl.BeautyRankLoader;
import com.zenvidor.hongyan.android.function.recommend.starbeauty.StarBeautyManager;
import com.zenvidor.hongyan.android.preference.SharedPrefs;
import com.zenvidor.hongyan.android.utils.CustomerServiceHelper;
import com.zenvidor.hongyan.android.utils.DensityUtils;
import com.zenvidor.hongyan.android.utils.LevelUtils;
import com.zenvidor.hongyan.android.utils.ResUtils;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;
import com.zenvidor.hongyan.android.utils.network.RequestError;
import com.zenvidor.hongyan.android.view.BeautyRankDialog;
import com.zenvidor.hongyan.android.view.BlacklistDialog;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.UriFragment;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.UIMessage;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the fragment's send interceptor, so intercept below decides per outgoing message whether
 * it is kept locally instead of sent.
 */
public class ImConversationActivity extends SystemBarTintActivity implements ImConversationFragment.SendInterceptor {
    /**
     * Codes 1, 5, 6 and 7 go to messageHandler; codes 2 and 0x100 go to tipsHandler.
     */
    private static final int WHAT_REFRESH = 5;
    /**
     * Poll period for talk limits and blacklist state: 30000 ms, so one round every 30 seconds.
     */
    private static final int TIME_REFRESH = 30000;
    private static final int WHAT_MSG_LIMIT = 1;
    private static final int WHAT_TIPS = 2;
    private static final int WHAT_SENDGIFTTIPS_VISIBLE = 0x00000100;
    /**
     * Balances at or above this are shown in ten-thousands: 123456 shows as 12 plus the
     * ten-thousand unit, while 99999 shows in full.
     */
    private static final int TEN_THOUSAND_UNIT_MIN = 100000;
    private static final int WHAT_YOUPIAO = 6;
    private static final int WHAT_YOUPIAO_NOT_ENOUGH = 7;
    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so network callbacks, the timer thread and the send listener all funnel view updates
     * through here.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_MSG_LIMIT:
                    applyTalkLimits((CommonTalkLimitsBean) msg.obj);
                    break;
                case WHAT_REFRESH:
                    refreshUnreadCount();
                    break;
                // obj carries the balance returned by consumeYoupiao, which replaces the field so
                // later checks in the send listener and intercept see the charged value.
                case WHAT_YOUPIAO:
                    youpiaoInfo = (UserYoupiaoInfo) msg.obj;
                    postageView.setText(formatYoupiao(youpiaoInfo));
                    // After a charge the bar hides while the balance still covers a message and
                    // appears once it runs out; the label then flashes through showConsumeTips.
                    if (youpiaoInfo.isYoupiaoEnough()) {
                        chatLimitView.setVisibility(View.GONE);
                    } else {
                        chatLimitController.showBar();
                    }
                    showConsumeTips();
                    break;
                case WHAT_YOUPIAO_NOT_ENOUGH:
                    chatLimitController.showBar();
                    break;
            }
        }
    };
    private VipBuyDialog purchaseDialog;
    private StampDialog stampDialog;
    private ConversationYoupiaoBar chatLimitController;
    private View consumeTipsView;
    private View chatLimitView;
    private UserYoupiaoInfo youpiaoInfo;
    private TextView attendView;
    private TextView postageView;
    private TextView qqCheckView;
    private TextView weichatView;
    private boolean stampPending = false;
    private boolean purchasePending = false;
    private LinearLayout attendLayout;
    private ImageView honeyLevelView;
    private QinmiLevelTracker qinmiHelper;
    private CommonQinmiLevelBean qinmiLevelBean;
    private LinearLayout sendGiftLayout;
    private ImageButton sendGiftButton;
    private TextView sendGiftTipsView;
    private SharedPrefs preferenceHelper;
    private boolean showSendGiftTips;
    private View youpiaoLayout;
    private ClickStatistics toolbarHelper;
    private YoupiaoBalanceManager consumeRecorder;
    private String currentUid;
    private BeautyRankLoader beautyRankLoader;
    private TextView unreadCountView;
    private TextView chatTipsView;
    private boolean blacklisted = false;
    /**
     * Charges one unit of balance per outgoing message. Gift messages and resends of failed
     * messages are skipped. A message is charged only when its object name is still null and no
     * ConversationEvent has flagged it. Nothing is charged while the balance is unloaded or the
     * user chats forever. When the balance is short, only the limit bar is shown, through the
     * handler.
     */
    private RongIM.OnSendMessageListener sendMessageListener = new RongIM.OnSendMessageListener() {
        @Override
        public io.rong.imlib.model.Message onSend(io.rong.imlib.model.Message message) {
            if (!(message.getContent() instanceof GiftMessage) && message.getSentStatus() != io.rong.imlib.model.Message.SentStatus.FAILED) {
                if (message.getObjectName() == null && !skipNextSendCheck) {
                    if (youpiaoInfo != null && !youpiaoInfo.isChatForever()) {
                        if (youpiaoInfo.isYoupiaoEnough()) {
                            Message msg = new Message();
                            msg.what = WHAT_YOUPIAO;
                            msg.obj = consumeRecorder.consumeYoupiao();
                            messageHandler.sendMessage(msg);
                        } else {
                            messageHandler.sendEmptyMessage(WHAT_YOUPIAO_NOT_ENOUGH);
                        }
                    }
                }
                // Cleared after every message that passes the gift and failed checks, so one
                // ConversationEvent exempts exactly the next such message.
                skipNextSendCheck = false;
            }
            return message;
        }

        @Override
        public boolean onSent(io.rong.imlib.model.Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
            return false;
        }
    };
    /**
     * Set by the ConversationEvent handler and read once by sendMessageListener.
     */
    private boolean skipNextSendCheck = false;
    private BeautyRankDialog beautyRankDialog;
    /**
     * 显示消费提示框
     */
    private boolean consumeTipsChecked = false;
    /**
     * The two load flags gate tryApplyYoupiao, so the local consumption is subtracted only once
     * both the server balance and the record sum are in.
     */
    private boolean youpiaoLoaded = false;
    private boolean consumeTotalLoaded = false;
    /**
     * Sum of the counts of all locally stored message records, set by loadConsumeTotal.
     */
    private int consumeTotal;
    /**
     * 更多图标
     */
    private MorePopupWindow morePopupWindow;
    /**
     * The current user's role, read once in onCreate. The branches below compare it, and the
     * peer's role, against 0 and 1.
     */
    private int role;
    /**
     * Turned false in loadQinmiLevel once the qinmi level reaches the top value, which stops qinmi
     * tracking of further sent and received messages.
     */
    private boolean chatAllowed = true;
    private Uri dataUri;
    private String title;
    private BlacklistDialog blacklistDialog;
    private HongyanImUserInfo userInfo;
    private ErrorRetryDialog errorDialog;
    private TextView starRankView;
    private RelativeLayout loadingLayout;
    /**
     * Ticks of the loading timer; the overlay appears once it passes 3 while dataLoaded is still
     * false.
     */
    private int loadingCounter = 0;
    private Timer loadingTimer;
    private TimerTask loadingTask;
    /**
     * 自己的id
     */
    private String selfUid;
    /**
     * 会话框头部控件
     */
    private LinearLayout backLayout;
    private TextView reportView;
    private TextView titleView;
    private ShutUpDialog shutUpDialog;
    private ImConversationFragment conversationFragment;

    private ConversationHandler tipsHandler;

    /**
     * Set by the first successful qinmi or youpiao load; it keeps the loading timer from showing
     * the overlay.
     */
    private boolean dataLoaded = false;


    private View rootLayout;
    private TextView distanceView;
    private Timer refreshTimer;
    private TimerTask refreshTask;
    private static final int TIPS_TIME = 300000;
    private TextView shutUpTipsView;

    /**
     * The first call in an activity checks a per-user preference. If this user has never seen the
     * tip, it inflates the stub and places it under the balance layout. The tip starts a third of
     * its own width left of that layout's centre: left 200 and width 120 with a 90-wide tip gives
     * 260 - 30 = 230. It bounces 6 dp for four one-second runs (one plus three repeats), is then
     * removed, and the preference is set so it never returns for this uid.
     */
    private void showConsumeTips() {
        if (!consumeTipsChecked) {
            SharedPrefs prefs = SharedPrefs.getInstance(this, "preference_settings", 0);
            boolean hasShow = prefs.getBoolean("has_youpiao_consume_tips" + AccountManager.getInstance().getCurrentUser().getUid(), false);
            consumeTipsChecked = true;
            if (!hasShow) {
                consumeTipsView = ((ViewStub) this.findViewById(R.id.show_youpiao_consume_tips)).inflate();
                consumeTipsView.setVisibility(View.GONE);
                // The tip has not been laid out yet, so it is measured here to give
                // getMeasuredWidth a value for the x offset.
                consumeTipsView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                positionConsumeTips(youpiaoLayout.getMeasuredWidth() / 2 + youpiaoLayout.getLeft() - consumeTipsView.getMeasuredWidth() / 3, youpiaoLayout.getMeasuredHeight());
                ObjectAnimator animator = ObjectAnimator.ofFloat(consumeTipsView, "translationY", 0.0f, DensityUtils.dip2px(6.0f), 0.0f);
                animator.setDuration(1000L);
                animator.setRepeatCount(3);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator anim) {
                        removeConsumeTips();
                    }
                });
                animator.start();
                prefs.putBoolean("has_youpiao_consume_tips" + AccountManager.getInstance().getCurrentUser().getUid(), true);
                prefs.apply();
            }
        }
        // Every call, including later ones, dims the balance label to 0.2 alpha for 100 ms as a
        // visual cue that the balance changed.
        postageView.setAlpha(.2f);
        postageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                postageView.setAlpha(1.0f);
            }
        }, 100);
    }

    /**
     * Detaches the inflated tip and drops the reference, which also turns later
     * positionConsumeTips calls into no-ops.
     */
    private void removeConsumeTips() {
        if (consumeTipsView != null) {
            ViewGroup parent = (ViewGroup) consumeTipsView.getParent();
            if (parent != null) {
                parent.removeView(consumeTipsView);
            }
            consumeTipsView = null;
        }
    }

    /**
     * Expects the tip to sit in a RelativeLayout. The title bar height is added to y because y is
     * only the balance layout's height, measured from below the bar.
     */
    private void positionConsumeTips(int x, int y) {
        if (consumeTipsView != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) consumeTipsView.getLayoutParams();
            int margin = getResources().getDimensionPixelSize(R.dimen.title_bar_height);
            lp.leftMargin = x;
            lp.topMargin = margin + y;
            consumeTipsView.setLayoutParams(lp);
            consumeTipsView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Order matters. bindViews fills the fields that bindListeners uses, and readIntentParams sets
     * currentChatUserId, which the chat limit bar needs when it is built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.im_conversation_layout);
        role = AccountManager.getInstance().getCurrentUser().getRole();
        dataUri = getIntent().getData();
        bindViews();
        bindListeners();
        readIntentParams();
        initChatLimitController();
    }

    /**
     * Built after readIntentParams, so it receives the real peer id. Its fragment is attached
     * later in onStart.
     */
    private void initChatLimitController() {
        chatLimitController = new ConversationYoupiaoBar(this, currentUid, currentChatUserId);
        chatLimitController.setBar(chatLimitView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A role 0 user cannot type to any peer other than "1000" until something else re-enables
        // the input box.
        if (role == 0 && !currentChatUserId.equals("1000")) {
            conversationFragment.getRongExtension().getInputEditText().setEnabled(false);
        }
        chatLimitController.setConversationFragment(conversationFragment);
        // Reloads the peer profile on every start, so returning to the screen refreshes the
        // balance and the panels.
        loadUserInfo();
    }

    /**
     * A forever-chat user sees the forever title. Otherwise negative balances are clamped to 0,
     * and values from 100000 up are shown in whole ten-thousands: 250000 gives 25 plus the unit,
     * while -3 gives 0.
     */
    private String formatYoupiao(UserYoupiaoInfo youpiaoInfo) {
        String youpiao = getString(R.string.title_forever_chat);
        if (!youpiaoInfo.isChatForever()) {
            int num = Math.max(0, youpiaoInfo.getNum());
            youpiao = getString(R.string.youpiao_num, num >= TEN_THOUSAND_UNIT_MIN ? num / 10000 + getString(R.string.str_ten_thousand_cn) : Integer.toString(num));
        }
        return youpiao;
    }

    /**
     * Exempts the next outgoing message from the charge in sendMessageListener.
     */
    public void onEventMainThread(ConversationEvent event) {
        skipNextSendCheck = true;
    }

    private void bindListeners() {
        // Opens the girl detail page for a role 1 peer and the other-user page for a role 0 peer.
        // Nothing happens before the profile has loaded.
        findViewById(R.id.title_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userInfo != null) {
                    if (userInfo.getRole() == 1) {
                        GirlDetailActivity.start(ImConversationActivity.this, currentChatUserId);
                    } else if (userInfo.getRole() == 0) {
                        OtherUserActivity.start(ImConversationActivity.this, currentChatUserId);
                    }
                }
            }
        });
        reportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Peer "1000" gets a toast instead of the more-menu, the same rule as the
                // MoreMenuEvent handler.
                if (currentChatUserId != null && !currentChatUserId.equals("1000")) {
                    morePopupWindow = new MorePopupWindow(ImConversationActivity.this, currentChatUserId, title, rootLayout, true, true);
                    morePopupWindow.showAt(ImConversationActivity.this, rootLayout);
                } else {
                    ToastUtils.show(R.string.str_xiaomishu_lahei_tips);
                }
            }
        });
        starRankView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetches the rank on every tap and reuses a single dialog; a null result shows
                // nothing, and a failure shows the server message.
                new BeautyStarGiftRankRequest(currentChatUserId, new BaseJsonRequest.SimpleCallback<BeautyStarGiftRankBean>() {
                    @Override
                    public void onSuccess(BeautyStarGiftRankBean rankBean) {
                        if (rankBean != null) {
                            if (beautyRankDialog == null) {
                                beautyRankDialog = new BeautyRankDialog(ImConversationActivity.this);
                            }
                            beautyRankDialog.show();
                            beautyRankDialog.bindData(rankBean);
                        }
                    }

                    @Override
                    public void onFailure(RequestError error) {
                        CustomerServiceHelper.showError(error.getMessage());
                    }
                }
                ).post();
            }
        });
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        honeyLevelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HoneyActivity.start(ImConversationActivity.this, currentChatUserId);
            }
        });
        sendGiftButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClickDebounced(View v) {
                // The peer id is parsed as an int here, so this path needs a numeric targetId.
                SendGiftActivity.start(ImConversationActivity.this, currentChatUserId, 1, Integer.parseInt(currentChatUserId));
            }
        });
        postageView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClickDebounced(View v) {
                if (toolbarHelper != null) {
                    toolbarHelper.recordClick1();
                }
                // The stamp dialog opens while the balance is unknown or limited; only a
                // forever-chat user gets the already-purchased toast.
                if (youpiaoInfo == null || !youpiaoInfo.isChatForever()) {
                    showStampDialog();
                } else {
                    ToastUtils.show(R.string.msg_has_purchase_stamp);
                }
            }
        });
        qqCheckView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClickDebounced(View v) {
                if (toolbarHelper != null) {
                    toolbarHelper.recordClick2();
                }
                // Non-VIP users get the VIP purchase dialog on page 1. VIP users see the QQ
                // contact only after the info panel has loaded its bean.
                if (AccountManager.getInstance().getCurrentUser().isVip()) {
                    if (conversationFragment.infoPanel.getmMeiNvVideoBean() != null) {
                        showContactDialog(getString(R.string.title_qq), conversationFragment.infoPanel.getmMeiNvVideoBean().getQq_show());
                    }
                } else {
                    showPurchaseDialog(1);
                }
            }
        });
        weichatView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClickDebounced(View v) {
                if (toolbarHelper != null) {
                    toolbarHelper.recordClick3();
                }
                // Unlike the QQ button, nothing happens here until both the balance and the info
                // panel bean have loaded; only then is the VIP check made.
                if (youpiaoInfo != null && conversationFragment.infoPanel.getmMeiNvVideoBean() != null) {
                    if (AccountManager.getInstance().getCurrentUser().isVip()) {
                        showContactDialog(getString(R.string.title_weixin), conversationFragment.infoPanel.getmMeiNvVideoBean().getWeixin_show());
                    } else {
                        showPurchaseDialog(1);
                    }
                }
            }
        });
        attendView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClickDebounced(View v) {
                attendOrUnattend();
            }
        });
        // Fills the unread badge once at startup; later refreshes come from the debounced
        // CountBean events.
        refreshUnreadCount();
        // The limit bar opens the same stamp dialog as the balance label but logs a separate
        // unpaid click.
        chatLimitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toolbarHelper != null) {
                    toolbarHelper.recordUnpaidClick();
                }
                showStampDialog();
            }
        });
    }

    /**
     * Looks up every view, reads whether the gift tip was ever shown and builds tipsHandler. It
     * also takes over the app-wide send listener for this screen.
     */
    private void bindViews() {
        backLayout = (LinearLayout) findViewById(R.id.back_ll);
        reportView = (TextView) findViewById(R.id.report_tv);
        titleView = (TextView) findViewById(R.id.title);
        chatTipsView = (TextView) findViewById(R.id.chat_tips_tv);
        honeyLevelView = (ImageView) findViewById(R.id.honey_level_iv);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_rl);
        unreadCountView = (TextView) findViewById(R.id.unread_message_count_tv);
        shutUpTipsView = (TextView) findViewById(R.id.shut_up_tips_tv);
        rootLayout = findViewById(R.id.root_rl);
        distanceView = (TextView) findViewById(R.id.distance_tv);
        chatLimitView = findViewById(R.id.chat_limt_view);
        attendView = (TextView) findViewById(R.id.attend_tv);
        postageView = (TextView) findViewById(R.id.postage_tv);
        qqCheckView = (TextView) findViewById(R.id.tv_check_qq);
        weichatView = (TextView) findViewById(R.id.weichat_tv);
        attendLayout = (LinearLayout) findViewById(R.id.attend_ll);
        honeyLevelView = (ImageView) findViewById(R.id.honey_level_iv);
        preferenceHelper = SharedPrefs.getInstance(this);
        youpiaoLayout = findViewById(R.id.ll_youpiao);
        starRankView = (TextView) findViewById(R.id.gril_star_rank);
        showSendGiftTips = preferenceHelper.getBoolean("isshowsendgifttips", false);
        sendGiftLayout = (LinearLayout) findViewById(R.id.send_gift_ll);
        sendGiftTipsView = (TextView) findViewById(R.id.sendgifytips_tv);
        sendGiftButton = (ImageButton) findViewById(R.id.send_gift_ib);
        /**
         * 送礼不能用就隐藏送礼按钮
         */
        boolean visible = AccountManager.getInstance().isGiftEnabled() || AccountManager.getInstance().isStampEnabled();
        sendGiftButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        tipsHandler = new ConversationHandler(sendGiftTipsView, chatTipsView, this);
        // Clears RongIM's own listener and routes sends through AppEventDispatcher to
        // sendMessageListener. onDestroy unregisters it only if it is still this activity's. For a
        // role 0 user with a role 1 peer, loadUserInfo later puts the default listener back on
        // RongIM.
        RongIM.getInstance().setSendMessageListener(null);
        AppEventDispatcher.setSendMessageListener(sendMessageListener);
        currentUid = AccountManager.getInstance().getCurrentUser().getUid();
    }

    /**
     * Shows the loading overlay while the purchase state refreshes. Success shows the dialog and
     * sets stampPending, so a later ToggleBean can log the purchase as started here. The dialog is
     * built once and reused.
     */
    private void showStampDialog() {
        loadingLayout.setVisibility(View.VISIBLE);
        if (stampDialog == null) {
            stampDialog = new StampDialog(ImConversationActivity.this, 50);
        }
        if (!stampDialog.isShowing()) {
            stampDialog.refreshPurchase();
            stampDialog.setPayResultListener(new StampDialog.PayResultListener() {
                @Override
                public void onSuccess() {
                    if (!isFinishing()) {
                        loadingLayout.setVisibility(View.GONE);
                        if (stampDialog != null) {
                            stampDialog.show();
                            stampPending = true;
                        }
                    }
                }

                @Override
                public void onFailure() {
                    loadingLayout.setVisibility(View.GONE);
                }

            });
        }
    }

    private void showContactDialog(String contact, String conetnt) {
        final MessageDialog dialog = new MessageDialog(ImConversationActivity.this);
        dialog.setTitle(getString(R.string.title_her_contact, contact));
        dialog.setContent(conetnt, R.color.mine_font_grey);
        dialog.setPositiveButton(R.string.str_dialog_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Works like showStampDialog, with purchasePending for BuyPlaceholder. Because the dialog is
     * built once, initFragmentIndex only takes effect on the first call.
     */
    private void showPurchaseDialog(int initFragmentIndex) {
        loadingLayout.setVisibility(View.VISIBLE);
        if (purchaseDialog == null) {
            purchaseDialog = new VipBuyDialog(this, initFragmentIndex, 32);
        }
        if (!purchaseDialog.isShowing()) {
            purchaseDialog.refreshPayState();
            purchaseDialog.loadConfig(new VipBuyDialog.ConfigLoadListener() {
                @Override
                public void onLoaded() {
                    if (!isFinishing()) {
                        loadingLayout.setVisibility(View.GONE);
                        purchaseDialog.show();
                        purchasePending = true;
                    }
                }

                @Override
                public void onLoadFailed() {
                    loadingLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Toggles following the peer on the server. The toast is chosen from the label text, which
     * still shows the old state because loadQinmiLevel updates it asynchronously. A label reading
     * "follow her" means a follow just succeeded.
     */
    private void attendOrUnattend() {
        new AttentionRequest(new BaseJsonRequest.SimpleCallback<String>() {
            @Override
            public void onSuccess(String str) {
                loadQinmiLevel();
                if (attendView.getText().toString().equals(ResUtils.getString(R.string.str_attent_her))) {
                    ToastUtils.show(getString(R.string.attention_success));
                } else {
                    ToastUtils.show(getString(R.string.msg_remove_attention));
                }
            }

            @Override
            public void onFailure(RequestError error) {
                ToastUtils.show(error);
            }
        }, currentChatUserId).get();
    }

    /**
     * Called on every touch. It hides the chat tip and re-arms it, so the tip appears only after 5
     * minutes without a touch, and only for a role 1 peer other than "1000".
     */
    public void restartChatTips() {
        if (currentChatUserId != null && !currentChatUserId.equals("1000") && userInfo != null && userInfo.getRole() == 1) {
            chatTipsView.setVisibility(View.GONE);
            tipsHandler.removeMessages(WHAT_TIPS);
            tipsHandler.sendEmptyMessageDelayed(WHAT_TIPS, TIPS_TIME);
        }
    }

    /**
     * Runs on the refresh Timer thread, and its result is handed to messageHandler for the main
     * thread. Failures are ignored, so the next tick 30 seconds later simply tries again.
     */
    private void requestTalkLimits() {
        new CommonTalkLimitsRequest(currentChatUserId, new BaseJsonRequest.SimpleCallback<CommonTalkLimitsBean>() {
            @Override
            public void onSuccess(CommonTalkLimitsBean commonTalkLimitsBean) {
                Message msg = Message.obtain();
                msg.obj = commonTalkLimitsBean;
                msg.what = WHAT_MSG_LIMIT;
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(RequestError error) {
            }
        }).post();
    }

    private void applyTalkLimits(CommonTalkLimitsBean conmonTalkLimits) {
        // "0" means no restriction. A muted self gets a dialog that finishes the activity when
        // dismissed, and both the chat tips and the polling stop.
        String selfShutUp = conmonTalkLimits.getShutup_data().getSelf_shutup();
        if (!selfShutUp.equals("0")) {
            showShutUpDialog(selfShutUp);
            tipsHandler.removeMessages(WHAT_TIPS);
            stopRefreshTimer();
        } else {
            String otherShutUp = conmonTalkLimits.getShutup_data().getOther_shutup();
            // A muted peer shows a banner with the remaining time. The value is parsed as an int,
            // so it must be numeric.
            if (!otherShutUp.equals("0")) {
                shutUpTipsView.setVisibility(View.VISIBLE);
                String shutUpTime = CustomerServiceHelper.formatShutUpTime(Integer.parseInt(otherShutUp));
                shutUpTipsView.setText(getString(R.string.str_shut_up_desc) + shutUpTime);
            }
        }
    }

    /**
     * Polling and the rank load stop while the screen is hidden; onResume starts polling again.
     */
    @Override
    public void onPause() {
        stopRefreshTimer();
        if (beautyRankLoader != null) {
            beautyRankLoader.cancel();
        }
        super.onPause();
    }

    /**
     * Besides stopping the Timer, this drops every pending messageHandler message, including
     * queued talk limits, balance updates and unread refreshes. It runs only while a timer exists.
     */
    public void stopRefreshTimer() {
        if (refreshTimer != null) {
            messageHandler.removeCallbacksAndMessages(null);
            refreshTimer.cancel();
            refreshTimer = null;
            if (refreshTask != null) {
                refreshTask.cancel();
                refreshTask = null;
            }
        }
    }

    @Override
    public void onResume() {
        // Polling restarts on every resume, pairing with stopRefreshTimer in onPause.
        startRefreshTimer();
        if (currentChatUserId != null && !currentChatUserId.equals("1000")) {
            if (userInfo != null && userInfo.getRole() == 1) {
                tipsHandler.sendEmptyMessageDelayed(WHAT_TIPS, TIPS_TIME);
            }
        } else {
            /**
             * 用于屏蔽小秘术投诉按钮
             */
            reportView.setVisibility(View.GONE);
        }
        if (role == 0 && userInfo != null && userInfo.getRole() == 1 && AccountManager.getInstance().isDisplayStar()) {
            loadStarBeauty();
        }
        // The input extension is hidden for peer "1000" while the service is closed and shown in
        // every other case, so it is reset on each resume.
        if (currentChatUserId.equals("1000") && !AccountManager.getInstance().isServiceOpen()) {
            conversationFragment.getRongExtension().setVisibility(View.GONE);
        } else {
            conversationFragment.getRongExtension().setVisibility(View.VISIBLE);
        }
        super.onResume();
    }

    /**
     * A new Timer is built every time but scheduled only for peers other than "1000". It first
     * fires at once and then every 30 s, on the Timer's background thread.
     */
    private void startRefreshTimer() {
        refreshTimer = new Timer();
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                requestTalkLimits();
                requestBlacklistStatus();
            }
        };
        if (currentChatUserId != null && !currentChatUserId.equals("1000")) {
            refreshTimer.schedule(refreshTask, 0, TIME_REFRESH);
        }
    }

    /**
     * Shows the qinmi level image, passes the bean to qinmiHelper, sets chatAllowed and the follow
     * label. qinmiHelper and userInfo must already exist, and loadUserInfo creates the helper for
     * a role 0 user with a role 1 peer. Level 5 with top 5 gives chatAllowed false.
     */
    public void loadQinmiLevel() {
        new CommonQinmiLevelRequest(currentChatUserId, new BaseJsonRequest.SimpleCallback<CommonQinmiLevelBean>() {
            @Override
            public void onSuccess(CommonQinmiLevelBean commonQinmiLevelBean) {
                dataLoaded = true;
                qinmiLevelBean = commonQinmiLevelBean;
                honeyLevelView.setVisibility(View.VISIBLE);
                honeyLevelView.setBackgroundResource(LevelUtils.getLevelDrawable(commonQinmiLevelBean.getQinmi().getLevel()));
                qinmiHelper.setLevelBean(qinmiLevelBean);
                qinmiHelper.setLevelImage(honeyLevelView);
                if (role == 0 && userInfo.getRole() == 1) {
                    if (qinmiLevelBean != null) {
                        chatAllowed = !(qinmiLevelBean.getQinmi().getLevel() >= qinmiLevelBean.getTop());
                    }
                }
                // if_attend 0 shows the follow-her label; any other value shows the followed
                // label.
                if (qinmiLevelBean.getIf_attend() == 0) {
                    attendView.setText(ResUtils.getString(R.string.str_attent_her));
                } else {
                    attendView.setText(ResUtils.getString(R.string.title_attented));
                }
            }

            @Override
            public void onFailure(RequestError error) {
                hideLoading();
            }
        }).post();
    }

    private void hideLoading() {
        stopLoadingTimer();
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * 启动loading计时器
     */
    public void startLoadingTimer() {
        loadingTimer = new Timer();
        loadingTask = new TimerTask() {
            @Override
            public void run() {
                loadingCounter++;
                if (loadingCounter > 3 && !dataLoaded) {
                    loadingLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingLayout.setVisibility(View.VISIBLE);
                        }
                    });
                    stopLoadingTimer();
                }
            }
        };
        loadingTimer.schedule(loadingTask, 0, 1000);
    }

    /**
     * Safe to call repeatedly: the null checks make later calls no-ops until startLoadingTimer
     * runs again.
     */
    public void stopLoadingTimer() {
        if (loadingTimer != null) {
            loadingTimer.cancel();
            loadingTimer = null;
            if (loadingTask != null) {
                loadingTask.cancel();
                loadingTask = null;
            }
        }
    }

    /**
     * Does nothing for an empty peer id. Otherwise it starts the loading timer and fetches the
     * peer's public profile, which also refreshes RongIM's name and avatar cache. For a role 0
     * user with a role 1 peer it sets up qinmi tracking, the star rank, video info, distance,
     * click statistics and the balance; a peer of another role loses the gift and level views.
     * Each branch ends in hideLoading, directly or through the balance loads, and a failure offers
     * a retry that calls this again.
     */
    private void loadUserInfo() {
        if (!TextUtils.isEmpty(currentChatUserId)) {
            List<String> uids = new ArrayList<String>();
            uids.add(currentChatUserId);
            startLoadingTimer();
            new PublicImUserInfoRequest(uids, new BaseJsonRequest.SimpleCallback<Map<String, HongyanImUserInfo>>() {
                @Override
                public void onSuccess(Map<String, HongyanImUserInfo> imUserInfoMap) {
                    userInfo = imUserInfoMap.get(currentChatUserId);
                    titleView.setText(userInfo.getNickname());
                    String name = userInfo.getNickname();
                    String head = userInfo.getHeader();
                    Uri headUri = head == null ? null : Uri.parse(head);
                    // This local shadows the userInfo field, which is why the code below reaches
                    // the field through ImConversationActivity.this.
                    io.rong.imlib.model.UserInfo userInfo = new io.rong.imlib.model.UserInfo(currentChatUserId, name, headUri);
                    RongIM.getInstance().refreshUserInfoCache(userInfo);
                    if (role == 0) {
                        if (ImConversationActivity.this.userInfo.getRole() == 1) {
                            if (qinmiHelper == null) {
                                qinmiHelper = new QinmiLevelTracker(ImConversationActivity.this, selfUid, currentChatUserId, new QinmiLevelTracker.QinmiCallback() {
                                    @Override
                                    public void onUpdated() {
                                        loadQinmiLevel();
                                    }

                                    @Override
                                    public void onFailed() {
                                        hideLoading();
                                    }
                                });
                            }
                            if (AccountManager.getInstance().isDisplayStar()) {
                                loadStarBeauty();
                            }

                            conversationFragment.infoPanel.loadVideoInfo(ImConversationActivity.this.userInfo, ImConversationActivity.this);
                            RongIM.getInstance().setSendMessageListener(AppEventDispatcher.getDefaultSendMessageListener());
                            if (!TextUtils.isEmpty(ImConversationActivity.this.userInfo.getDistance())) {
                                distanceView.setVisibility(View.VISIBLE);
                                distanceView.setText(ImConversationActivity.this.userInfo.getDistance());
                            }
                            // Click statistics are collected only when gifts or stamps are
                            // disabled, and only one collector is built per activity.
                            if (!AccountManager.getInstance().isGiftEnabled() || !AccountManager.getInstance().isStampEnabled()) {
                                if (toolbarHelper == null) {
                                    toolbarHelper = new ClickStatistics(ImConversationActivity.this, currentChatUserId);
                                }
                            }
                            // Peer "1000" and chat-limited peers skip the balance entirely, so
                            // youpiaoInfo stays null and sends are not charged.
                            if (!currentChatUserId.equals("1000") && !ImConversationActivity.this.userInfo.isChatLimit()) {
                                loadYoupiaoAndCounts();
                            } else {
                                hideLoading();
                            }
                        } else {
                            hideSendGiftViews();
                            hideLoading();
                        }
                    } else {
                        hideLoading();
                    }
                    conversationFragment.getMessageAdapter().setUserInfo(ImConversationActivity.this.userInfo);
                }

                @Override
                public void onFailure(RequestError error) {
                    hideLoading();
                    showErrorDialog();
                }
            }).get();
        }
    }

    /**
     * Both flags are reset before the two loads start, so the trailing tryApplyYoupiao applies
     * only if both callbacks already finished synchronously; otherwise the second callback to
     * arrive applies it.
     */
    private void loadYoupiaoAndCounts() {
        youpiaoLoaded = false;
        consumeTotalLoaded = false;
        loadYoupiaoInfo();
        loadConsumeTotal();
        tryApplyYoupiao();
    }

    /**
     * Stores the server balance and hands it to the recorder, the fragment and the statistics
     * helper before tryApplyYoupiao subtracts local consumption.
     */
    private void loadYoupiaoInfo() {
        new UserYoupiaoRequest(new BaseJsonRequest.SimpleCallback<UserYoupiaoInfo>() {
            @Override
            public void onSuccess(UserYoupiaoInfo userYoupiaoInfo) {
                dataLoaded = true;
                youpiaoInfo = userYoupiaoInfo;
                // The recorder charges each message from here on, so a message sent before the
                // local record count has finished is charged too.
                if (consumeRecorder == null && !youpiaoInfo.isChatForever()) {
                    consumeRecorder = new YoupiaoBalanceManager(currentChatUserId);
                }
                if (consumeRecorder != null) {
                    consumeRecorder.setYoupiaoInfo(youpiaoInfo);
                }
                if (conversationFragment != null) {
                    conversationFragment.setUserYoupiaoInfo(youpiaoInfo);
                }
                if (toolbarHelper != null) {
                    toolbarHelper.setYoupiaoInfo(youpiaoInfo);
                }
                youpiaoLoaded = true;
                tryApplyYoupiao();
            }

            @Override
            public void onFailure(RequestError error) {
                // A failure leaves youpiaoLoaded false, so tryApplyYoupiao never applies this
                // round; the retry dialog reloads everything from loadUserInfo.
                youpiaoLoaded = false;
                hideLoading();
                showErrorDialog();
            }
        }).post();
    }

    /**
     * Subtracts the locally recorded consumption from the server count once both are loaded.
     * Server 20 with records of 3 and 2 gives 15. The bar is then refreshed and the loading
     * overlay hidden.
     */
    private void tryApplyYoupiao() {
        if (consumeTotalLoaded && youpiaoLoaded) {
            youpiaoInfo.setNum(youpiaoInfo.getNum() - consumeTotal);
            postageView.setText(formatYoupiao(youpiaoInfo));
            chatLimitController.setYoupiaoInfo(youpiaoInfo);
            chatLimitController.refresh();
            hideLoading();
        }
    }

    /**
     * Sums the count of every stored message record; a null or empty list gives 0. This is the
     * amount tryApplyYoupiao takes off the server balance.
     */
    private void loadConsumeTotal() {
        DatabaseManager.getInstance(sfApplication.getAppContext()).loadMessageRecords(new DatabaseManager.MessageRecordCallback() {
            @Override
            public void onMessageRecords(List<MessageItemInfo> records) {
                int count = 0;
                if (records != null && records.size() > 0) {
                    for (MessageItemInfo info : records) {
                        count += info.getCount();
                    }
                }
                consumeTotal = count;
                consumeTotalLoaded = true;
                tryApplyYoupiao();
            }
        });
    }

    /**
     * Used for peers who are not role 1: the gift, chat tip, qinmi level and follow views are
     * hidden.
     */
    private void hideSendGiftViews() {
        sendGiftLayout.setVisibility(View.GONE);
        chatTipsView.setVisibility(View.GONE);
        honeyLevelView.setVisibility(View.GONE);
        attendLayout.setVisibility(View.GONE);
    }

    public void onEventMainThread(MoreMenuEvent event) {
        // The input extension is collapsed first so the popup is not covered by it.
        conversationFragment.getRongExtension().collapseExtension();
        if (currentChatUserId != null && !currentChatUserId.equals("1000")) {
            morePopupWindow = new MorePopupWindow(ImConversationActivity.this, currentChatUserId, title, rootLayout, true, true);
            morePopupWindow.showAt(ImConversationActivity.this, rootLayout);
        } else {
            ToastUtils.show(R.string.str_xiaomishu_lahei_tips);
        }
    }

    /**
     * One dialog is kept for the activity and cannot be dismissed by tapping outside. Retry
     * reloads the whole profile chain through loadUserInfo.
     */
    private void showErrorDialog() {
        if (!isFinishing()) {
            if (errorDialog == null) {
                errorDialog = new ErrorRetryDialog(ImConversationActivity.this);
                errorDialog.setCanceledOnTouchOutside(false);
            }
            if (!errorDialog.isShowing()) {
                errorDialog.show();
                errorDialog.setRetryListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        errorDialog.dismiss();
                        loadUserInfo();
                    }
                });
            }
        }
    }

    /**
     * Dismissing this dialog finishes the activity. A second call while it is showing changes
     * nothing, so the first time shown stays.
     */
    private void showShutUpDialog(String time) {
        if (!isFinishing()) {
            if (shutUpDialog == null) {
                shutUpDialog = new ShutUpDialog(ImConversationActivity.this, R.style.ShutUpStyle);
                shutUpDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
            }
            if (!shutUpDialog.isShowing()) {
                shutUpDialog.show();
                String shutUpTime = CustomerServiceHelper.formatShutUpTime(time);
                shutUpDialog.setShutUpTime(shutUpTime);
                addDialog(shutUpDialog);
            }
        }
    }

    /**
     * Adds the private and system unread totals to a per-user "who saw me" count kept in
     * preferences: 3 unread plus 2 views shows 5. A total of 0 or less makes the badge INVISIBLE,
     * so it keeps its layout space. Errors are ignored.
     */
    private void refreshUnreadCount() {
        if (RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null) {
            Conversation.ConversationType[] conversationTypes = {Conversation.ConversationType.PRIVATE, Conversation.ConversationType.SYSTEM};
            RongIM.getInstance().getUnreadCount(new RongIMClient.ResultCallback() {
                @Override
                public void onSuccess(Object obj) {
                    updateUnreadCount((Integer) obj);
                }

                public void updateUnreadCount(Integer integer) {
                    Integer seeMeUnreadCount = SharedPrefs.getInstance(ImConversationActivity.this, "preference_im", 0).getInt("who_see_me_unread_count" + AccountManager.getInstance().getCurrentUser().getUid(), 0);
                    Integer msgCount = integer + seeMeUnreadCount;
                    if (msgCount <= 0) {
                        unreadCountView.setVisibility(View.INVISIBLE);
                    } else {
                        unreadCountView.setVisibility(View.VISIBLE);
                        String countText = String.format(ImConversationActivity.this.getString(R.string.str_message_count), msgCount);
                        unreadCountView.setText(countText);
                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }
            }, conversationTypes);
        }
    }

    @Override
    public void onEventMainThread(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
        super.onEventMainThread(status);
        if (status == RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT) {
            if (role == 0) {
                if (conversationFragment != null) {
                    stopRefreshTimer();
                }
            }
        }
    }

    /**
     * Reads targetId and title from the intent's data URI, so the activity needs a URI carrying
     * targetId. The fragment is then added with this activity as its send interceptor.
     */
    private void readIntentParams() {
        currentChatUserId = dataUri.getQueryParameter("targetId");
        title = dataUri.getQueryParameter("title");
        selfUid = AccountManager.getInstance().getCurrentUser().getUid();
        conversationFragment = new ImConversationFragment();
        addFragment(conversationFragment);
        conversationFragment.setSendInterceptor(this);
    }

    private void addFragment(UriFragment fragment) {
        fragment.setUri(dataUri);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.rong_content, fragment);
        // commitAllowingStateLoss lets the fragment be added without an exception even if state
        // was already saved. The one-time blacklist check then runs right after the fragment is
        // added.
        transaction.commitAllowingStateLoss();
        checkBlacklist();
    }

    /**
     * The loader is created once and reused. onPause cancels any load in flight, and onResume
     * calls this again.
     */
    private void loadStarBeauty() {
        if (StarBeautyManager.getInstance().isEnabled()) {
            if (beautyRankLoader == null) {
                beautyRankLoader = new BeautyRankLoader(currentChatUserId, new BaseJsonRequest.SimpleCallback<Integer>() {
                    @Override
                    public void onSuccess(Integer gap) {
                        if (gap != null) {
                            showBeautyRank(gap);
                        }
                    }

                    @Override
                    public void onFailure(RequestError error) {

                    }
                });
            }
            beautyRankLoader.load();
        }
    }

    /**
     * -100 hides the rank, 1 through 10 show "No." and the number, and every other value shows the
     * not-in-list text: 0 or 25 both read "not in list".
     */
    private void showBeautyRank(int gap) {
        if (gap == -100) {
            if (starRankView.getVisibility() != View.GONE) {
                starRankView.setVisibility(View.GONE);
            }
        } else if (gap >= 1 && gap <= 10) {
            starRankView.setVisibility(View.VISIBLE);
            starRankView.setText("No." + gap);

        } else {
            starRankView.setVisibility(View.VISIBLE);
            starRankView.setText(R.string.not_in_list);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch resets the 5-minute chat tip countdown before the event is dispatched.
        if (chatTipsView != null) {
            restartChatTips();
        }
        boolean ret = false;
        // An exception thrown while dispatching is swallowed, and the event then counts as not
        // consumed.
        try {
            ret = super.dispatchTouchEvent(ev);
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Debounces unread refreshes: a burst of count events within 500 ms leads to one refresh after
     * the last of them.
     */
    public void onEventMainThread(CountBean countBean) {
        messageHandler.removeMessages(WHAT_REFRESH);
        messageHandler.sendEmptyMessageDelayed(WHAT_REFRESH, 500);
    }

    private void requestBlacklistStatus() {
        // Runs on each poll. Any success, whatever the returned value, opens the blacklist dialog,
        // and that dialog finishes the activity when dismissed.
        new BlacklistCheck2Request(currentChatUserId, new BaseJsonRequest.SimpleCallback<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                showBlacklistDialog(R.string.str_you_haved_pull_black);
            }

            @Override
            public void onFailure(RequestError error) {
            }
        }).get();
    }

    /**
     * 检测是否拉黑了对方
     */
    private void checkBlacklist() {
        new BlacklistCheckRequest(currentChatUserId, new BaseJsonRequest.SimpleCallback<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                showBlacklistDialog(R.string.str_you_haved_pull_black_2);
            }

            @Override
            public void onFailure(RequestError error) {

            }
        }).get();
    }

    /**
     * One dialog serves both blacklist checks and the blacklist event. If it is already showing, a
     * new message is ignored, so the first text stays.
     */
    private void showBlacklistDialog(int msg) {
        if (!isFinishing()) {
            if (blacklistDialog == null) {
                blacklistDialog = new BlacklistDialog(ImConversationActivity.this);
                blacklistDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
            }
            if (!blacklistDialog.isShowing()) {
                blacklistDialog.show();
                blacklistDialog.setMessage(msg);
            }
        }
    }

    public void onEventMainThread(Event.OnReceiveMessageEvent event) {
        io.rong.imlib.model.Message message = event.getMessage();
        // Counts a received message toward qinmi only for a role 0 user with a role 1 peer, while
        // chatting is still allowed, the peer is not chat-limited and the message comes from this
        // conversation's target.
        if (role == 0 && userInfo != null && userInfo.getRole() == 1 && message.getMessageDirection().equals(io.rong.imlib.model.Message.MessageDirection.RECEIVE) && chatAllowed && !userInfo.isChatLimit() && currentChatUserId.equals(message.getTargetId())) {
            qinmiHelper.increaseReceive();
        }
    }

    /**
     * After a VIP purchase the balance is reloaded and the gift button shown. The purchase is
     * logged only if the dialog was opened from this screen.
     */
    public void onEventMainThread(BuyPlaceholder event) {
        loadYoupiaoAndCounts();
        sendGiftButton.setVisibility(View.VISIBLE);
        if (purchasePending) {
            if (toolbarHelper != null) {
                toolbarHelper.recordBuyVip();
            }
            purchasePending = false;
        }
    }

    /**
     * Only an enabled toggle reloads the balance, and stampPending makes sure the stamp purchase
     * is logged at most once per dialog opening.
     */
    public void onEventMainThread(ToggleBean event) {
        if (event.enabled) {
            loadYoupiaoAndCounts();
            sendGiftButton.setVisibility(View.VISIBLE);
            if (stampPending) {
                if (toolbarHelper != null) {
                    toolbarHelper.recordBuyYoupiao();
                }
                stampPending = false;
            }
        }
    }

    public void onEventMainThread(BlacklistEvent event) {
        switch (event.type) {
            // Type 12 is the only one handled. A failure marks the peer as blacklisted and shows
            // the dialog that ends the chat.
            case 12:
                if (event.success) {
                    blacklisted = false;
                } else {
                    blacklisted = true;
                    showBlacklistDialog(R.string.str_you_haved_pull_black_2);
                }
                break;
        }
    }

    /**
     * Handles message events only for peers other than "1000" with a loaded, non-limited profile.
     * A successfully sent message marks the user's first send and, when stamps are on, starts the
     * reply manager. While chat is allowed it also feeds qinmi tracking.
     */
    public void onEventMainThread(io.rong.imlib.model.Message message) {
        String targetId = currentChatUserId;
        if (!targetId.equals("1000") && userInfo != null && !userInfo.isChatLimit()) {
            UIMessage uiMessage = UIMessage.obtain(message);
            MessageContent content = uiMessage.getContent();
            if (role == 0 && userInfo != null && userInfo.getRole() == 1) {
                if (uiMessage.getMessageDirection().equals(io.rong.imlib.model.Message.MessageDirection.SEND) && uiMessage.getSentStatus().equals(io.rong.imlib.model.Message.SentStatus.SENT)) {
                    markFirstMessageSent();
                    if (AccountManager.getInstance().isStampEnabled()) {
                        BeautyReplyManager.getInstance().start(currentChatUserId);
                    }
                }
                if (chatAllowed && !userInfo.isChatLimit() && uiMessage.getMessageDirection().equals(io.rong.imlib.model.Message.MessageDirection.SEND) && uiMessage.getSentStatus().equals(io.rong.imlib.model.Message.SentStatus.SENT)) {
                    qinmiHelper.onMessage(message);
                    if (content instanceof AudioAndVideoTipsMessage) {
                        refreshQinmiBackground();
                    }
                    if (content instanceof TextMessage || content instanceof VoiceMessage || content instanceof ImageMessage) {
                        // The send-gift tip appears once for a VIP user, on the 15th tracked send
                        // of a text, voice or image message. It is saved in preferences so it
                        // never shows again and is hidden 5 s later by tipsHandler.
                        if (!showSendGiftTips && qinmiHelper.getSendCount() == 15 && AccountManager.getInstance().getCurrentUser().isVip()) {
                            preferenceHelper.putBoolean("isshowsendgifttips", true);
                            preferenceHelper.apply();
                            sendGiftTipsView.setVisibility(View.VISIBLE);
                            tipsHandler.sendEmptyMessageDelayed(WHAT_SENDGIFTTIPS_VISIBLE, 5000);
                        }
                    }
                }
            }
        }
    }

    /**
     * The preference key is the user's uid itself. The first send turns on auto reply in the limit
     * bar and tells the server once, with no callback.
     */
    private void markFirstMessageSent() {
        if (!preferenceHelper.getBoolean(currentUid, false)) {
            preferenceHelper.putBoolean(currentUid, true);
            preferenceHelper.apply();
            chatLimitController.setAutoReplyEnabled(true);
            chatLimitController.refresh();
            new UserHasSentMessageRequest(null).post();
        }
    }

    /**
     * Unlike loadQinmiLevel, this only redraws the level image; the helper, chatAllowed and the
     * follow label stay as they are.
     */
    private void refreshQinmiBackground() {
        new CommonQinmiLevelRequest(currentChatUserId, new BaseJsonRequest.SimpleCallback<CommonQinmiLevelBean>() {
            @Override
            public void onSuccess(CommonQinmiLevelBean commonQinmiLevelBean) {
                honeyLevelView.setBackgroundResource(LevelUtils.getLevelDrawable(commonQinmiLevelBean.getQinmi().getLevel()));
            }

            @Override
            public void onFailure(RequestError error) {
            }
        }).post();
    }

    /**
     * While a loaded balance is too low, the message is inserted into the local private
     * conversation as sent by the current user, and the method returns true. With no balance
     * loaded, or enough balance, it returns false.
     */
    @Override
    public boolean intercept(io.rong.imlib.model.Message message) {
        boolean poped = false;
        if (youpiaoInfo != null && !youpiaoInfo.isYoupiaoEnough()) {
            RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE, message.getTargetId(), currentUid, message.getContent(), null);
            poped = true;
        }
        return poped;
    }

    /**
     * Clears both handlers so no delayed tip or update runs after destruction, uploads click
     * statistics and stops the recorder. The app-wide send listener is removed only if it is still
     * this activity's, and both timers are stopped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        tipsHandler.removeCallbacksAndMessages(null);
        messageHandler.removeCallbacksAndMessages(null);
        BeautyReplyManager.release();
        if (toolbarHelper != null) {
            toolbarHelper.uploadStats();
            ClickUploader.getInstance().start();
        }
        if (consumeRecorder != null) {
            consumeRecorder.shutdown();
        }
        if (AppEventDispatcher.getSendMessageListener() == sendMessageListener) {
            AppEventDispatcher.setSendMessageListener((RongIM.OnSendMessageListener) null);
        }
        stopRefreshTimer();
        stopLoadingTimer();
        errorDialog = null;
        blacklistDialog = null;
        shutUpDialog = null;
        if (qinmiHelper != null) {
            qinmiHelper.release();
        }
    }

    /**
     * A static nested class holds no implicit reference to the activity. Each message first checks
     * the weak reference, so tips queued minutes ahead do nothing once the activity is gone.
     */
    static class ConversationHandler extends Handler {
        WeakReference<Activity> activityRef;
        TextView tipsView;
        TextView chatTipsView;

        public ConversationHandler(TextView tipsView, TextView chatTipsView, Activity activity) {
            this.tipsView = tipsView;
            this.chatTipsView = chatTipsView;
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Fired TIPS_TIME after the last touch and cancelled again by restartChatTips on
                // every touch.
                case WHAT_TIPS:
                    if (activityRef.get() != null) {
                        chatTipsView.setText(R.string.str_chat_tips);
                        chatTipsView.setVisibility(View.VISIBLE);
                    }
                    break;
                // Fired 5 s after the send-gift tip appears, to hide it.
                case WHAT_SENDGIFTTIPS_VISIBLE:
                    if (activityRef.get() != null) {
                        tipsView.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }
}
