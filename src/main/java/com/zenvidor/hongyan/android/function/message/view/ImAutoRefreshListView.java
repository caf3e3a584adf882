/*
 * A ListView that loads more messages when scrolling stops at the top or the bottom. It also shows
 * a header that can grow a warning tip and a video block once local messages run out. Its one real
 * scroll listener fans each event out to a list, and the load listener is one entry in that list.
 * triggerRefresh marks REFRESHING and calls the refresh listener, and the caller must then call
 * onRefreshComplete with its counts. That returns the state to RESET and decides whether each end
 * may load again. loadVideoInfo fetches the video data, and whichever of the fetch and the
 * REFRESHING branch of updateHeaderState runs last adds the video. A downward drag at the top pads
 * the header once the start can no longer load.
 */
package com.zenvidor.hongyan.android.function.message.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.detail.GirlDetailActivity;
import com.zenvidor.hongyan.android.function.message.bean.HongyanImUserInfo;
import com.zenvidor.hongyan.android.function.message.bean.MeiNvVideoBean;
import com.zenvidor.hongyan.android.function.message.bean.UserYoupiaoInfo;
import com.zenvidor.hongyan.android.function.message.request.ImBeautyIntroductionRequest;
import com.zenvidor.hongyan.android.utils.DensityUtils;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;
import com.zenvidor.hongyan.android.utils.network.RequestError;
import com.zenvidor.hongyan.android.view.HeaderView;

import io.rong.imkit.widget.AutoRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个自定义的上下拉自动刷新列表，头部可显示警告提示和美女视频
 */
public class ImAutoRefreshListView extends ListView {
    private static final String TAG = ImAutoRefreshListView.class.getSimpleName();

    /**
     * The only receiver of refresh requests; while it is null, triggerRefresh does nothing at all,
     * not even a header update.
     */
    private AutoRefreshListView.OnRefreshListener refreshListener;

    // 普通 ListView 的滚动事件监听器只能有一个，为了拓展，我们自己为滚动事件添加了一个列表
    private List<OnScrollListener> scrollListeners = new ArrayList<>(); //滚动事件监听器的列表
    private boolean inMeasure = true; //是否正在为子控件测量尺寸
    private ProgressBar loadingView; //用于指示加载的 ProgressBar
    private RelativeLayout headerLayout;
    /**
     * Added as a non-selectable header; updateHeaderState shows or hides its first child, and
     * movePullHeader changes its top padding.
     */
    private ViewGroup headerView; //头部区域
    private TextView warningView;
    private HeaderView avatarView;
    /**
     * Replaced by a new instance on each setupVideoHeader call; stopVideo acts only on the latest
     * one.
     */
    private ImVideoView videoView;

    /**
     * Set true the first time a refresh runs with no local messages left, which is when the tip
     * and video are first added.
     */
    private boolean videoShown = false;     //视频区块是否显示过
    /**
     * Starts true and is changed only by setHasMoreLocalMessage; while it is true no tip or video
     * is added.
     */
    private boolean hasMoreLocalMessage = true;   //是否继续加载的本地的消息
    private AutoRefreshListView.State refreshState = AutoRefreshListView.State.RESET; //上下拉自动刷新的状态
    /**
     * START allows only top refreshes and END allows only bottom refreshes; any other mode allows
     * both, as triggerRefresh checks each end only against the opposite mode.
     */
    private AutoRefreshListView.Mode refreshMode = AutoRefreshListView.Mode.START; //允许触发刷新的模式
    /**
     * Direction of the latest refresh, read by updateLoadState to decide which end's flag to
     * update and by the RESET branch to decide whether to hide the header.
     */
    private AutoRefreshListView.Mode pendingMode = AutoRefreshListView.Mode.START; //当前执行的刷新方向

    private int touchStartY = 0; //触摸启始点
    private boolean pulling = false; //是否正在下拉
    private int headerOffset; //首个列表项的顶部位置
    /**
     * Turned false by updateLoadState when a top load shows nothing more is there; recordTouchDown
     * starts the drag effect only while this is false.
     */
    private boolean canRefreshFromStart = true; //是否可以从开始下拉刷新
    private boolean canRefreshFromEnd = true; //是否可以从底部上拉加载更多


    private HongyanImUserInfo userInfo;
    private MeiNvVideoBean videoBean;
    private UserYoupiaoInfo youpiaoInfo;
    public ImAutoRefreshListView (Context context) {
        super(context);
        initView(context);
    }

    public ImAutoRefreshListView (Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ImAutoRefreshListView (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public void setMode (AutoRefreshListView.Mode mode) {
        this.refreshMode = mode;
    }

    public void setOnRefreshListener (AutoRefreshListView.OnRefreshListener listener) {
        refreshListener = listener;
    }

    @Override
    public void setOnScrollListener (OnScrollListener listener) {
        // Blocked so that no caller can replace the fan-out listener installed in initView;
        // listeners join through addOnScrollListener instead.
        throw new UnsupportedOperationException("Use addOnScrollListener instead!");
    }

    public void addOnScrollListener (OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        inMeasure = true; //标记正在测量
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout (boolean changed, int l, int t, int r, int b) {
        inMeasure = false; //标记测量完毕
        super.onLayout(changed, l, t, r, b);
    }

    private void initView (Context context) {
        initHeader(context);

        // Called through super to get past the throwing override; every scroll event then goes to
        // each listener in scrollListeners, in the order they were added.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScroll (AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                for (OnScrollListener listener : scrollListeners) {
                    listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }

            @Override
            public void onScrollStateChanged (AbsListView view, int scrollState) {
                for (OnScrollListener listener : scrollListeners) {
                    listener.onScrollStateChanged(view, scrollState);
                }
            }
        });

        // Registered after the fan-out so the load listener is just the first entry in
        // scrollListeners.
        attachLoadListener();
        refreshState = AutoRefreshListView.State.RESET;
    }

    private void initHeader (Context context) {
        headerView = (ViewGroup) View.inflate(context, R.layout.im_message_list_header_layout, null);
        findHeaderViews();
        // Being a header, it counts in getHeaderViewsCount, so with this one header the adapter's
        // first row is list position 1.
        addHeaderView(headerView, null, false);
    }

    public void setUserYoupiaoInfo (UserYoupiaoInfo youpiaoInfo) {
        // Kept so a video view made later by setupVideoHeader gets the same info.
        this.youpiaoInfo = youpiaoInfo;
        if (videoView != null) {
            videoView.setUserYoupiaoInfo(youpiaoInfo);
        }
    }

    /**
     * 初始化美女信息区域的头像和视频区块
     */
    private void setupVideoHeader () {
        // Position rules refer to sibling ids, so the warning tip (im_header_tip) must already be
        // in headerLayout. Both callers run once it is there.
        stopVideo(); // the video set up before stops playing
        // A new video view is made on every call, and the youpiaoInfo stored earlier is copied
        // into it.
        videoView = new ImVideoView(getContext());
        if (youpiaoInfo != null) {
            videoView.setUserYoupiaoInfo(youpiaoInfo);
        }
        videoView.setId(R.id.im_header_videoview);
        videoView.setBackgroundResource(R.drawable.rc_ic_bubble_left);
        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The avatar is added after the video view, but RelativeLayout resolves sibling rules when
        // it lays out, so the order of addView does not matter.
        videoParams.addRule(RelativeLayout.RIGHT_OF, R.id.im_header_imageview);
        videoParams.addRule(RelativeLayout.BELOW, R.id.im_header_tip);
        // Margins are given in dp and converted to pixels; the 48 dp right margin keeps the bubble
        // clear of the right edge.
        videoParams.setMargins(0, DensityUtils.dip2px(5.0F), DensityUtils.dip2px(48.0F), 0);
        headerLayout.addView(videoView, videoParams);

        avatarView = new HeaderView(getContext());
        avatarView.setId(R.id.im_header_imageview);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtils.dip2px(44.0F), DensityUtils.dip2px(44.0F));
        params.setMargins(DensityUtils.dip2px(4.0F), DensityUtils.dip2px(5.0F), DensityUtils.dip2px(4.0F), 0);
        params.addRule(RelativeLayout.BELOW, R.id.im_header_tip);
        headerLayout.addView(avatarView, params);

        if (userInfo != null) {
            avatarView.setHeaderUrl(userInfo.getHeader());
            avatarView.setIsVip(userInfo.isVip());
            avatarView.setBorder(1, userInfo.getU_ext().getBiankuang().getBeauty_star_beauty_biankuang());
        }
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick (View v) {
                // Reads the field when tapped, so the tap opens whichever user loadVideoInfo
                // stored last.
                if (ImAutoRefreshListView.this.userInfo != null) {
                    GirlDetailActivity.start(getContext(), userInfo.getUserId());
                }
            }
        });
    }

    /**
     * 增加顶部警告信息
     */
    private void addWarningTip () {
        warningView = new TextView(getContext());
        // Full width, 20 dp high; the id set below lets the avatar and video position themselves
        // under it.
        RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(20.0F));

        warningView.setBackgroundResource(R.color.red_color);
        warningView.setTextSize(10.0f);
        warningView.setTextColor(Color.WHITE);
        warningView.setText(R.string.str_warning_tips);
        warningView.setGravity(Gravity.CENTER);
        warningView.setId(R.id.im_header_tip);
        headerLayout.addView(warningView, headerParams);
    }

    private void findHeaderViews () {
        loadingView = (ProgressBar) headerView.findViewById(R.id.refresh_loading_indicator);
        headerLayout = (RelativeLayout) headerView.findViewById(R.id.header_rl);
    }

    public void stopVideo () {
        if (videoView != null) {
            videoView.stop();
        }
    }

    public void loadVideoInfo (HongyanImUserInfo userInfo, final Activity activity) {
        // Stored before the role check, so the avatar uses this user even when no request is sent;
        // a null userInfo throws at getUserId once the request is built.
        this.userInfo = userInfo;
        // The request is sent only when the current account's role is 0; a failure is ignored and
        // leaves videoBean as it was.
        if (AccountManager.getInstance().getUserInfo().getRole() == 0) {
            new ImBeautyIntroductionRequest(userInfo.getUserId(), new BaseJsonRequest.SimpleCallback<MeiNvVideoBean>() {
                @Override
                public void onSuccess (MeiNvVideoBean meiNvVideoBean) {
                    videoBean = meiNvVideoBean;

                    showVideoIfReady(activity);
                }

                @Override
                public void onFailure (RequestError error) {
                }
            }).post();
        }
    }

    public MeiNvVideoBean getmMeiNvVideoBean () {
        return videoBean;
    }

    /**
     * 没有更多本地消息且视频区块已显示过时，添加警告信息和视频并开始播放
     *
     * @param activity
     */
    private void showVideoIfReady (Activity activity) {
        // Requires that updateHeaderState has already taken its no-more-messages branch. If the
        // response comes first, that branch finds the stored videoBean and builds the video
        // itself, so whichever runs last shows it.
        if (!hasMoreLocalMessage && videoShown) {
            videoShown = true;

            // The warning tip goes into the header only once.
            if (warningView == null) { // the tip may be in the header already; it goes in once
                addWarningTip();
            }
            // Without a non-empty video URL only the tip is shown.
            if (videoBean != null && !TextUtils.isEmpty(videoBean.getVideo())) {
                setupVideoHeader();
                videoView.setVideo(videoBean.getVideo(), videoBean.getImg(), activity);
            }
        }
    }

    /**
     * 上下拉自动加载的监听器
     */
    private void attachLoadListener () {
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged (AbsListView view, int scrollState) {
                // Acts only when scrolling has stopped and no refresh is running, so at most one
                // load is in flight; beginRefresh without a later onRefreshComplete blocks it.
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && refreshState == AutoRefreshListView.State.RESET) {
                    // With 1 header and 10 rows, getCount is 11; a first visible position of 0
                    // means the header is on screen, and 11 > 1 means at least one real row
                    // exists.
                    boolean loadFromStart = getFirstVisiblePosition() < getHeaderViewsCount() && getCount() > getHeaderViewsCount();
                    // The last row is on screen; when both ends are visible the top is tried
                    // first.
                    boolean loadFromEnd = getLastVisiblePosition() >= getCount() - 1;

                    if (loadFromStart) {
                        triggerRefresh(true);
                    } else if (loadFromEnd) {
                        triggerRefresh(false);
                    }
                }
            }

            @Override
            public void onScroll (AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    private void triggerRefresh (boolean fromStart) {
        if (refreshListener != null) {
            // getChildAt takes an index among the children now on screen, so this is the first row
            // below the header only while the header is visible.
            View child = getChildAt(getHeaderViewsCount());

            if (child != null) {
                headerOffset = child.getTop();
            }

            // The top wins when allowed. If fromStart is true but the top is blocked, control
            // falls to the bottom check, so a short list showing both ends can still load at the
            // bottom.
            if (fromStart && canRefreshFromStart && refreshMode != AutoRefreshListView.Mode.END) {
                pendingMode = AutoRefreshListView.Mode.START;
                refreshState = AutoRefreshListView.State.REFRESHING;
                refreshListener.onRefreshFromStart();
            } else if (canRefreshFromEnd && refreshMode != AutoRefreshListView.Mode.START && getLastVisiblePosition() >= getCount() - 1) {
                pendingMode = AutoRefreshListView.Mode.END;
                refreshState = AutoRefreshListView.State.REFRESHING;
                refreshListener.onRefreshFromEnd();
            }

            // Runs even when neither branch started a refresh; the state is then RESET, and after
            // a top refresh the header's first child is hidden.
            updateHeaderState();
        }
    }

    private void updateHeaderState () {
        switch (refreshState) {
            case REFRESHING:
                // Before local messages run out, or after the tip and video are set up, a refresh
                // only shows the header's first child.
                if (hasMoreLocalMessage || videoShown) {
                    headerView.getChildAt(0).setVisibility(View.VISIBLE);
                } else {
                    // The first refresh after local messages run out adds the tip, and the video
                    // too if its data is here. The view must be created with an Activity context,
                    // because getContext is cast to Activity.
                    videoShown = true;
                    addWarningTip();
                    if (videoBean != null && !TextUtils.isEmpty(videoBean.getVideo())) {
                        setupVideoHeader();
                        videoView.setVideo(videoBean.getVideo(), videoBean.getImg(), (Activity) getContext());
                    }
                }
                break;
            case RESET:
                // Only a top refresh hides the header child on completion; after a bottom refresh
                // it stays as it was.
                if (pendingMode == AutoRefreshListView.Mode.START) {
                    headerView.getChildAt(0).setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    public AutoRefreshListView.State getRefreshState () {
        return refreshState;
    }

    public void beginRefresh (AutoRefreshListView.Mode mode) {
        // Only marks the state; it does not call the listener or update the header, and
        // onRefreshComplete must follow before scroll loads can fire again.
        refreshState = AutoRefreshListView.State.REFRESHING;
        pendingMode = mode;
    }

    public void onRefreshComplete (int loadedCount, int visibleCount, boolean bubble) {
        refreshState = AutoRefreshListView.State.RESET;
        updateLoadState(loadedCount, visibleCount);
    }

    private void updateLoadState (int loadedCount, int visibleCount) {
        if (pendingMode == AutoRefreshListView.Mode.START) {
            // When the list holds only the rows just loaded, as on the first load, more history is
            // assumed only if a full page came back. With 1 header, 20 loaded and 20 visible, the
            // result is true; with 15 visible it is false.
            if (getCount() == getHeaderViewsCount() + loadedCount + getFooterViewsCount()) {
                canRefreshFromStart = loadedCount == visibleCount;
            } else {
                // Later loads stop the top refresh once a load returns 0 rows.
                canRefreshFromStart = loadedCount > 0;
            }
        } else {
            // A bottom load that returns nothing stops further bottom loads.
            canRefreshFromEnd = loadedCount > 0;
        }
        updateHeaderState();
    }

    public void setHasMoreLocalMessage (boolean value) {
        hasMoreLocalMessage = value;
    }

    /**
     * 低版本系统上捕获触摸处理中的数组越界异常
     *
     * @param ev
     * @return
     */
    @Override
    public boolean onTouchEvent (MotionEvent ev) {
        boolean result = false;

        // Before KitKat an ArrayIndexOutOfBoundsException from touch handling is caught, and the
        // event is reported as not handled.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            try {
                result = dispatchTouch(ev);
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        } else {
            result = dispatchTouch(ev);
        }
        return result;
    }

    private boolean dispatchTouch (MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: //开始触摸
                recordTouchDown(ev);
                break;
            case MotionEvent.ACTION_MOVE: //拖动
                movePullHeader(ev);
                break;
            case MotionEvent.ACTION_CANCEL: //触摸取消
            case MotionEvent.ACTION_UP: //触摸结束
                resetHeaderPadding();
                break;
        }

        // The custom handling only adjusts the header padding; scrolling itself is always left to
        // ListView.
        return super.onTouchEvent(ev);
    }

    /**
     * 记录触摸起始点，并标记为开始下拉
     *
     * @param ev
     */
    private void recordTouchDown (MotionEvent ev) {
        int pos = getFirstVisiblePosition();
        // Starts the drag effect only when the top can no longer load, the header is at or above
        // the first visible row, and no drag is already running. It is also called on each move,
        // so a drag that reaches the top mid-gesture starts counting from there.
        if (!canRefreshFromStart && pos <= getHeaderViewsCount() && !pulling) {
            pulling = true;
            touchStartY = (int) ev.getY();
        }
    }

    /**
     * 拖动过程，不断调整头部的上内边距
     *
     * @param ev
     */
    private void movePullHeader (MotionEvent ev) {
        recordTouchDown(ev);

        if (pulling) {
            int deltaY = (int) (ev.getY() - touchStartY);
            // Only half of the downward distance is applied, and an upward drag gives 0; a 100 px
            // pull makes 50 px of top padding.
            int finalOffset = Math.max(deltaY, 0) / 2;
            headerView.setPadding(0, finalOffset, 0, 0);
        }
    }

    /**
     * 拖动结束，将头部内边距复原
     */
    private void resetHeaderPadding () {
        if (pulling) {
            // The padding is reset only if a drag had started, and pulling is cleared in both
            // cases so the next touch starts afresh.
            headerView.setPadding(0, 0, 0, 0);
        }
        pulling = false;
    }

}
