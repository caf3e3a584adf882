/*
 * Shows one profile's detail screen, keyed by the id in the launching intent. initViews binds the
 * views and creates the request callbacks, then loadData sends a detail request and a ranking
 * request. The detail callback stores the profile in the GirlDetailCache singleton, draws it, and
 * starts album paging, which loops through albumCallback and loadAlbumPage until last_page is
 * reached. One debounced click listener dispatches by view id, and most private details need svip
 * == 1 or else open a purchase prompt. The onEventMainThread methods handle blacklist, gift,
 * follow-state and purchase objects by reloading data or updating views, and the scroll position
 * fades the action bar in over the banner.
 */
package com.zenvidor.hongyan.android.function.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.IActivity;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.cache.CacheManager;
import com.zenvidor.hongyan.android.common.DebouncedClickListener;
import com.zenvidor.hongyan.android.common.LaunchRouter;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.buy.PurchaseActivity;
import com.zenvidor.hongyan.android.function.buy.BuyPlaceholder;
import com.zenvidor.hongyan.android.function.buy.VipDialogHelper;
import com.zenvidor.hongyan.android.function.common.ImageDetailActivity;
import com.zenvidor.hongyan.android.function.common.LoadingHelper;
import com.zenvidor.hongyan.android.function.common.MessageDialog;
import com.zenvidor.hongyan.android.function.detail.data.AlbumRequest;
import com.zenvidor.hongyan.android.function.detail.data.AttentionRequest;
import com.zenvidor.hongyan.android.function.detail.data.GirlDetailCache;
import com.zenvidor.hongyan.android.function.detail.data.GirlDetailRequest;
import com.zenvidor.hongyan.android.function.detail.data.HoneyRequest;
import com.zenvidor.hongyan.android.function.detail.adapter.GirlAlbumAdapter;
import com.zenvidor.hongyan.android.function.detail.bean.BlacklistEvent;
import com.zenvidor.hongyan.android.function.detail.bean.GiftBean;
import com.zenvidor.hongyan.android.function.detail.bean.GirlDetailBean;
import com.zenvidor.hongyan.android.function.detail.bean.HeadVideoUrlBean;
import com.zenvidor.hongyan.android.function.detail.bean.HoneyTopBean;
import com.zenvidor.hongyan.android.function.detail.bean.HoneyUserBean;
import com.zenvidor.hongyan.android.function.detail.fullscreen.FullscreenActivity;
import com.zenvidor.hongyan.android.function.honey.HoneyActivity;
import com.zenvidor.hongyan.android.function.honey.HoneyListActivity;
import com.zenvidor.hongyan.android.function.live.view.TimerFinishListener;
import com.zenvidor.hongyan.android.function.message.bean.SwitchStateBean;
import com.zenvidor.hongyan.android.function.message.view.MessageManager;
import com.zenvidor.hongyan.android.function.message.view.MorePopupWindow;
import com.zenvidor.hongyan.android.function.message.view.ShutUpDialog;
import com.zenvidor.hongyan.android.function.recommend.girl.GreetHelper;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.GirlBean;
import com.zenvidor.hongyan.android.function.recommend.girl.view.GirlInfoTagLayout;
import com.zenvidor.hongyan.android.log.AppLog;
import com.zenvidor.hongyan.android.utils.DensityUtils;
import com.zenvidor.hongyan.android.utils.NetworkUtils;
import com.zenvidor.hongyan.android.utils.StatusBarUtils;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.image.ImageLoader;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;
import com.zenvidor.hongyan.android.utils.network.RequestError;
import com.zenvidor.hongyan.android.view.CustomAdaptiveHGridView;
import com.zenvidor.hongyan.android.view.HeaderView;
import com.zenvidor.hongyan.android.view.LockableScrollView;
import com.zenvidor.hongyan.android.view.SimpleActionBar;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 漂亮女生详情
 */
public class GirlDetailActivity extends IActivity implements LockableScrollView.ScrollViewListener {
    /**
     * Log tag passed to AppLog.logDuration in onResume.
     */
    private String tag = GirlDetailActivity.class.getSimpleName();
    /**
     * Set in onCreate and in onNewIntent so that onResume can log how long the screen took to
     * appear.
     */
    private long startTime = 0;

    public static int typeOne = 1;
    public static int typeTwo = 2;

    private Context context;
    private int vipFlag;
    /**
     * Next album page to request. It is reset to 1 before each reload and incremented right after
     * every AlbumRequest post, so it always points one past the last page asked for.
     */
    private int page = 1;
    /**
     * Whether this profile is on the user's blacklist. It is seeded from the profile in
     * bindGirlData, then updated by the popup callbacks and by type 12 BlacklistEvents. Its
     * negation is passed to MorePopupWindow.
     */
    private boolean inBlacklist = false;
    /**
     * Static, so it holds the nickname bound most recently by any instance. It is written in
     * bindGirlData and read when the more menu opens.
     */
    public static String nickname;
    /**
     * Number of album items asked for in each AlbumRequest.
     */
    private static int pageSize = 16;
    /**
     * Local follower count, seeded from the profile in bindGirlData. The SwitchStateBean handler
     * moves it by one without refetching, and showAttentionNum formats it.
     */
    private int attentionNum;
    /**
     * Read from the "girl_detail_id" extra in onCreate and in onNewIntent. Every request on this
     * screen is made for this id.
     */
    private String girlId;
    private GirlDetailCache girlDataManager;//管理类
    /**
     * Snapshot read back from GirlDetailCache after each response. It stays null until the first
     * detail success, which is why the click and menu handlers check it first.
     */
    private GirlDetailBean girlDetail;
    private GirlAlbumAdapter albumAdapter;

    private ShutUpDialog chatPopup;

    // 更多图标的弹框
    private MorePopupWindow popupMenu;
    // 留言管理
    private MessageManager messageManager;

    //action bar
    private SimpleActionBar actionBar;

    // 普通文本
    private TextView signatureText;//签名
    private TextView onlineStatusText;//在线状态
    private TextView distanceText;//距离
    private TextView attentionNumText;//关注数
    private TextView idText;//id
    private TextView heightText;//身高
    private TextView ageText;//年龄
    private TextView jobText;//工作
    private TextView constellationText;//星座
    private TextView locationText;//地点
    private TextView albumToggleText;
    private TextView albumCountText;
    private TextView videoTagText;
    private TextView relationTagText;
    private TextView hotTagText;
    private TextView purposeText;
    private TextView loveConceptText;
    private TextView firstHopeText;
    private TextView meetingPlaceText;
    private TextView sexOpinionText;
    private TextView mlPlaceText;
    private TextView relationCountText;// 亲密榜人数

    //图像
    private ImageView headBanner;//头部大图
    private ImageView attendIcon;//爱心

    // 头像
    private HeaderView avatarView;
    private HeaderView relationIconOne;// 亲密榜头像1
    private HeaderView relationIconTwo;// 亲密榜头像2
    private HeaderView relationIconThree;// 亲密榜头像3

    private CustomAdaptiveHGridView albumGrid;//相册
    private GirlInfoTagLayout tagLayout;//资料
    private RelativeLayout attentionLayout;//加关注那行
    private RelativeLayout noNetworkRefresh;//网络差点一下刷新
    private LockableScrollView scrollView;//上下整个翻动
    private RelativeLayout relationListLayout;// 亲密榜那一行
    private RelativeLayout rootLayout;
    private View bottomLayout;//底部的导航

    private LinearLayout signatureLayout;
    private LinearLayout imTalkLayout;//底部 私聊
    private LinearLayout attendLayout;//底部 关注
    private LinearLayout greetingLayout;//底部 打招呼
    private LinearLayout albumLayout;//相册布局
    private LinearLayout authVideoLayout;//视频解密
    private LinearLayout wxLayout;//微信
    private LinearLayout qqLayout;//qq
    private View noNetworkLayout;//没网的时候显示
    private View loadingView;//初始化页面的时候加载

    /**
     * Measured in the banner's global layout callback and 0 before then. onScrollChanged uses it
     * as the distance over which the bar goes from transparent to opaque.
     */
    private int bannerHeight; //头部banner高度

    /**标题栏更多选项点击事件**/
    private View.OnClickListener moreClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Taps are ignored when offline, while the error layout is visible, or before the
            // profile has loaded, because the popup needs the nickname and the blacklist state
            // from that profile.
            if (!NetworkUtils.isNetworkAvailable(getApplicationContext()) || noNetworkLayout.getVisibility() != View.GONE || girlDetail == null) {
                return;
            }
            // 举报的类型
            popupMenu = new MorePopupWindow(GirlDetailActivity.this, girlId, nickname, rootLayout, false, !inBlacklist);
            // Keeps inBlacklist in step with what the popup reports, so the next popup offers the
            // opposite action.
            popupMenu.setActionListener(new MorePopupWindow.PopupActionListener() {
                @Override
                public void onBlocked() {
                    inBlacklist = true;
                }

                @Override
                public void onUnblocked() {
                    inBlacklist = false;
                }
            });
            popupMenu.showAt(GirlDetailActivity.this, rootLayout);
        }
    };

    /**
     * Single handler for every view bound in bindClickListeners. The debounced base class means
     * onClickDebounced receives the tap, and the switch below chooses the action by view id.
     */
    private DebouncedClickListener clickListener = new DebouncedClickListener() {

        @Override
        public void onClickDebounced(View v) {
            // Actions that need the profile run only after the detail has loaded, and earlier taps
            // do nothing. The refresh check below sits outside this guard so that it still works
            // when nothing has loaded.
            if (girlDetail != null && girlDetail.getmGirlBean() != null) {
                switch (v.getId()) {
                    case R.id.rl_charisma:
                        //我的魅力值
                        MobclickAgent.onEvent(GirlDetailActivity.this, "beautyroom_meilizhi");

                        Intent honeyListIntent = new Intent(GirlDetailActivity.this, HoneyListActivity.class);
                        honeyListIntent.putExtra("girlbean", girlDetail.getmGirlBean());
                        startActivity(honeyListIntent);
                        break;
                    case R.id.ll_im_talk:  //私聊
                        // A logged-in user who is not VIP and has zero times left sees the VIP
                        // dialog, and the chat does not open.
                        if (AccountManager.getInstance().isLoggedIn() && !AccountManager.getInstance().isVip() && AccountManager.getInstance().getTimesLeft() == 0) {
                            VipDialogHelper.showNeedVipDialog(GirlDetailActivity.this, R.string.tips_vip_beautyspace_msg, 31);
                            return;
                        }
                        // When chat is not enabled for this account, the LaunchRouter role check
                        // runs instead of the chat.
                        if (AccountManager.getInstance().isChatEnabled()) {
                            //如果融云不为空:
                            if (RongIM.getInstance() != null && girlDetail != null && girlDetail.getmGirlBean() != null) {
                                sfApplication.getChatHelper().startPrivateChat(GirlDetailActivity.this, Conversation.ConversationType.PRIVATE,//单聊
                                        girlId, girlDetail.getmGirlBean().getNickname());
                            }
                        } else {
                            LaunchRouter.launchAfterRoleCheck(GirlDetailActivity.this);
                        }

                        break;

                    // The bottom bar button and the attention row share one toggle. Its direction
                    // comes from the profile's current attention flag.
                    case R.id.ll_attention:  //我要关注
                    case R.id.rl_attention:
                        toggleAttention();
                        break;

                    case R.id.ll_greeting: //打招呼
                        // Without a network the greeting is not sent, a failure toast is shown,
                        // and the button stays enabled.
                        if (!NetworkUtils.isNetworkAvailable(context)) {
                            ToastUtils.show(R.string.sayhello_failed);
                            return;
                        }
                        // The label and the layout are disabled and the success toast is shown
                        // right after sending, without waiting for any result from GreetHelper.
                        GreetHelper.getInstance(context).sendGreeting(new String[]{girlId});
                        findViewById(R.id.tv_greeting).setEnabled(false);
                        setTextWithColor(findViewById(R.id.tv_greeting), R.color.selected_text_color, R.string.title_has_greeting);
                        ToastUtils.show(R.string.sayhello_success);
                        greetingLayout.setEnabled(false);
                        break;

                    case R.id.iv_relation:
                        HoneyActivity.start(GirlDetailActivity.this, girlDetail.getmGirlBean().getBeauty_uid());
                        break;
                    case R.id.rl_detail_relation_list:  //亲密榜那一行
                        //统计事件
                        MobclickAgent.onEvent(GirlDetailActivity.this, "beautyroom_gongxianbang");

                        Intent intent = new Intent(GirlDetailActivity.this, HoneyListActivity.class);
                        intent.putExtra("girlbean", girlDetail.getmGirlBean());
                        startActivity(intent);
                        break;

                    //视频加密
                    case R.id.ll_auth_video:
                        // Only svip 1 can open the video. If there is no video or its cover is
                        // empty, a secrecy dialog is shown instead of playing. bindGirlData uses
                        // the same check to hide the video tag.
                        if (AccountManager.getInstance().getUserInfo().getSvip() == 1) {
                            //视频封面为空时提示保密
                            if (girlDetail.getmGirlBean().getBeauty_recommend_video() == null || TextUtils.isEmpty(girlDetail.getmGirlBean().getBeauty_recommend_video().getVideo_cover())) {
                                // A missing video and an empty cover are treated the same way: the
                                // secrecy text is shown instead of playback.
                                showInfoDialog(getString(R.string.title_her_auth_video),getString(R.string.str_baomi));
                            } else {
                                //全屏播放认证视频
                                FullscreenActivity.start(context, girlId, girlDetail.getmGirlBean().getNickname(),
                                        girlDetail.getmGirlBean().getBeauty_recommend_video().getVideo_cover(), null, girlDetail.getmGirlBean().getBeauty_recommend_video().getVideo_id(), 0, true);
                            }
                        } else {
                            showVipDialog(getString(R.string.msg_vip_her_auth_video));
                        }
                        break;

                    //更多
                    case R.id.tv_handle_album:
                        // Passes the current albumExpanded value. updateAlbumToggle acts on it and
                        // then flips it for the next tap.
                        updateAlbumToggle(albumExpanded);
                        break;

                    //小头像
                    case R.id.iv_header:
                        Intent headerIntent = new Intent(GirlDetailActivity.this, ImageDetailActivity.class);
                        headerIntent.putExtra("url", girlDetail.getmGirlBean().getBeauty_header());
                        startActivity(headerIntent);
                        break;

                    // This case and the next three follow one pattern: with svip == 1 the
                    // profile's text opens in an info dialog, and otherwise a VIP prompt with a
                    // case-specific message appears.
                    case R.id.tv_sex_opinion:
                        if (AccountManager.getInstance().getUserInfo().getSvip() == 1) {
                            showInfoDialog(getString(R.string.title_sex_opinion),girlDetail.getmGirlBean().getAboutsex());
                        } else {
                            showVipDialog(getString(R.string.msg_vip_about_sex));
                        }
                        break;
                    case R.id.tv_ml_place:
                        if (AccountManager.getInstance().getUserInfo().getSvip() == 1) {
                            showInfoDialog(getString(R.string.title_ml_place),girlDetail.getmGirlBean().getAiai());
                        } else {
                            showVipDialog(getString(R.string.msg_vip_ml_place));
                        }
                        break;
                    case R.id.ll_qq_contact:
                        if (AccountManager.getInstance().getUserInfo().getSvip() == 1) {
                            showInfoDialog(getString(R.string.str_he_qq), girlDetail.getmGirlBean().getQq_show());
                        } else {
                            showVipDialog(getString(R.string.msg_check_contact_by_vip));
                        }
                        break;
                    case R.id.ll_wx_contact:
                        if (AccountManager.getInstance().getUserInfo().getSvip() == 1) {
                            showInfoDialog(getString(R.string.str_he_weichat), girlDetail.getmGirlBean().getWeixin_show());
                        } else {
                            showVipDialog(getString(R.string.msg_check_contact_by_vip));
                        }
                        break;

                }
            }
            // 无网络时点击刷新
            if (v.getId() == R.id.rl_no_network_refresh) {
                // Retry after an error: shows the spinner, hides the error layout, and sends the
                // detail and ranking requests again.
                loadingView.setVisibility(View.VISIBLE);
                noNetworkLayout.setVisibility(View.GONE);
                loadData();
            }
        }
    };

    /**
     * Builds the intent that carries the id under "girl_detail_id", which onCreate and onNewIntent
     * read.
     */
    public static void start(Context context, String girlId) {
        Intent intent = new Intent();
        intent.putExtra("girl_detail_id", girlId);
        // FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a Context that is not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, GirlDetailActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();
        // Android requires requestFeature before setContentView, so this call has to stay above
        // the layout inflation.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setTranslucentStatus(this);

        setContentView(R.layout.activity_beauty_detail);
        context = this;
        // If the extra is missing this is null, and it is passed unchanged to every request.
        girlId = getIntent().getStringExtra("girl_detail_id");
        // The same singleton that all the callbacks later reach through
        // GirlDetailCache.getInstance(). It is released in onDestroy.
        girlDataManager = GirlDetailCache.getInstance();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AccountManager.getInstance().isLoggedIn()) {
        }
        // Logs the time elapsed since startTime.
        AppLog.logDuration(tag, "onResume", startTime);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 释放缓存
        CacheManager.getInstance().clear();

        // Removes this activity from sfApplication's registrations before the caches are released.
        sfApplication.unregister(this);
        // 释放数据管理类的内存
        girlDataManager.release();

        if (chatPopup != null) {
            chatPopup = null;
        }
        if (messageManager != null) {
            messageManager = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reuses this instance for a new id. It re-inflates the layout, restarts paging at 1 and
        // empties the old profile's album list, then initViews looks every view up again and
        // reloads.
        if (intent != null) {
            setIntent(intent);
            startTime = System.currentTimeMillis();
            // Replacing the layout discards the old view tree, so all view fields stay stale until
            // initViews runs below.
            setContentView(R.layout.activity_beauty_detail);
            girlId = getIntent().getStringExtra("girl_detail_id");
            girlDataManager = GirlDetailCache.getInstance();
            page = 1;
            if (girlDetail != null) {
                if (girlDetail.getmHeadVideoUrlBeans() != null) {
                    girlDetail.getmHeadVideoUrlBeans().clear();
                }
            }
            // Also rebuilds messageManager and the callbacks, and starts loadData if the network
            // is available.
            initViews();
        }
    }
    /**
     * 初始化所有参数
     */
    private void initViews() {
        // Called from onCreate and onNewIntent. It looks up the views, wires the listeners and
        // callbacks, then starts loading or shows the offline layout.
        messageManager = new MessageManager(this);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_beauty_detail_layout);

        actionBar = (SimpleActionBar) findViewById(R.id.title_bar);//初始化actionbar
        // mutate() gives this bar its own drawable state, so setting alpha 0 does not change other
        // views that use the same drawable. onScrollChanged later raises the opacity.
        actionBar.getBackground().mutate().setAlpha(0);
        //获取系统的版本
        if (Build.VERSION.SDK_INT >= 21) {
            int height = DensityUtils.dp2px(44) + StatusBarUtils.getStatusBarHeight(this);
            actionBar.getLayoutParams().height = height;
            actionBar.setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0);
        }
        actionBar.setBackIcon(R.drawable.top_back_white_detail_selector);
        actionBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 更多选项按钮
        actionBar.setMenuIcon(R.drawable.more_button_selector, R.id.menu_more);
        actionBar.setOnMenuItemClickListener(moreClickListener);

        avatarView = (HeaderView) findViewById(R.id.iv_header);//初始化头像
        signatureText = (TextView) findViewById(R.id.tv_signature);//初始化签名
        signatureLayout = (LinearLayout) findViewById(R.id.ll_signature);
        onlineStatusText = (TextView) findViewById(R.id.tv_online_status);//初始化

        distanceText = (TextView) findViewById(R.id.tv_distance);//距离
        locationText = (TextView) findViewById(R.id.tv_location);//所在位置 城市
        relationListLayout = (RelativeLayout) findViewById(R.id.rl_detail_relation_list);
        relationIconOne = (HeaderView) findViewById(R.id.detail_relation_ico_one);
        relationIconTwo = (HeaderView) findViewById(R.id.detail_relation_ico_two);
        relationIconThree = (HeaderView) findViewById(R.id.detail_relation_ico_three);
        relationCountText = (TextView) findViewById(R.id.tv_detail_relation_user_count);
        bottomLayout = findViewById(R.id.layout_module_bottom);
        imTalkLayout = (LinearLayout) findViewById(R.id.ll_im_talk);
        attendLayout = (LinearLayout) findViewById(R.id.ll_attention);
        greetingLayout = (LinearLayout) findViewById(R.id.ll_greeting);
        noNetworkLayout = findViewById(R.id.ll_no_network_layout);
        noNetworkRefresh = (RelativeLayout) findViewById(R.id.rl_no_network_refresh);
        loadingView = findViewById(R.id.loadding);

        scrollView = (LockableScrollView) findViewById(R.id.mScrollView);

        // 标题下滑 处理的滑动事件
        headBanner = (ImageView) findViewById(R.id.iv_head_banner);
        // Giving the banner focus at the top keeps the scroll view from scrolling to some other
        // focusable child when the screen opens.
        headBanner.setFocusable(true);
        headBanner.setFocusableInTouchMode(true);
        headBanner.requestFocus();


        // 相册
        albumGrid = (CustomAdaptiveHGridView) findViewById(R.id.gv_album);
        albumAdapter = new GirlAlbumAdapter(this);
        //给相册列表 设置adapter  展示
        albumGrid.setAdapter(albumAdapter);

        albumToggleText = (TextView) findViewById(R.id.tv_handle_album);

        albumCountText = (TextView) findViewById(R.id.tv_album_num);
        albumLayout = (LinearLayout) findViewById(R.id.ll_album);
        idText = (TextView) findViewById(R.id.tv_id);
        ageText = (TextView) findViewById(R.id.tv_age);
        heightText = (TextView) findViewById(R.id.tv_height);
        jobText = (TextView) findViewById(R.id.tv_job);
        constellationText = (TextView) findViewById(R.id.tv_constellation);
        attendIcon = (ImageView) findViewById(R.id.iv_attend);
        attentionNumText = (TextView) findViewById(R.id.tv_attention_num);
        tagLayout = (GirlInfoTagLayout) findViewById(R.id.girl_info_tag_layout);
        videoTagText = (TextView)findViewById(R.id.tv_video_tag);
        relationTagText = (TextView)findViewById(R.id.tv_relation_tag);
        hotTagText = (TextView)findViewById(R.id.tv_hot_tag);
        authVideoLayout = (LinearLayout) findViewById(R.id.ll_auth_video);
        qqLayout = (LinearLayout) findViewById(R.id.ll_qq_contact);
        wxLayout = (LinearLayout) findViewById(R.id.ll_wx_contact);
        purposeText = (TextView) findViewById(R.id.tv_purpose_friend);
        loveConceptText = (TextView) findViewById(R.id.tv_love_concept);
        firstHopeText = (TextView) findViewById(R.id.tv_first_hope);
        meetingPlaceText = (TextView) findViewById(R.id.tv_meeting_place);
        sexOpinionText = (TextView) findViewById(R.id.tv_sex_opinion);
        mlPlaceText = (TextView) findViewById(R.id.tv_ml_place);
        attentionLayout = (RelativeLayout) findViewById(R.id.rl_attention);


        // Order matters: createCallbacks must run before loadData, because loadData passes the
        // callback fields, which are null until then.
        initBannerListener();
        bindClickListeners();

        // 创建请求回调
        createCallbacks();
        // Offline: no request is sent. Only a tap on the refresh area calls loadData later.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            loadData();
        } else {
            noNetworkLayout.setVisibility(View.VISIBLE);//无网络提示
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the detail and ranking requests independently. Album paging starts only from the
     * detail success callback, and the ranking callback reads girlDetail from the cache when its
     * response arrives.
     */
    private void loadData() {
        //网络请求获取信息
        new GirlDetailRequest(girlId, girlCallback).get();
        new HoneyRequest(girlId, honeyCallback).get();
    }

    private void initBannerListener() {
        // The listener is never removed, so it runs on every layout pass, each time re-reading the
        // height and setting the scroll listener again.
        headBanner.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                bannerHeight = headBanner.getHeight();
                // The scroll listener is attached only after layout, so onScrollChanged sees a
                // measured bannerHeight.
                scrollView.setScrollViewListener(GirlDetailActivity.this);
            }
        });
    }

    /**
     * Every view bound here routes to the one debounced clickListener.
     */
    private void bindClickListeners() {
        relationListLayout.setOnClickListener(clickListener);
        imTalkLayout.setOnClickListener(clickListener);
        attendLayout.setOnClickListener(clickListener);
        greetingLayout.setOnClickListener(clickListener);
        noNetworkRefresh.setOnClickListener(clickListener);

        avatarView.setOnClickListener(clickListener);
        albumToggleText.setOnClickListener(clickListener);
        authVideoLayout.setOnClickListener(clickListener);
        qqLayout.setOnClickListener(clickListener);
        wxLayout.setOnClickListener(clickListener);
        sexOpinionText.setOnClickListener(clickListener);
        mlPlaceText.setOnClickListener(clickListener);

        attentionLayout.setOnClickListener(clickListener);
    }

    /**
     * These three fields are assigned in createCallbacks and are null before it runs.
     */
    private BaseJsonRequest.SimpleCallback<JSONObject> albumCallback;
    private BaseJsonRequest.SimpleCallback<JSONObject> honeyCallback;
    private BaseJsonRequest.SimpleCallback<GirlBean> girlCallback;
    private void createCallbacks() {

        // Turns one album page from page.list into HeadVideoUrlBean items, appends them through
        // girlDataManager.addHeadVideo, then lets loadAlbumPage fetch the next page or draw.
        // Without "page" only the spinner is hidden; without "list" the album section is hidden.
        albumCallback = new BaseJsonRequest.SimpleCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                loadingView.setVisibility(View.GONE);
                JSONObject jsonObjectPage = data.optJSONObject("page");
                if (jsonObjectPage != null) {
                    JSONArray jsonArray = jsonObjectPage.optJSONArray("list");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            HeadVideoUrlBean bean = new HeadVideoUrlBean();
                            // Each entry supplies type and id, and its src object supplies
                            // "source" as the url and "lit" through setmList. When src is absent
                            // those two values are not set.
                            bean.setmType(jsonArray.optJSONObject(i).optInt("type"));
                            bean.setmId(jsonArray.optJSONObject(i).optInt("id"));
                            JSONObject src = jsonArray.optJSONObject(i).optJSONObject("src");
                            if (src != null) {
                                bean.setmUrl(src.optString("source"));
                                bean.setmList(src.optString("lit"));
                            }
                            girlDataManager.addHeadVideo(bean);
                        }
                        // optInt returns 0 if last_page is absent. Since page is at least 2 by
                        // then, loadAlbumPage goes straight to drawing.
                        loadAlbumPage(jsonObjectPage.optInt("last_page"));
                    } else {
                        albumLayout.setVisibility(View.GONE);
                    }
                }

            }

            @Override
            public void onFailure(RequestError error) {
                loadingView.setVisibility(View.GONE);
            }
        };


        // Builds the ranking shown in showHoneyTop. Each list entry's header and vip go into a
        // HoneyUserBean passed to setmHoneyUserBean, and the total comes from "count", which is 0
        // when absent.
        honeyCallback = new BaseJsonRequest.SimpleCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                HoneyTopBean honeyTopBean = new HoneyTopBean();
                JSONArray array = data.optJSONArray("list");
                if (array != null) {
                    // When "list" is absent the loop is skipped, and only the count is shown.
                    for (int i = 0; i < array.length(); i++) {
                        HoneyUserBean honeyUserBean = new HoneyUserBean();
                        honeyUserBean.setHeader(array.optJSONObject(i).optString("header"));
                        honeyUserBean.setSvip(array.optJSONObject(i).optInt("vip"));
                        honeyTopBean.setmHoneyUserBean(honeyUserBean);
                    }
                }
                honeyTopBean.setmCount(data.optInt("count"));

                // 这里girlDetail要做一次更新
                girlDetail = GirlDetailCache.getInstance().getGirlDetail();

                showHoneyTop(honeyTopBean);
            }

            @Override
            public void onFailure(RequestError error) {
                ToastUtils.show(error.getFirstMessage());
            }
        };

        // On success the profile is stored in the cache and read back, the first album page is
        // requested at the current page (1 after any reset), and then the views are bound.
        girlCallback = new BaseJsonRequest.SimpleCallback<GirlBean>() {
            @Override
            public void onSuccess(GirlBean data) {
                GirlDetailCache.getInstance().setGirl(data);
                girlDetail = GirlDetailCache.getInstance().getGirlDetail();

                //num=一页显示 多少
                //page=拿第几页
                //type=拿哪种
                new AlbumRequest(girlId, pageSize, page, 0, albumCallback).post();
                // Incremented after the post so that loadAlbumPage compares the next page still to
                // fetch against last_page.
                page++;
                // 停止页面加载
                loadingView.setVisibility(View.GONE);
                // UI界面绑定数据
                bindGirlData();
            }

            @Override
            public void onFailure(RequestError error) {
                // Failure codes are handled in handleLoadError: a blocked account dialog, an
                // invalid account exit, or the offline layout.
                handleLoadError(error);
            }
        };
    }

    /**
     * One request is sent whichever way it goes. The outcome is read from the local attention flag
     * as it was before the response: 1 means it was followed and is now unfollowed. The flag
     * itself changes in the SwitchStateBean handler.
     */
    private void toggleAttention() {
        new AttentionRequest(new BaseJsonRequest.SimpleCallback<String>() {

            @Override
            public void onSuccess(String data) {
                // If the profile has not loaded, this falls through to the followed branch.
                if (girlDetail != null && girlDetail.getmGirlBean() != null && girlDetail.getmGirlBean().getAttention() == 1) {
                    setAttentionState(false);
                    attendIcon.setImageResource(R.drawable.icon_unattent_girldetail);
                    ToastUtils.show(R.string.msg_remove_attention);
                } else {
                    setAttentionState(true);
                    attendIcon.setImageResource(R.drawable.icon_attented_girldetail);
                    ToastUtils.show(R.string.attention_success);
                }
            }

            @Override
            public void onFailure(RequestError error) {
                ToastUtils.showError(error);
            }
        }, girlId).get();
    }

    /**
     * Posts a SwitchStateBean through sfApplication instead of updating views here. true means
     * followed and false means unfollowed, and the view changes are made in
     * onEventMainThread(SwitchStateBean).
     */
    private void setAttentionState(boolean flag) {
        SwitchStateBean enableChange = new SwitchStateBean();
        enableChange.setEnabled(flag);
        sfApplication.post(enableChange);
    }

    /**
     * Two-button prompt: cancel only dismisses, and the positive button opens PurchaseActivity and
     * then dismisses.
     */
    private void showVipDialog(String msg) {
        final MessageDialog dialog = new MessageDialog(this);
        dialog.setMessage(msg);
        dialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(R.string.title_open_vip, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PurchaseActivity.start(context, 0, 31);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows a title and grey message text with a single OK button that dismisses.
     */
    private void showInfoDialog(String title, String message) {
        final MessageDialog dialog = new MessageDialog(this);
        dialog.setTitle(title);
        dialog.setMessage(message, R.color.mine_font_grey);
        dialog.setPositiveButton(R.string.str_dialog_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Hides the spinner and re-reads girlDetail from the cache, then acts on reason.type. Types
     * not listed are ignored.
     */
    public void onEventMainThread(BlacklistEvent reason) {
        // 停止页面加载
        loadingView.setVisibility(View.GONE);
        // 更新各种状态
        girlDetail = GirlDetailCache.getInstance().getGirlDetail();

        // Type 8 shows the report toast only when success is false.
        switch (reason.type) {
            case 8:
                if (!reason.success) {
                    ToastUtils.show(getString(R.string.str_report_success));
                }
                break;
            // Type 11 with success false restarts album paging from page 1 on an emptied list,
            // following the same chain as the first load.
            case 11:
                if (!reason.success) {
                    page = 1;
                    if (girlDetail.getmHeadVideoUrlBeans() != null) {
                        girlDetail.getmHeadVideoUrlBeans().clear();
                    }
                    new AlbumRequest(girlId, pageSize, page, 0, albumCallback).post();
                    page++;
                }
                break;
            // Type 12 sets inBlacklist to the opposite of success.
            case 12:
                if (reason.success) {
                    inBlacklist = false;
                } else {
                    inBlacklist = true;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Full reload: restarts paging at 1, empties the album list, and resends the detail and
     * ranking requests. The detail success then starts album paging again.
     */
    public void onEventMainThread(GiftBean bean) {
        page = 1;
        if (girlDetail.getmHeadVideoUrlBeans() != null) {
            girlDetail.getmHeadVideoUrlBeans().clear();
        }
        // Unlike loadData, this does not show the spinner first.
        new GirlDetailRequest(girlId, girlCallback).get();
        new HoneyRequest(girlId, honeyCallback).get();
    }

    /**
     * Applies a follow change to the count, the label and the profile's attention flag. Updating
     * the flag makes the next toggleAttention pick the opposite direction.
     */
    public void onEventMainThread(SwitchStateBean event) {
        // Unfollowed: the count goes down by one, the label reads "follow her" again and is
        // re-enabled, and the flag is set to 0. The other branch does the reverse and disables the
        // label.
        if (!event.getEnabled()) {
            findViewById(R.id.tv_attention).setEnabled(true);
            attentionNum--;
            showAttentionNum();
            setTextWithColor(findViewById(R.id.tv_attention), R.color.title_bar_background, R.string.title_attent_her);
            girlDetail.getmGirlBean().setAttention(0);
        } else {
            attentionNum++;
            showAttentionNum();
            findViewById(R.id.tv_attention).setEnabled(false);
            setTextWithColor(findViewById(R.id.tv_attention), R.color.selected_text_color, R.string.title_attented);
            girlDetail.getmGirlBean().setAttention(1);
        }
    }

    /**
     * Sets vipFlag and redraws the album through updateAlbumToggle, which also flips albumExpanded
     * the same way a tap on the toggle does.
     */
    public void onEventMainThread(BuyPlaceholder placeholder) {
        // 标记为vip
        vipFlag = 1;
        // 刷新相册显示
        updateAlbumToggle(albumExpanded);
    }

    /**
     * Requires girlDetail and its GirlBean to be non-null. The detail callback calls it only after
     * reading both from the cache.
     */
    private void bindGirlData() {
        // 界面数据赋值
        nickname = girlDetail.getmGirlBean().getNickname();
        actionBar.setTitle(nickname);

        ImageLoader.getInstance()
                .display(girlDetail.getmGirlBean().getBg_img(), headBanner); // 大图 显示

        // 头像
        avatarView.setHeaderUrl(girlDetail.getmGirlBean().getBeauty_header());//头像
        // getU_ext() and getBiankuang() are dereferenced directly here, unlike in showHoneyTop,
        // which checks u_ext for null.
        avatarView.setFrame(1, girlDetail.getmGirlBean().getU_ext().getBiankuang().getBeauty_star_beauty_biankuang());//头像 更新边框
        avatarView.setIsVip(false);
        avatarView.setStrokeWidth(DensityUtils.dp2px(1));

        // The text is set only when non-empty. Otherwise the whole signature row is hidden.
        if (girlDetail.getmGirlBean().getSignature() != null && !girlDetail.getmGirlBean().getSignature().equals("")) {
            signatureText.setText("" + girlDetail.getmGirlBean().getSignature());//签名
        } else {
            signatureLayout.setVisibility(View.GONE); //签名没有就取消 那一行
        }
        if (girlDetail.getmGirlBean().getSvip() == 1) {
            // vip标识
            vipFlag = 1;
        }
        // For a male account the hot tag is hidden. No branch in this method makes it visible
        // again.
        if (AccountManager.getInstance().isMale()) {
            hotTagText.setVisibility(View.GONE);
        }
        relationTagText.setText(girlDetail.getmGirlBean().getJiaoyoumudi()); 
        if (girlDetail.getmGirlBean().getBeauty_recommend_video() == null || TextUtils.isEmpty(girlDetail.getmGirlBean().getBeauty_recommend_video().getVideo_cover())) {
            videoTagText.setVisibility(View.GONE);
        }
        // The profile's flag seeds the blacklist state, and the popup and the type 12 events
        // change it afterward.
        inBlacklist = girlDetail.getmGirlBean().getIs_others_in_myblacklist()==1;
        onlineStatusText.setText("" + girlDetail.getmGirlBean().getOnline_text());//在线状态
        distanceText.setText("" + girlDetail.getmGirlBean().getDistance());//距离
        if (!TextUtils.isEmpty(girlDetail.getmGirlBean().getCity())) { //他所在 地点 城市显示
            locationText.setText(girlDetail.getmGirlBean().getCity());
        } else {
            locationText.setVisibility(View.GONE);
        }
        // The count shown comes from the profile, and later follow events adjust it locally.
        attentionNum = girlDetail.getmGirlBean().getAttention_num();//关注数
        showAttentionNum();
        // When followed, the label is disabled and styled as followed. When not, only the icon is
        // set and the label keeps its layout defaults.
        if (girlDetail.getmGirlBean().getAttention() == 1) { //当前用户 已经对他喜欢了
            findViewById(R.id.tv_attention).setEnabled(false);//没办法继续关注
            attendIcon.setImageResource(R.drawable.icon_attented_girldetail);//已关注图标
            setTextWithColor(findViewById(R.id.tv_attention), R.color.selected_text_color, R.string.title_attented);
        } else {
            attendIcon.setImageResource(R.drawable.icon_unattent_girldetail);//未关注图标
        }
        tagLayout.setInfo(String.valueOf(girlDetail.getmGirlBean().getAge()), (girlDetail.getmGirlBean().getStar()), girlDetail.getmGirlBean().getJob());

        // 控制招呼按钮
        GreetHelper.getInstance(this).setTimerFinishListener(new TimerFinishListener() {
            @Override
            public void onTimerFinish() {
                if (GreetHelper.getInstance(context).isGreeted(girlId)) {
                    findViewById(R.id.tv_greeting).setEnabled(false);
                    setTextWithColor(findViewById(R.id.tv_greeting), R.color.selected_text_color, R.string.title_has_greeting);
                    greetingLayout.setEnabled(false);
                }
            }
        });

        // Fills the tag texts and then the basic info rows from the same bean.
        bindTags();
        // 绑定基本信息
        bindBasicInfo();
    }

    private void showAttentionNum() {
        // 99999 and below show the exact count. For example 100000 shows 10 and 99999 shows 99999.
        if (attentionNum <= 99999) {
            //有几人喜欢
            attentionNumText.setText(getString(R.string.title_attention_num, attentionNum));
        } else {
            // Counts above 99999 are shown in units of ten thousand by integer division: 123456
            // becomes 12. attentionNum keeps the full count, which follow and unfollow change.
            attentionNumText.setText(getString(R.string.msg_attention_num_ten_thousand, attentionNum / 10000));
        }
    }

    /**
     * purposeText shows the same field that bindGirlData puts into relationTagText.
     */
    private void bindTags() {
        purposeText.setText(girlDetail.getmGirlBean().getJiaoyoumudi());
        loveConceptText.setText(girlDetail.getmGirlBean().getLianaiguannian());
        firstHopeText.setText(girlDetail.getmGirlBean().getShoucijian());
        meetingPlaceText.setText(girlDetail.getmGirlBean().getYuehuidi());
    }

    /**
     * The age and height numbers are turned into strings and passed as format arguments to their
     * string resources.
     */
    private void bindBasicInfo() {
        idText.setText(girlDetail.getmGirlBean().getBeauty_uid());
        ageText.setText(getString(R.string.girl_age, String.valueOf(girlDetail.getmGirlBean().getAge())));
        heightText.setText(getString(R.string.girl_height, String.valueOf(girlDetail.getmGirlBean().getHeight())));
        jobText.setText(girlDetail.getmGirlBean().getJob());
        constellationText.setText(girlDetail.getmGirlBean().getZodiac_sign());
    }

    /**
     * @param view     需要改颜色的View
     * @param color    颜色 R.color.xxx
     * @param stringId R.string.xxx
     */
    private void setTextWithColor(View view, int color, int stringId) {
        ((TextView) view).setTextColor(getResources().getColor(color));
        ((TextView) view).setText(getString(stringId));
    }

    /**
     * 图片更新获取
     */
    private void loadAlbumPage(int lastPage) {
        // lastPage is the server's last_page. page already points at the next page to fetch,
        // because every AlbumRequest post is followed by page++. The else branch runs once, after
        // the last page has arrived, and it draws the whole album from the cache at that point.
        if (page <= lastPage) {
                // Worked trace with last_page 3: the detail callback posts page 1 and page becomes
                // 2. Then 2 <= 3 posts page 2 and page becomes 3, then 3 <= 3 posts page 3 and
                // page becomes 4, then 4 > 3 draws.
                new AlbumRequest(girlId, pageSize, page, 0, albumCallback).post();
                page++;
        } else {
            // Re-reads the cache so the count covers every page. With 30 items the count shows 30,
            // the toggle becomes visible and 24 items are shown. With 20 items all 20 are shown
            // and the toggle is left as it was.
            girlDetail = GirlDetailCache.getInstance().getGirlDetail();
            if (girlDetail != null && girlDetail.getmHeadVideoUrlBeans() != null) {
                albumCountText.setText("" + girlDetail.getmHeadVideoUrlBeans().size());
                if (girlDetail.getmHeadVideoUrlBeans() != null && girlDetail.getmHeadVideoUrlBeans().size() > 24) {
                    albumToggleText.setVisibility(View.VISIBLE);
                    albumAdapter.setPhotos(girlDetail.getmHeadVideoUrlBeans().subList(0, 24));//只显示前面24个
                } else {
                    albumAdapter.setPhotos(girlDetail.getmHeadVideoUrlBeans());
                }
            }
        }
    }

    // 为true时点击展开全部照片
    private boolean albumExpanded = true;

    /**
     * Called from the album toggle tap and the BuyPlaceholder handler. Both pass the current
     * albumExpanded value.
     */
    private void updateAlbumToggle(boolean expand) {
        // expand is the albumExpanded value at click time: true means show everything now. Each
        // call flips albumExpanded, so the next click does the opposite. The collapsed branch
        // takes at most the first 24 items of the cached list.
        if (expand) {
            albumExpanded = false;
            // With 30 cached items, the expanded branch shows all 30 and the collapsed branch
            // shows 24.
            albumAdapter.setPhotos(girlDetail.getmHeadVideoUrlBeans());
            albumToggleText.setText(getString(R.string.title_album_up));
            // setCompoundDrawables draws nothing unless bounds are set, so the bounds are taken
            // from the drawable's minimum size.
            Drawable drawable = getResources().getDrawable(R.drawable.icon_up_girldetail);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            albumToggleText.setCompoundDrawables(drawable, null, null, null);

        } else {
            albumExpanded = true;
            // Math.min keeps subList in range for short lists: with 10 items all 10 are kept.
            albumAdapter.setPhotos(girlDetail.getmHeadVideoUrlBeans().subList(0, Math.min(24, girlDetail.getmHeadVideoUrlBeans().size())));
            albumToggleText.setText(getString(R.string.title_album_down));
            Drawable drawable = getResources().getDrawable(R.drawable.icon_down_girldetail);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            albumToggleText.setCompoundDrawables(drawable, null, null, null);
        }
    }

    /**
     * 显示亲密榜里面的信息
     */
    private void showHoneyTop(HoneyTopBean honeyTopBean) {
        // The count from the response is followed by the people suffix, so 0 is shown when "count"
        // was missing.
        relationCountText.setText(honeyTopBean.getmCount() + getString(R.string.str_people));//几个人给她贡献过魅力
        List<HoneyUserBean> result = honeyTopBean.getmHoneyUserBean();
        // Each slot checks the size, so a list of one or two fills only the first slots.
        if (result != null && result.size() > 0) {
            // For each slot, the avatar url is set, the VIP badge shows only when svip == 1, and
            // the frame comes from u_ext, or is hidden with (-1, -1) when u_ext is null.
            if (result.get(0) != null) {
                relationIconOne.setHeaderUrl(result.get(0).getHeader());//用贡献过他魅力的人 生成头像
                if (result.get(0).getSvip() == 1) {
                    relationIconOne.setIsVip(true);//是否vip
                } else {
                    relationIconOne.setIsVip(false);
                }

                // u_ext is checked for null, but getBiankuang() is dereferenced without a check.
                if(result.get(0).getU_ext() != null){//为边框赋值 使用最新的边框
                    relationIconOne.setFrame(0, result.get(0).getU_ext().getBiankuang().getUser_star_beauty_biankuang());
                }else{
                    relationIconOne.setFrame(-1,-1); //隐藏边框
                }
            }

            // The size checks mean that a list of one or two entries fills only the first slots
            // and leaves the rest untouched.
            if (result.size() > 1 && result.get(1) != null) {
                relationIconTwo.setHeaderUrl(result.get(1).getHeader());//上面还有头像
                if (result.get(1).getSvip() == 1) {
                    relationIconTwo.setIsVip(true);
                } else {
                    relationIconTwo.setIsVip(false);
                }
                if(result.get(1).getU_ext() != null){//为边框赋值 使用最新的边框
                    relationIconTwo.setFrame(0, result.get(1).getU_ext().getBiankuang().getUser_star_beauty_biankuang());
                }else{
                    relationIconTwo.setFrame(-1,-1); //隐藏边框
                }
            }

            if (result.size() > 2 && result.get(2) != null) {
                relationIconThree.setHeaderUrl(result.get(2).getHeader());
                if (result.get(2).getSvip() == 1) {
                    relationIconThree.setIsVip(true);
                } else {
                    relationIconThree.setIsVip(false);
                }
                if(result.get(2).getU_ext() != null){//为边框赋值 使用最新的边框
                    relationIconThree.setFrame(0, result.get(2).getU_ext().getBiankuang().getUser_star_beauty_biankuang());
                }else{
                    relationIconThree.setFrame(-1,-1); //隐藏边框
                }
            }
        }
    }

    /**
     * Only the first error code is inspected: 200 and 201 end the screen, and any other code shows
     * the retry layout.
     */
    private void handleLoadError(RequestError error) {
        // Code 200: a dialog that cannot be cancelled, with one confirm button that finishes this
        // activity.
        if (error.getFirstCode() == 200) {
            // 封号处理
            LoadingHelper loading = new LoadingHelper(this);
            loading.setMessage(getString(R.string.str_fenhao_tip));
            loading.setSingleButton();
            loading.hideIcon();
            loading.hideCloseButton();
            loading.setConfirmText(getString(R.string.str_ikown));
            loading.setCancelable(false);
            loading.setOnConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GirlDetailActivity.this.finish();
                }
            });
            loading.show();
        } else if (error.getFirstCode() == 201) {
            // 帐号无效
            ToastUtils.show(R.string.str_girldetail_invalidaccount);
            finish();
        } else {
            // The retry tap in clickListener hides this layout again and reloads.
            noNetworkLayout.setVisibility(View.VISIBLE);//显示无网络布局
        }
    }

    // 根据滑动距离改变标题栏透明度
    @Override
    public void onScrollChanged(LockableScrollView scrollView, int x, int y, int oldx, int oldy) {
        // At the top or above it the bar is fully transparent. Within the banner its alpha grows
        // in proportion to y, and past the banner it is fully opaque.
        if (y <= 0) {
            actionBar.setBackgroundColor(Color.TRANSPARENT);
        } else if (y > 0 && y <= bannerHeight) {
            // Example: with bannerHeight 600 and y 150, scale is 0.25 and alpha is 63.75, which
            // the cast truncates to 63.
            float scale = (float) y / bannerHeight;
            float alpha = (255 * scale);
            // setBackgroundColor installs a new background, so the alpha is applied to that new
            // drawable just after.
            actionBar.setBackgroundColor(getResources().getColor(R.color.title_bar_background));
            actionBar.getBackground().setAlpha((int) alpha);
        } else {
            // Past the banner the color is set without an alpha call, leaving the new background
            // fully opaque.
            actionBar.setBackgroundColor(getResources().getColor(R.color.title_bar_background));
        }

    }
}
