/*
 * Runs one live or replayed video room: it plays the stream, joins the room's chat, and lays the
 * host header, the audience strip, the comment list, gift animations and the ranking entry points
 * over the video. loadLiveRoom drives setup once the view exists. It fires the host-info,
 * follow-info and contribution requests, picks the live or replay URL and control layout, and
 * starts playback. The chat room is joined only after the player reports it is prepared. Incoming
 * chat events are checked against the last ten messages, update the counters and the audience
 * strip, and are appended to the comment cache the adapter shows. Outgoing share, entry, follow
 * and text messages all target the room id as a decimal string, and the hosting screen controls
 * the loading overlay and the player listeners through the public methods.
 */
package com.zenvidor.hongyan.android.function.live;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.ActivityStack;
import com.zenvidor.hongyan.android.activity.BaseFragment;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.common.BaseRecyclerAdapter;
import com.zenvidor.hongyan.android.common.LogoutEvent;
import com.zenvidor.hongyan.android.common.RongMessageEvent;
import com.zenvidor.hongyan.android.common.request.AttendRequest;
import com.zenvidor.hongyan.android.common.request.AttentionInfoRequest;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.account.bean.AccountInfo;
import com.zenvidor.hongyan.android.function.account.login.LoginActivity;
import com.zenvidor.hongyan.android.function.common.ExtInfo;
import com.zenvidor.hongyan.android.function.common.ProfileDialog;
import com.zenvidor.hongyan.android.function.detail.DetailDialog;
import com.zenvidor.hongyan.android.function.detail.bean.BeautyAttentionEvent;
import com.zenvidor.hongyan.android.function.detail.request.ShutUpTimeRequest;
import com.zenvidor.hongyan.android.function.gift.SendGiftActivity;
import com.zenvidor.hongyan.android.function.honey.HoneyListActivity;
import com.zenvidor.hongyan.android.function.live.adapter.CommentAdapter;
import com.zenvidor.hongyan.android.function.live.adapter.EnterUserAdapter;
import com.zenvidor.hongyan.android.function.live.bean.ChatMessage;
import com.zenvidor.hongyan.android.function.live.bean.ContributeBean;
import com.zenvidor.hongyan.android.function.live.bean.EnterUserBean;
import com.zenvidor.hongyan.android.function.live.bean.LiveBean;
import com.zenvidor.hongyan.android.function.live.bean.LiveGirlBean;
import com.zenvidor.hongyan.android.function.live.chatroom.ChatRoomManager;
import com.zenvidor.hongyan.android.function.live.dialog.ContributionDialog;
import com.zenvidor.hongyan.android.function.live.dialog.VideoTextureView;
import com.zenvidor.hongyan.android.function.live.message.EntryMessage;
import com.zenvidor.hongyan.android.function.live.message.LiveGiftMessage;
import com.zenvidor.hongyan.android.function.live.message.LiveInBlackMessage;
import com.zenvidor.hongyan.android.function.live.message.LiveShutupMessage;
import com.zenvidor.hongyan.android.function.live.message.QuitMessage;
import com.zenvidor.hongyan.android.function.live.message.ShareMessage;
import com.zenvidor.hongyan.android.function.live.message.ZhenAiMessage;
import com.zenvidor.hongyan.android.function.live.request.LiveGirlRequest;
import com.zenvidor.hongyan.android.function.message.bean.BeautyStarGiftRankBean;
import com.zenvidor.hongyan.android.function.message.request.BeautyStarGiftRankRequest;
import com.zenvidor.hongyan.android.function.message.view.MessageOptionsDialog;
import com.zenvidor.hongyan.android.function.recommend.girl.StarRecommendHelper;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.GirlBean;
import com.zenvidor.hongyan.android.function.recommend.starbeauty.StarBeautyManager;
import com.zenvidor.hongyan.android.function.share.ShareEvent;
import com.zenvidor.hongyan.android.utils.BitmapUtils;
import com.zenvidor.hongyan.android.utils.CustomerServiceHelper;
import com.zenvidor.hongyan.android.utils.DensityUtils;
import com.zenvidor.hongyan.android.utils.InputMethodUtils;
import com.zenvidor.hongyan.android.utils.KeyboardHelper;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.http.ApiCallbacks.RequestCallback;
import com.zenvidor.hongyan.android.utils.network.RequestError;
import com.zenvidor.hongyan.android.view.HeaderView;
import com.zenvidor.hongyan.android.function.common.MessageDialog;
import com.zenvidor.hongyan.android.view.BeautyRankDialog;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.qukan.playsdk.IMediaPlayer;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The fragment is its own click listener for every tappable view, the replay listener of the
 * live-over screen, and the keyboard-visibility listener of both KeyboardHelper and the profile
 * dialog.
 */
public class LivePlayFragment extends BaseFragment implements View.OnClickListener, LiveOverFragment.OnReplayListener, KeyboardHelper.OnKeyboardVisibilityListener  {
    private static final String TAG = LivePlayFragment.class.getSimpleName();

    /**
     * Set true by the first contribution response, whether it succeeded or failed; until then
     * showContributionDialog skips refresh on the dialog.
     */
    private boolean contributionLoaded = false;

    /**
     * The stubs are inflated lazily and at most once each: buffering on the first load, the media
     * control view only in replay mode, and the live input bar only in live mode.
     */
    private ViewStub bufferingStub, mediaControllerStub, liveInputStub;
    private View bufferingView, attendTips;
    private LiveLoadingView loadingView;
    private LiveAnimationController2 animationController;
    private MediaControlView mediaControlView;
    private ContributionDialog contributionDialog;
    private BeautyStarGiftRankRequest starRankLoader;
    private BeautyRankDialog rankDialog;
    private View contentContainer;
    private VideoTextureView videoView;
    private TextView bangdanText, starRankText;
    private HeaderView avatarView;
    private HeaderView contributionAvatar;
    private TextView liveTypeText;
    private TextView watchCountText;
    private TextView attentionText;
    private ImageView closeButton;
    private RecyclerView enterUserRecycler;
    private View topLayout;
    private View inputView, avatarLayout, opLayout, inputLayout;
    private RecyclerView commentRecycler;
    private EditText inputEdit;
    private ImageView inputButton;
    private PopupWindow popupWindow;
    private TextView sendButton;
    private DetailDialog detailDialog;
    /**
     * The room being shown. Its id, as a decimal string, is the chat target for every sent message
     * and the filter for received ones.
     */
    private LiveBean liveBean;
    /**
     * Host details from LiveGirlRequest. The field stays null until that request succeeds, so
     * every handler that reads it checks for null first.
     */
    private LiveGirlBean liveGirl;
    private ContributionLoader contributionLoader;
    private List<ContributeBean> contributionList;
    private int arrowPadding;
    /**
     * Stays null until loadLiveRoom picks the RTMP or record URL; startPlayback does nothing while
     * it is null.
     */
    private String videoUrl = null;
    /**
     * Starts true, is taken from liveBean in loadLiveRoom, and is flipped to false by
     * switchToReplay. No path sets it back to true.
     */
    private boolean isLive = true;
    /**
     * Mirrors the last keyboard visibility callback. The content container's touch listener
     * returns it, so while the keyboard is up the touch that hides the keyboard is consumed.
     */
    private boolean inputActive = false;
    /**
     * Audience strip, newest entrant first, capped at 100 entries by handleMessageContent. It is
     * null until the first roster callback or entry message, and the same list instance is handed
     * to the adapter each time.
     */
    private List<EnterUserBean> enterUsers;
    private EnterUserAdapter enterUserAdapter;
    private CommentAdapter commentAdapter;

    private AttendRequest attendRequest;
    private AttentionInfoRequest attentionInfoRequest;
    private ChatRoomManager chatRoomManager;
    /**
     * Counts failed follow-info requests across the whole fragment. It is never reset, so at most
     * three retries happen in total, even if loadLiveRoom runs more than once.
     */
    private int retryCount;

    /**
     * Holds every displayed comment. chatMessages below only remembers the last ten received
     * messages, to detect duplicates by sent time.
     */
    private LiveMessageStore chatMessageCache;
    private List<io.rong.imlib.model.Message> chatMessages;
    /**
     * Computed once in onCreate. avatarSize is 50 dp in pixels. chatWidth is the screen width
     * minus 179 dp; for example, if dpToPx(179) comes to 537 on a 1080 px wide screen, chatWidth
     * is 543.
     */
    private int chatWidth, avatarSize;

    /**
     * True when host info reports the viewer as abandoned or a shut-up message names this account.
     * The input button then shows a notice instead of opening the input.
     */
    private boolean shutUp;
    /**
     * Once true, incoming chat events are dropped and loadLiveRoom does nothing. No path clears
     * it.
     */
    private boolean inBlacklist;
    /**
     * Viewer count on screen. It starts from liveBean, is replaced by the host info, and grows by
     * one for every entry message handled, including this user's own.
     */
    private int personNum;
    private ExtInfo extInfo;
    /**
     * The first entry message whose uid matches this account. Its encoded form is attached as the
     * extra of every outgoing text message.
     */
    private EntryMessage selfEntryMessage;
    private ProfileDialog profileDialog;
    private StarRecommendHelper starRecommendHelper;
    private LiveOverFragment liveOverFragment;
    private MediaController mediaController;
    private ImageView giftButton;
    private OnCloseListener closeListener;
    /**
     * Player listeners supplied by the host. They are kept so startPlayback can attach them again
     * after setting a new path. The prepared listener is never set on the view directly; the
     * wrapper in loadLiveRoom calls it after joining the chat.
     */
    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private IMediaPlayer.OnInfoListener onInfoListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private KeyboardHelper keyboardHelper;
    /**
     * The two gift-animation lanes handed to LiveAnimationController2.
     */
    private FrameLayout channel1, channel2;

    /**
     * Puts the room under the "livebean" argument key. onViewCreated reads that key only if
     * loadLiveRoom has not already set liveBean.
     */
    public static LivePlayFragment newInstance(LiveBean liveBean) {
        LivePlayFragment fragment = new LivePlayFragment();
        Bundle args = new Bundle();
        args.putSerializable("livebean", liveBean);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the onEvent and onEventMainThread receivers below for application events;
        // onDestroy unregisters them.
        sfApplication.registerEvents(this);

        // The initial capacity of 10 matches the ten-message dedup window kept in the message
        // handler.
        chatMessages = new ArrayList<>(10);
        avatarSize = DensityUtils.dpToPx(50.0F);
        chatWidth = getResources().getDisplayMetrics().widthPixels - DensityUtils.dpToPx(179.0F);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_live_play, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        videoView = (VideoTextureView) view.findViewById(R.id.video_view);
        bufferingStub = (ViewStub) view.findViewById(R.id.viewstub_buffering);
        mediaControllerStub = (ViewStub) view.findViewById(R.id.mediacontroller_stub);
        liveInputStub = (ViewStub) view.findViewById(R.id.live_input_stub);

        mediaController = new MediaController(getActivity());
        mediaController.setShowOnTouch(false);
        // Only in replay mode, and only the first time the reported time reaches 3000, the follow
        // tips are shown, and only while the host is known and not yet followed.
        mediaController.setOnTimeChangedListener(new MediaController.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(int time) {
                if (!isLive && time >= 3000 && !attendTipShown) {
                    if (liveGirl != null && !liveGirl.isAttend()) {
                        showAttendTips();
                        attendTipShown = true;
                    }
                }
            }
        });
        videoView.setMediaController(mediaController);

        // size the video container to the visible display frame
        View videoContainer = view.findViewById(R.id.video_container);
        // The size is measured once at view creation, so later changes of the visible frame, such
        // as the keyboard opening, do not resize the video.
        ViewGroup.LayoutParams params = videoContainer.getLayoutParams();
        Rect visibleRect = new Rect();
        view.getWindowVisibleDisplayFrame(visibleRect);
        params.width = visibleRect.width();
        params.height = visibleRect.height();
        videoContainer.setLayoutParams(params);

        // top_layout
        topLayout = view.findViewById(R.id.top_layout);
        arrowPadding = getResources().getDimensionPixelSize(R.dimen.popupwindow_bg_arraw_padding);

        // KeyboardHelper reports visibility changes back through onInputVisibilityChanged.
        keyboardHelper = new KeyboardHelper(getActivity(), this);
        avatarView = (HeaderView) view.findViewById(R.id.avatar);
        liveTypeText = (TextView) view.findViewById(R.id.live_type);
        watchCountText = (TextView) view.findViewById(R.id.watch_count);
        attentionText = (TextView) view.findViewById(R.id.tv_attention);
        closeButton = (ImageView) view.findViewById(R.id.close);
        closeButton.setOnClickListener(this);
        enterUserRecycler = (RecyclerView) view.findViewById(R.id.recylerView);
        avatarLayout = view.findViewById(R.id.avatar_layout);

        // comment layout
        commentRecycler = (RecyclerView) view.findViewById(R.id.comment_rcv);

        channel1 = (FrameLayout) view.findViewById(R.id.channel1);
        channel2 = (FrameLayout) view.findViewById(R.id.channel2);
        view.findViewById(R.id.bangdan_layout).setOnClickListener(this);
        bangdanText = (TextView) view.findViewById(R.id.bangdan);
        starRankText = (TextView) view.findViewById(R.id.star_rank);
        starRankText.setOnClickListener(this);

        attendTips = view.findViewById(R.id.attend_tips);

        contentContainer = view.findViewById(R.id.content_container);
        // Any touch-down on the container hides the keyboard. Returning inputActive consumes that
        // touch while the keyboard was open, so it does not also reach views beneath.
        contentContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                handleTouch(event);
                return inputActive;
            }
        });
        // The comment list also hides the keyboard on touch-down but returns false, so the list
        // still scrolls.
        commentRecycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                handleTouch(event);
                return false;
            }
        });

        LinearLayoutManager enterUserLayoutManager = new LinearLayoutManager(getActivity());
        enterUserLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        enterUserRecycler.setLayoutManager(enterUserLayoutManager);

        LinearLayoutManager commentLayoutManager = new LinearLayoutManager(getActivity());
        commentLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        commentRecycler.setLayoutManager(commentLayoutManager);

        loadingView = (LiveLoadingView) view.findViewById(R.id.live_loading_view);
        // The loading view starts fully opaque and stays until the host calls fadeOutLoading or
        // removeLoading.
        loadingView.showLoadingLayout();
        loadingView.setAlpha(1);

        Bundle bundle = getArguments();
        // If loadLiveRoom was called before the view existed, it only stored the bean. That bean
        // is kept here, and the call below then does the full setup now that the views are bound.
        if (bundle != null && liveBean == null) {
            liveBean = (LiveBean) bundle.getSerializable("livebean");
        }
        if (liveBean != null) {
            loadLiveRoom(liveBean);
        }

        // The comment cache must exist before any chat event or sent message is added to it.
        initCommentList();
        loadShutUpTime();
    }

    /**
     * Stores the server's mute value for sendTextMessage: 0 allows sending, 1 shows the no-time
     * notice, and any other value is formatted as an until-time. On error the previous value is
     * kept.
     */
    private void loadShutUpTime() {
        new ShutUpTimeRequest(new RequestCallback<Integer>() {
            @Override
            public void onSuccess(Integer data) {
                shutUpTime = data;
            }

            @Override
            public void onError(RequestError error) {

            }
        }).execute();
    }

    private void initCommentList() {
        // The adapter starts on the store's display list. refreshComments later swaps in
        // getMessages and scrolls to the newest entry.
        chatMessageCache = new LiveMessageStore(getActivity());
        commentAdapter = new CommentAdapter(getActivity(), chatMessageCache.getDisplayMessages(), this);
        commentRecycler.setAdapter(commentAdapter);
    }

    private void refreshComments() {
        // Called after each addMessage, so the list holds at least the message just added when it
        // scrolls to the last index.
        List<ChatMessage> messages = chatMessageCache.getMessages();
        commentAdapter.setData(messages);
        commentRecycler.getLayoutManager().scrollToPosition(messages.size()-1);
    }

    /**
     * Request code 0 matches onActivityResult, which joins the chat room once login returns
     * RESULT_OK.
     */
    private void gotoLogin() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivityForResult(intent, 0);
    }
    /**
     * 添加键盘监听
     */
    private void setupInputListener() {
        // The keyboard's send action sends the same way as the send button. Other actions return
        // false, so the default editor handling still runs.
        if (inputEdit != null) {
            inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        sendTextMessage();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Swaps the bottom controls for the current mode and must run after isLive changes. Live mode
     * inflates the input bar once, hides the replay controls and detaches any control view from
     * MediaController. Replay mode inflates the control view once and hides the input bar. In both
     * modes the gift button is looked up in the active layout and hidden for non-VIP accounts.
     */
    private void updateControlsForMode() {
        if (isLive) {
            if (inputView == null) {
                inputView = liveInputStub.inflate();
                opLayout = inputView.findViewById(R.id.op_layout);
                inputLayout = inputView.findViewById(R.id.input_layout);
                inputButton = (ImageView) inputView.findViewById(R.id.input);
                inputButton.setOnClickListener(this);
                sendButton = (TextView) inputView.findViewById(R.id.send);
                sendButton.setOnClickListener(this);
                inputEdit = (EditText) inputView.findViewById(R.id.edit_input);
                setupInputListener();
            }
            if (mediaControlView != null) {
                mediaControlView.setVisibility(View.GONE);
            }
            // opLayout comes from the input view inflated above, so it is set whenever live mode
            // reaches this line.
            giftButton = (ImageView) opLayout.findViewById(R.id.gift);
            if (!AccountManager.getInstance().isVip()) {
                giftButton.setVisibility(View.GONE);
            }
            opLayout.findViewById(R.id.contribution_layout).setOnClickListener(this);
            contributionAvatar = (HeaderView) opLayout.findViewById(R.id.contribution_avatar);
            // With no control view, live playback shows no seek or time controls.
            mediaController.setControlView(null);
        } else {
            if (mediaControlView == null) {
                mediaControlView = (MediaControlView) mediaControllerStub.inflate();
            }
            mediaController.setControlView(mediaControlView);
            if (inputView != null) {
                inputView.setVisibility(View.GONE);
            }
            giftButton = (ImageView) mediaControlView.findViewById(R.id.gift);
            if (!AccountManager.getInstance().isVip()) {
                giftButton.setVisibility(View.GONE);
            }
            mediaControlView.findViewById(R.id.contribution_layout).setOnClickListener(this);
            contributionAvatar = (HeaderView) mediaControlView.findViewById(R.id.contribution_avatar);
        }
        // Both branches set giftButton, so the listener is always attached to the button of the
        // active layout.
        giftButton.setOnClickListener(this);
        if (mediaController != null) {
            mediaController.setLive(isLive);
        }
        // The player view is told the mode as well as the controller, so both handle live and
        // replay consistently.
        videoView.setIsLiveOrReplay(isLive);
    }

    /**
     * Does nothing until loadLiveRoom has chosen a URL. The stored error, completion and info
     * listeners are applied again after the new path, then reopen starts the stream.
     */
    private void startPlayback() {
        if (videoUrl == null || videoView == null) {
            return;
        }

        videoView.setVideoPath(videoUrl);
        if (onErrorListener != null) {
            videoView.setOnErrorListener(onErrorListener);
        }
        if (onCompletionListener != null) {
            videoView.setOnCompletionListener(onCompletionListener);
        }
        if (onInfoListener != null) {
            videoView.setOnInfoListener(onInfoListener);
        }
        videoView.requestFocus();
        videoView.reopen();
    }

    /**
     * Only calls the view's showBuffering. resumePlayer reopens the stream, the same call
     * startPlayback ends with.
     */
    public void pausePlayer() {
        videoView.showBuffering();
    }

    public void resumePlayer() {
        videoView.reopen();
    }

    /**
     * The rank helper exists only when loadLiveRoom enabled it; it is started on each resume and
     * stopped in onStop.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (starRecommendHelper != null) {
            starRecommendHelper.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (starRecommendHelper != null) {
            starRecommendHelper.stop();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The handler is cleared and then nulled. The delayed tip removal and updateAttendButton both
     * check for null, so late animation callbacks post nothing after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (keyboardHelper != null) {
            keyboardHelper.release();
        }
        handler.removeCallbacksAndMessages(null);
        handler = null;
        sfApplication.unregisterEvents(this);
        releaseResources();
    }

    /**
     * Public so the host can tear down playback early. It empties the audience strip, dismisses at
     * most one popup, releases the player and controller, clears the contribution avatar, cancels
     * the contribution loader, releases the chat room and stops the rank helper.
     */
    public void releaseResources() {
        if (animationController != null) {
            animationController.release();
            animationController = null;
        }
        if (enterUsers != null) {
            enterUsers.clear();
        }
        if (enterUserAdapter != null) {
            enterUserAdapter.setData(enterUsers);
        }
        dismissPopups();
        videoView.releasePlayer(true);
        mediaController.release();

        if (contributionAvatar != null) {
            contributionAvatar.setHeaderUrl(null);
        }
        if (contributionLoader != null) {
            contributionLoader.cancel();
        }
        if (chatRoomManager != null) {
            chatRoomManager.release();
        }
        if (starRecommendHelper != null) {
            starRecommendHelper.stop();
        }
    }

    /**
     * Also called by the profile dialog's keyboard listener. Styles change on every call, but the
     * slide and centering animations run only when visibility actually changes, so repeated
     * callbacks with the same state do not animate again.
     */
    @Override
    public void onInputVisibilityChanged(boolean visible) {
        boolean oldInputActive = inputActive;
        inputActive = visible;
        // input styles
        if (inputEdit != null) {
            if (visible) {
                inputEdit.setBackgroundResource(R.drawable.white_corner_bg);
                inputEdit.setHint("");
                inputEdit.setCursorVisible(true);
            } else {
                inputEdit.setBackgroundResource(R.drawable.transparent_white_corner_bg);
                inputEdit.setHint(R.string.live_input_hint);
                inputEdit.setCursorVisible(false);
                // When the keyboard closes, the bottom bar goes back from the input row to the
                // operation row that the input button hid.
                opLayout.setVisibility(View.VISIBLE);
                inputLayout.setVisibility(View.GONE);
            }
        }
        // invisibility other view
        if (oldInputActive != visible) {
            applyAnimationState(visible);
            animateTopLayout(visible);
        }
    }

    private void applyAnimationState(boolean visible) {
        setAnimationState(visible);
    }

    /**
     * Over 200 ms, slides topLayout up by a distance equal to its own width while the keyboard
     * shows, and back to 0 when it hides.
     */
    private void animateTopLayout(boolean visible) {
        if (visible) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(topLayout, "translationY",
                    0f, -topLayout.getWidth());
            animator.setDuration(200);
            animator.start();
        } else {
            ObjectAnimator animator = ObjectAnimator.ofFloat(topLayout, "translationY",
                    -topLayout.getWidth(), 0f);
            animator.setDuration(200);
            animator.start();
        }
    }

    /**
     * Message 0 removes the follow tips. It is posted 3000 ms after the tips' bounce animation
     * ends.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    removeAttendTips();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Set only by the replay time listener, so the tips show at most once per fragment.
     */
    private boolean attendTipShown;

    /**
     * Makes the tips visible and bounces them 6 dp down and back over 500 ms. When the bounce
     * ends, message 0 is scheduled to remove them three seconds later.
     */
    private void showAttendTips() {
        attendTips.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(attendTips, "translationY",
                0.0F, DensityUtils.dpToPx(6.0F), 0.0F);
        animator.setDuration(500);
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (handler != null) {
                    handler.sendEmptyMessageDelayed(0, 3000);
                }
            }
        });
    }

    /**
     * Detaches the tips view from its parent. A second call finds no parent and does nothing.
     */
    private void removeAttendTips() {
        ViewParent parent = attendTips.getParent();
        if (parent != null) {
            ViewGroup vp = (ViewGroup) parent;
            vp.removeView(attendTips);
        }
    }

    /**
     * While the keyboard is up, the gift animation controller is switched to its centered layout,
     * and back when the keyboard hides.
     */
    private void setAnimationState(boolean visible) {
        if (animationController != null) {
            animationController.setCentered(visible);
        }
    }

    /**
     * Only stored; the prepared wrapper set in loadLiveRoom calls this listener after
     * initChatRoom.
     */
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        this.onPreparedListener = listener;
    }

    /**
     * These setters store the listener and apply it right away if the view exists; startPlayback
     * applies the stored value again on each new path.
     */
    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        this.onErrorListener = listener;
        if (videoView != null) {
            videoView.setOnErrorListener(listener);
        }
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        this.onInfoListener = listener;
        if (videoView != null) {
            videoView.setOnInfoListener(listener);
        }
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        this.onCompletionListener = listener;
        if (videoView != null) {
            videoView.setOnCompletionListener(listener);
        }
    }

    /**
     * Called from showBlacklistDialog after the player has been released.
     */
    public void setCloseListener(OnCloseListener listener) {
        this.closeListener = listener;
    }

    /**
     * A share elsewhere in the app is announced in this room's chat.
     */
    public void onEvent(ShareEvent event) {
        sendShareMessage();
    }

    /**
     * Handles only events with type 6, on failure for this room's host. It flips the follow state
     * and adjusts the fan count to match; for example, followed with 10 fans becomes not followed
     * with 9. Then it updates the button and, if loaded, the open profile.
     */
    public void onEventMainThread(BeautyAttentionEvent event) {
        if (6 == event.type) {
            boolean success = event.success;
            String uid = event.uid;
            if (!success && liveBean != null && liveBean.getBeauty_uid().equals(uid)) {
                liveGirl.setAttend(liveGirl.isAttend() ? 0 : 1);
                int num = liveGirl.getBeauty_fans_num();
                liveGirl.setBeauty_fans_num(liveGirl.isAttend() ? ++num : --num);
                updateAttendButton(liveGirl);
                if (profileDialog != null && profileDialog.isShowing()) {
                    if (profileDialog.isDataLoaded()) {
                        profileDialog.refreshGirl(liveGirl);
                    }
                }
            }
        }
    }

    /**
     * Two messages count as duplicates when their sent times are equal; no other field is
     * compared. The list never holds more than ten entries.
     */
    private boolean hasMessage(io.rong.imlib.model.Message message) {
        if (chatMessages.size() == 0) {
            return false;
        }
        for (io.rong.imlib.model.Message message1 : chatMessages) {
            if (message.getSentTime() == message1.getSentTime()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepted messages are processed in order: dedup, type-specific handling, the gift animation,
     * entry and quit bookkeeping, then the comment cache and list refresh.
     */
    public void onEventMainThread(RongMessageEvent rme) {
        if (inBlacklist) {
            return;
        }
        io.rong.imlib.model.Message message = rme.getMessage();
        // The chat room target id is the room id as a decimal string, the same id messages are
        // sent to. Messages for other rooms, and any while the room is still loading, are ignored.
        if (liveBean == null || !message.getTargetId().equals(Integer.toString(liveBean.getId()))) {
            return;
        }
        // Only unseen messages are recorded. When an eleventh one arrives, the oldest is dropped,
        // so a message repeated after ten newer ones gets through again.
        if (hasMessage(message)) {
            return;
        }
        // temp save message, for deduplicate
        chatMessages.add(message);
        while (chatMessages.size() > 10) {
            chatMessages.remove(0);
        }

        MessageContent messageContent = message.getContent();
        if (messageContent instanceof LiveGiftMessage) {
            LiveGiftMessage gm = (LiveGiftMessage) messageContent;
            // A gift updates the ranking text and the host's charm value, then reloads
            // contributions so the top-contributor avatar can change.
            bangdanText.setText(getString(R.string.live_bangdan, gm.getBeauty_meili()));
            if (liveGirl != null) {
                liveGirl.setBeauty_meili(gm.getBeauty_meili());
            }
            if (contributionLoader != null) {
                contributionLoader.load();
            }
        } else if (messageContent instanceof LiveShutupMessage) {
            LiveShutupMessage sm = (LiveShutupMessage) messageContent;
            String myId = AccountManager.getInstance().getAccountInfo().getUid();
            // A mute only applies when its user id matches this account. It also clears any draft
            // and hides the keyboard.
            if (String.valueOf(sm.getU_id()).equals(myId)) {
                shutUp = true;
                if (inputEdit != null) {
                    inputEdit.setText("");
                }
                InputMethodUtils.hideKeyboard(getActivity());
            }
        } else if (messageContent instanceof LiveInBlackMessage) {
            LiveInBlackMessage imm = (LiveInBlackMessage) messageContent;
            String myId = AccountManager.getInstance().getAccountInfo().getUid();
            // Applies only when this account is the one blacklisted and the room's host is the one
            // who blacklisted it. inBlacklist then blocks all later chat events.
            if (String.valueOf(imm.getIn_blacklist_for_id()).equals(myId)) {
                if (liveBean != null && liveBean.getBeauty_uid().equals(String.valueOf(imm.getIn_blacklist_by_id()))) {
                    inBlacklist = true;
                    showBlacklistDialog(true);
                }
            }
        }
        // Every accepted message, whatever its type, goes to the animation controller, and entry
        // or quit content then updates the audience.
        animationController.addGiftMessage(message);
        handleMessageContent(message.getContent());

        chatMessageCache.addMessage(message);
        refreshComments();
    }

    /**
     * Other connection states are ignored, and nothing happens before initChatRoom has created the
     * manager.
     */
    public void onEventMainThread(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
        if (connectionStatus.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
            if (chatRoomManager != null) {
                chatRoomManager.onConnected();
            }
        } else if (connectionStatus.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED)){
            if (chatRoomManager != null) {
                chatRoomManager.onDisconnected();
            }
        }
    }

    /**
     * The manager is created once per fragment for the current room, but join runs on every call.
     * That happens when the player is prepared and again after a successful login.
     */
    private void initChatRoom() {
        if (chatRoomManager == null && liveBean != null) {
            chatRoomManager = new ChatRoomManager(liveBean.getId());
            // The roster callback refills the same enterUsers instance in place, so the adapter
            // and later entry or quit handling all share one list.
            chatRoomManager.setEnterUsersCallback(new RequestCallback<List<EnterUserBean>>() {
                @Override
                public void onSuccess(List<EnterUserBean> data) {
                    if (enterUsers == null) {
                        enterUsers = new ArrayList<>();
                    } else if (enterUsers.size() > 0) {
                        enterUsers.clear();
                    }
                    if (data != null && !data.isEmpty()) {
                        enterUsers.addAll(data);
                    }
                    enterUserAdapter.setData(enterUsers);
                    onAudienceChanged();
                }
                @Override
                public void onError(RequestError error) {
                }
            });
            // Once joined, the entry message is sent. Whichever finishes last, the join or the
            // host-info request, is the one whose sendEntryMessage call gets past its checks.
            chatRoomManager.setOnRoomJoinedListener(new ChatRoomManager.OnRoomJoinedListener() {
                @Override
                public void onRoomJoined() {
                    sendEntryMessage();
                }
            });
        }
        if (chatRoomManager != null) {
            chatRoomManager.join();
        }
    }

    private void updateLiveInfo(LiveGirlBean girl) {
        if (girl != null) {
            // Blacklisting in either direction blocks the room. The argument picks the message:
            // true when this viewer is on the host's blacklist, false when the host is on this
            // viewer's.
            inBlacklist = girl.isSelf_in_blacklist() || girl.Is_others_in_myblacklist();
            if (inBlacklist) {
                showBlacklistDialog(girl.isSelf_in_blacklist());
            }

            shutUp = girl.isAbandon();
            avatarView.setIsVip(false);
            avatarView.setHeaderUrl(girl.getHeader());
            // The host avatar gets border type 1 with the host's star border from the extension
            // info.
            avatarView.setBorder(1, girl.getU_ext().getBiankuang().getBeauty_star_beauty_biankuang());
            personNum = girl.getPerson_num();
            watchCountText.setText(Integer.toString(personNum));
            bangdanText.setText(getString(R.string.live_bangdan, girl.getBeauty_meili()));
            updateAttendButton(girl);
            // The time offset only applies to live streams; switchToReplay resets it to 0.
            if (isLive) {
                mediaController.setTimeDiff(girl.getTime_diff());
            }
        }
    }

    /**
     * Hides the follow button when the host is already followed or the host is the viewer. Any
     * pending tip removal is cancelled and the tips are removed at once.
     */
    private void updateAttendButton(LiveGirlBean girl) {
        attentionText.setVisibility(View.VISIBLE);
        String myId = AccountManager.getInstance().getAccountInfo().getUid();
        boolean self = girl.getBeauty_uid().equals(myId);
        if (girl.isAttend() || self) {
            attentionText.setVisibility(View.GONE);
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                removeAttendTips();
            }
        } else {
            attentionText.setText(R.string.title_attent);
        }
        onAudienceChanged();
    }

    /**
     * Marks the room blocked, dismisses at most one popup, and shows a notice whose cancel or
     * confirm closes the activity. Playback is detached from its controller, released and hidden
     * before the close listener is told.
     */
    private void showBlacklistDialog(boolean selfInBlacklist) {
        inBlacklist = true;
        dismissPopups();
        final MessageDialog dialog = new MessageDialog(getActivity());
        dialog.show();
        dialog.setMessage(selfInBlacklist?
                R.string.live_cannot_play_in_blacklist: R.string.live_cannot_play_because_other_in_my_blacklist);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                getActivity().finish();
            }
        });
        dialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        videoView.setMediaController(null);
        videoView.releasePlayer(true);
        videoView.setVisibility(View.GONE);
        if (closeListener != null) {
            closeListener.onClose();
        }
    }

    /**
     * Does nothing beyond storing the room while the views are unbound or the viewer is
     * blacklisted; onViewCreated calls it again later. Otherwise it starts the follow-info,
     * host-info and contribution requests, the optional rank helper, and playback.
     */
    public void loadLiveRoom(LiveBean live) {
        this.liveBean = live;
        if (avatarView != null && liveBean != null  && !inBlacklist) {
            attentionInfoRequest = new AttentionInfoRequest(AccountManager.getInstance().getAccountInfo().getUid(),
                    new RequestCallback<ExtInfo>(){
                        @Override
                        public void onSuccess(ExtInfo data) {
                            extInfo = data;
                        }

                        @Override
                        public void onError(RequestError error) {
                            retryCount ++;
                            // Retries the same request object up to three times in total, counted
                            // by retryCount.
                            if (retryCount <= 3) {
                                if (attentionInfoRequest != null) {
                                    attentionInfoRequest.execute();
                                }
                            }
                        }
                    });
            attentionInfoRequest.execute();

            new LiveGirlRequest(liveBean.getId(), liveBean.getBeauty_uid(), new RequestCallback<LiveGirlBean>() {
                @Override
                public void onSuccess(LiveGirlBean data) {
                    liveGirl = data;
                    // The host uid is overwritten with the room's, so the uid comparisons in the
                    // event handlers and profile callbacks match this room.
                    liveGirl.setBeauty_uid(liveBean.getBeauty_uid());
                    updateLiveInfo(liveGirl);
                    if (liveOverFragment != null) {
                        liveOverFragment.setLiveGirlBean(liveGirl);
                    }
                    // Goes through only if the chat room is already joined. Otherwise the join
                    // callback sends the entry once it fires.
                    sendEntryMessage();
                }

                @Override
                public void onError(RequestError error) {
                }
            }).submit();

            contributionLoader = new ContributionLoader(liveBean.getId(), liveBean.getBeauty_uid(), new RequestCallback<Map<String, List<ContributeBean>>>() {
                @Override
                public void onSuccess(Map<String, List<ContributeBean>> data) {
                    // A response without the "gongxianTop" entry leaves contributionList null, and
                    // the avatar keeps its previous image.
                    contributionList = data.get("gongxianTop");
                    contributionLoaded = true;
                    updateContributionAvatar();
                }

                @Override
                public void onError(RequestError error) {
                    contributionLoaded = true;
                    updateContributionAvatar();
                }
            });
            contributionLoader.load();

            // Non-VIP users only need the manager flag. VIP users also need private VIP; for
            // example, a VIP without private VIP gets no rank helper.
            boolean beautyRealEnable = StarBeautyManager.getInstance().isEnabled();
            if (AccountManager.getInstance().isVip()) {
                beautyRealEnable &= AccountManager.getInstance().isPrivateVip();
            }
            if (beautyRealEnable) {
                starRecommendHelper = new StarRecommendHelper(liveBean.getBeauty_uid(), new RequestCallback<Integer>(){
                    @Override
                    public void onSuccess(Integer data) {
                        if (data != null) {
                            updateStarRank(data);
                        }
                    }
                    @Override
                    public void onError(RequestError error) {

                    }
                });
            }

            avatarView.setIsVip(false);
            avatarView.setBorder(1, liveBean.getU_ext().getBiankuang().getBeauty_star_beauty_biankuang());
            avatarView.setHeaderUrl(liveBean.getHeader());
            personNum = liveBean.getPerson_num();
            watchCountText.setText(Integer.toString(personNum));
            attentionText.setText(R.string.title_attent); // default
            attentionText.setOnClickListener(this);
            avatarView.setOnClickListener(this);

            // The adapter may receive a null list here; the roster callback and entry handling
            // create the list and pass it in later.
            enterUserAdapter = new EnterUserAdapter(getActivity(), enterUsers);
            enterUserRecycler.setAdapter(enterUserAdapter);
            enterUserAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View v, Object object) {
                    ensureProfileDialog();
                    profileDialog.show();
                    profileDialog.refreshUser((EnterUserBean)object);
                }
            });

            isLive = liveBean.isLive();
            // Live rooms stream from the RTMP URL; finished ones play the recording.
            videoUrl = isLive ? liveBean.getRtmpUrl() : liveBean.getRecordurl();

            if (bufferingView == null) {
                bufferingView = bufferingStub.inflate();
            }
            videoView.setMediaBufferingIndicator(bufferingView);

            // Controls must match the mode before playback starts, since startPlayback does not
            // look at isLive.
            updateControlsForMode();
            startPlayback();

            // Joining the chat waits for the stream to be prepared, then the host's own prepared
            // listener is forwarded the same player.
            videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mediaPlayer) {
                    initChatRoom();
                    if (onPreparedListener != null) {
                        onPreparedListener.onPrepared(mediaPlayer);
                    }
                }
            });

            liveTypeText.setText(isLive? R.string.title_living : R.string.title_splend_replay);

            animationController = new LiveAnimationController2(channel1, channel2, (ViewGroup) getView());

            // The loading view may have been removed by an earlier fade, so it is recreated full
            // screen before the room's picture and topic are set.
            if (loadingView == null) {
                loadingView = new LiveLoadingView(getActivity());
                ((ViewGroup) getView()).addView(loadingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            loadingView.setLoadingPic(liveBean.getImg());
            loadingView.setTitle(liveBean.getTopic());
        }
    }

    /**
     * Maps the rank to the badge: -100 hides it, 1 to 10 shows "No." plus the rank on the
     * highlighted background (3 gives "No.3"), and any other value, such as 0 or 11, shows the
     * gray not-in-list text.
     */
    private void updateStarRank(int rank) {
        if (rank == -100) {
            // hide the rank
            if (starRankText.getVisibility() != View.GONE) {
                starRankText.setVisibility(View.GONE);
            }
        } else if (rank >= 1 && rank <= 10) {
            starRankText.setVisibility(View.VISIBLE);
            starRankText.setBackgroundResource(R.drawable.live_starrank_bg);
            starRankText.setText("No." + rank);
        } else {
            starRankText.setVisibility(View.VISIBLE);
            starRankText.setBackgroundResource(R.drawable.live_starrank_bg_gray);
            starRankText.setText(R.string.not_in_list);
        }
    }

    /**
     * Reloads contributions on every open. The dialog is built once at full width with a fixed
     * height. It first shows the current list, and the reload's callback refreshes it again while
     * it is still showing.
     */
    private void showContributionDialog() {
        MobclickAgent.onEvent(context, "zhibo_room_benchanggongxiang");
        contributionLoader.load();
        if (contributionDialog == null) {
            contributionDialog = new ContributionDialog(getActivity(), this);
            int height = getResources().getDimensionPixelSize(R.dimen.live_popup_contribution_layout_height);
            contributionDialog.setLayoutSize(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
        if (contributionLoaded) {
            contributionDialog.refresh();
        }
        contributionDialog.setContributions(contributionList);
        contributionDialog.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Index 0 is taken as the top contributor. The border uses type 0 with the user's star border
     * when extension info exists, otherwise -1 for both. An empty or null list leaves the avatar
     * unchanged, while an open dialog is still updated.
     */
    private void updateContributionAvatar() {
        if (contributionList != null && contributionList.size() > 0) {
            ContributeBean contribute = contributionList.get(0);
            contributionAvatar.setHeaderUrl(contribute.getHeader());
            contributionAvatar.setIsVip(contribute.isSvip());
            if (contribute.getU_ext() != null) {
                contributionAvatar.setBorder(0, contribute.getU_ext().getBiankuang().getUser_star_beauty_biankuang());
            } else {
                contributionAvatar.setBorder(-1, -1);
            }
        }
        if (contributionDialog != null && contributionDialog.isShowing()) {
            contributionDialog.setContributions(contributionList);
            contributionDialog.refresh();
        }
    }

    private void handleTouch(final MotionEvent event) {
        // Only the initial touch-down hides the keyboard, not every move event.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            InputMethodUtils.hideKeyboard(getActivity());
        }
    }

    /**
     * Dismisses at most one popup, closes any open send-gift screen, and adds the live-over screen
     * once. Committing with state loss allowed lets it appear even after the activity has saved
     * its state.
     */
    public void showLiveOver() {
        dismissPopups();
        ActivityStack.getInstance().finishActivityByClassName(SendGiftActivity.class.getName());
        if (liveOverFragment == null && getActivity() != null) {
            liveOverFragment = LiveOverFragment.newInstance(isLive, personNum, liveGirl);
            getActivity().getSupportFragmentManager().beginTransaction().add(R.id.root_layout, liveOverFragment).commitAllowingStateLoss();
            liveOverFragment.setReplayListener(this);
        }
    }

    /**
     * dismiss the first popup or dialog that is showing
     */
    private void dismissPopups() {
        // Nothing is dismissed once the activity is gone or finishing. Otherwise only the first
        // showing popup is closed, checked in the order detail, popup window, profile,
        // contribution.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (detailDialog != null && detailDialog.isShowing()) {
            detailDialog.dismiss();
        } else if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else if (profileDialog != null && profileDialog.isShowing()) {
            profileDialog.dismiss();
        } else if (contributionDialog != null && contributionDialog.isShowing()) {
            contributionDialog.dismiss();
        }
    }

    // LiveOverFragment.OnReplayListener
    @Override
    public void onReplay() {
        // The live-over screen is removed and forgotten, so showLiveOver can add a new one later.
        if (liveOverFragment != null) {
            getActivity().getSupportFragmentManager().
                    beginTransaction().remove(liveOverFragment).commitAllowingStateLoss();
            liveOverFragment = null;
        }
        // Replay of a room that was live switches to the recording first; a room already in replay
        // mode simply restarts the same URL.
        if (isLive) {
            switchToReplay();
        }
        startPlayback();
    }

    /**
     * A one-way switch from live to the recording. It inflates the buffering view if needed,
     * rebuilds the controls, and clears the live time offset.
     */
    private void switchToReplay() {
        isLive = false;
        videoUrl = liveBean.getRecordurl();
        if (bufferingView == null) {
            bufferingView = bufferingStub.inflate();
            videoView.setMediaBufferingIndicator(bufferingView);
        }
        updateControlsForMode();
        mediaController.setTimeDiff(0L);
        liveTypeText.setText(R.string.title_splend_replay);
    }

    public boolean isLive() {
        return isLive;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avatar:
                MobclickAgent.onEvent(context, "zhibo_room_header");
                showProfile();
                break;
            case R.id.tv_attention:
                // Logged-out users go to login; a known, unfollowed host gets the follow request.
                if (!AccountManager.getInstance().isLogin()) {
                    gotoLogin();
                } else if (liveGirl != null && !liveGirl.isAttend()) {
                    // One request object is reused, and a tap while it is running submits nothing.
                    if (attendRequest == null) {
                        attendRequest = new AttendRequest(liveBean.getBeauty_uid(), new RequestCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean data) {
                                // On success the host is marked followed, which hides the button
                                // and tips, and a follow notice is posted to the chat.
                                liveGirl.setAttend(1);
                                updateAttendButton(liveGirl);
                                sendAttendMessage();
                            }

                            @Override
                            public void onError(RequestError error) {
                                ToastUtils.show(error);
                            }
                        });
                    }
                    if (!attendRequest.isRunning()) {
                        attendRequest.submit();
                    }
                }
                break;
            case R.id.close:
                getActivity().finish();
                break;
            case R.id.bangdan_layout: {
                MobclickAgent.onEvent(context, "zhibo_room_gongxianbang");
                if (liveGirl != null) {
                    // Builds the host summary the ranking list screen expects, with the charm
                    // value passed as text in the gold field.
                    GirlBean girlBean = new GirlBean();
                    girlBean.setBeauty_header(liveGirl.getHeader());
                    girlBean.setNickname(liveGirl.getBeauty_nickname());
                    girlBean.setGold(""+liveGirl.getBeauty_meili());
                    girlBean.setLevel(liveGirl.getBeauty_level());
                    girlBean.setBeauty_uid(liveGirl.getBeauty_uid());
                    girlBean.setU_ext(liveGirl.getU_ext());
                    HoneyListActivity.start(getActivity(), girlBean);
                }
                break;
            }
            case R.id.star_rank: {
                // The rank request is built once and reused, and it is not posted again while one
                // is loading. Its result opens the rank dialog, which is created on first use.
                if (starRankLoader == null) {
                    starRankLoader = new BeautyStarGiftRankRequest(liveBean.getBeauty_uid(),
                            new RequestCallback<BeautyStarGiftRankBean>() {
                                @Override
                                public void onSuccess(BeautyStarGiftRankBean data) {
                                    if (data != null) {
                                        if (rankDialog == null) {
                                            rankDialog = new BeautyRankDialog(getActivity());
                                        }
                                        rankDialog.show();
                                        rankDialog.bindData(data);
                                    }
                                }

                                @Override
                                public void onError(RequestError error) {
                                    CustomerServiceHelper.showToast(error.getMessage());
                                }
                            });
                }
                if (!starRankLoader.isLoading()) {
                    starRankLoader.post();
                }
                break;
            }
            case R.id.left_text_1:
                // Only sends logged-out users to login; the logged-in branch has no action.
                if (!AccountManager.getInstance().isLogin()) {
                    gotoLogin();
                } else if (liveGirl != null && !liveGirl.isAttend()) {
                }
                break;
            case R.id.input:
                // Opening the input swaps the operation row for the input row, focuses the field
                // and toggles the soft keyboard. Muted viewers get the abandoned notice instead.
                if (!shutUp) {
                    opLayout.setVisibility(View.GONE);
                    inputLayout.setVisibility(View.VISIBLE);
                    inputEdit.requestFocus();
                    InputMethodManager inputMgr = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                } else {
                    final MessageDialog dialog = new MessageDialog(getActivity());
                    dialog.show();
                    dialog.setMessage(R.string.live_is_being_abandon);
                }
                break;
            case R.id.contribution_layout:
                showContributionDialog();
                break;
            case R.id.gift:
                if (liveBean != null) {
                    // Opens the send-gift screen for this host and room, passing 0 in live mode
                    // and 7 in replay.
                    SendGiftActivity.start(getActivity(), liveBean.getBeauty_uid(), isLive?0:7, liveBean.getId(), true);
                }
                break;
            case R.id.send:
                sendTextMessage();
                break;
        }
    }

    /**
     * Entry messages raise the viewer count, remember this user's own entry, and move the entrant
     * to the front of the strip. Quit messages remove the first matching uid and refresh only if
     * something was removed.
     */
    private void handleMessageContent(MessageContent messageContent) {
        if (messageContent instanceof EntryMessage) {
            ++personNum;
            watchCountText.setText(Integer.toString(personNum));
            EntryMessage message = (EntryMessage) messageContent;
            if (selfEntryMessage == null) {
                AccountInfo info = AccountManager.getInstance().getAccountInfo();
                // Parses the account uid as an int to compare with the message uid, so a
                // non-numeric uid throws here.
                if (info != null && Integer.parseInt(info.getUid()) == message.getUid()) {
                    selfEntryMessage = message;
                }
            }

            EnterUserBean user = new EnterUserBean(message.getUid(), message.getHeader(),
                    message.getSvip(), message.getRole(), message.getU_ext());
            if (enterUsers == null) {
                enterUsers = new ArrayList<>();
            }
            // With the list full, the last entry is dropped before anything else. For example,
            // with 100 entries and the entrant at index 50, index 99 is dropped, the entrant is
            // removed, and it is inserted at 0, leaving 99 entries.
            if (enterUsers.size() >= 100) {
                enterUsers.remove(enterUsers.size() - 1);
            }
            if (enterUsers.size() > 0) {
                for (EnterUserBean bean : enterUsers) {
                    if (bean.getUid() == user.getUid()) {
                        // The loop breaks right after removing, so the for-each iterator is never
                        // advanced over a modified list.
                        enterUsers.remove(bean);
                        break;
                    }
                }
            }
            enterUsers.add(0, user);

            enterUserAdapter.setData(enterUsers);
            onAudienceChanged();
        } else if (messageContent instanceof QuitMessage) {
            QuitMessage message = (QuitMessage) messageContent;
            boolean needRefresh = false;
            if (enterUsers != null) {
                for (EnterUserBean bean : enterUsers) {
                    if (bean.getUid() == message.getUserId()) {
                        enterUsers.remove(bean);
                        needRefresh = true;
                        break;
                    }
                }
            }
            if (needRefresh) {
                enterUserAdapter.setData(enterUsers);
                onAudienceChanged();
            }
        }
    }

    private void onAudienceChanged() {
    }

    /**
     * The share notice goes to the room chat and is added to the comment cache at once, without
     * waiting for a send callback.
     */
    private void sendShareMessage() {
        if (RongIM.getInstance() != null && liveGirl != null) {
            AccountInfo info = AccountManager.getInstance().getAccountInfo();
            ShareMessage message = new ShareMessage(info.getRole(), Integer.parseInt(info.getUid()),
                    info.getNickname(), Integer.parseInt(info.getLevel()), liveGirl.isSvip(), liveGirl.isPrivatevip(), extInfo);
            RongIM.getInstance().sendMessage(Conversation.ConversationType.CHATROOM, Integer.toString(liveBean.getId()), message, null, null, null, null);
            chatMessageCache.addMessage(message);
            refreshComments();
        }
    }

    /**
     * Announces this user with personNum + 1 as the count, then applies the same message locally:
     * the count goes up, selfEntryMessage is recorded, and the user moves to the front of the
     * strip.
     */
    public void sendEntryMessage() {
        AccountInfo myInfo = AccountManager.getInstance().getAccountInfo();
        // only once the chat room has been joined
        if (liveGirl != null && liveBean != null && myInfo != null && chatRoomManager != null) {
            // Sending needs the joined room, because its session id goes into the message.
            if (chatRoomManager.isJoined() && RongIM.getInstance() != null) {
                EntryMessage message = new EntryMessage(Integer.parseInt(myInfo.getUid()),
                        liveGirl.getPrivatevip(), liveGirl.getSvip(), myInfo.getHeader(),
                        Integer.parseInt(myInfo.getLevel()), myInfo.getNickname(), personNum + 1,
                        myInfo.getRole(), chatRoomManager.getSessionId(), extInfo);
                RongIM.getInstance().sendMessage(Conversation.ConversationType.CHATROOM, Integer.toString(liveBean.getId()), message, null, null, null, null);
                handleMessageContent(message);

                chatMessageCache.addMessage(message);
                refreshComments();
            }
        }
    }

    /**
     * Posts a non-anonymous follow notice naming this user and the host. Both uids and the level
     * are parsed as ints.
     */
    private void sendAttendMessage() {
        AccountInfo myInfo = AccountManager.getInstance().getAccountInfo();
        if (myInfo != null && liveGirl != null) {
            sendZhenAiMessage(false, true, Integer.parseInt(myInfo.getUid()),
                    Integer.parseInt(liveGirl.getBeauty_uid()),
                    myInfo.getNickname(), liveGirl.getBeauty_nickname(),
                    Integer.parseInt(myInfo.getLevel()), liveGirl.isSvip(),
                    liveGirl.isPrivatevip(), myInfo.getRole());
        }
    }

    /**
     * Sends the notice to the room chat and adds it to the comment cache right after the send
     * call.
     */
    private void sendZhenAiMessage(boolean anonymous, boolean attent, int userId,
                                   int girlId, String userName, String girlName,
                                   int level, boolean userSvip, boolean userPrivateVip, int role) {
        if (RongIM.getInstance() != null) {
            ZhenAiMessage message = new ZhenAiMessage(role, anonymous, attent, userId, girlId,
                    userName, girlName, level, userSvip, userPrivateVip, extInfo);
            RongIM.getInstance().sendMessage(Conversation.ConversationType.CHATROOM,
                    Integer.toString(liveBean.getId()), message, null, null, null, null);
            chatMessageCache.addMessage(message);
            refreshComments();
        }
    }

    /**
     * Mute value from ShutUpTimeRequest, with 0 meaning not muted. A logout resets it to 0.
     */
    private int shutUpTime = 0;

    public void onEventMainThread(LogoutEvent event) {
        shutUpTime = 0;
    }

    /**
     * Holds the fragment only weakly, so a pending send does not keep the fragment alive. If it has
     * been collected when the send succeeds, nothing is shown. The message is held strongly: this
     * handler is its only holder.
     */
    private static class SendMessageCallbackHandler extends RongIMClient.SendMessageCallback {
        io.rong.imlib.model.Message message;
        WeakReference<LivePlayFragment> fragmentRef;

        public SendMessageCallbackHandler(io.rong.imlib.model.Message message, LivePlayFragment fragment) {
            this.message = message;
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onSuccess(Integer messageId) {
            markSent(messageId);
        }

        /**
         * Adds the sent message to the comments only while the fragment is still referenced. On
         * error, a failure toast is shown whether or not the fragment is alive.
         */
        public void markSent(final Integer messageId) {
            if (fragmentRef.get() != null) {
                LivePlayFragment fragment = fragmentRef.get();
                fragment.chatMessageCache.addMessage(message);
                fragment.refreshComments();
            }
        }

        @Override
        public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
            ToastUtils.showError(R.string.send_message_failed);
        }
    }

    /**
     * Checks run in order: mute first, then login, then empty text after trimming. Only when all
     * pass is the text sent to the room.
     */
    private void sendTextMessage() {
        if (shutUpTime != 0) {
            if (shutUpTime == 1) {
                ToastUtils.show(R.string.str_shut_up_no_time);
            } else {
                ToastUtils.show(getString(R.string.str_shut_up_until, CustomerServiceHelper.formatShutUpTime(shutUpTime)));
            }
        } else if (!AccountManager.getInstance().isLogin()) {
            gotoLogin();
        } else if (TextUtils.isEmpty(inputEdit.getText().toString().trim())) {
            ToastUtils.show(R.string.comment_too_short);
        } else {
            String content = inputEdit.getText().toString().trim();
            final io.rong.imlib.model.Message message = new io.rong.imlib.model.Message();
            TextMessage textMessage = TextMessage.obtain(content);
            AccountInfo myInfo = AccountManager.getInstance().getAccountInfo();
            message.setSenderUserId(myInfo.getUid());

            // The encoded entry message travels as the text's extra. Its level is first raised to
            // the account's current level if that is higher (entry level 3, current 5 sends 5),
            // and a non-numeric level leaves it unchanged.
            if (selfEntryMessage != null) {
                try {
                    try {
                        int myLevel = Integer.parseInt(myInfo.getLevel());
                        if (myLevel > selfEntryMessage.getLevel()) {
                            selfEntryMessage.setLevel(myLevel);
                        }
                    } catch (Exception e) {
                        // ignore
                    }
                    String extra = new String(selfEntryMessage.encode(), "UTF-8");
                    textMessage.setExtra(extra);
                } catch (UnsupportedEncodingException e) {
                    // ignore
                }
            }
            message.setContent(textMessage);
            if (RongIM.getInstance() != null) {
                // Only the text content is sent. The wrapping Message, with the sender id set,
                // goes to the comment list only when the send succeeds.
                RongIM.getInstance().sendMessage(Conversation.ConversationType.CHATROOM, Integer.toString(liveBean.getId()), textMessage, null, null, new SendMessageCallbackHandler(message, this), null);
            }
            // The draft is cleared right after the send call, whatever the result turns out to be.
            inputEdit.getText().clear();
        }
    }

    private void showProfile() {
        if (liveGirl != null) {
            ensureProfileDialog();
            profileDialog.show();
            profileDialog.refreshGirl(liveGirl);
        }
    }

    /**
     * Creates the dialog on first use. It returns null if there is no activity to build it with.
     */
    public ProfileDialog getProfileDialog() {
        ensureProfileDialog();
        return profileDialog;
    }

    /**
     * Built once for the room's host. Following from the dialog updates the follow state, adds one
     * fan and posts a follow notice. Blacklisting the host from it shows the blocked dialog with
     * the other-in-my-blacklist message.
     */
    private void ensureProfileDialog() {
        if (profileDialog == null) {
            if (getActivity() != null) {
                profileDialog = new ProfileDialog(getActivity());
                profileDialog.setBeautyUid(liveBean.getBeauty_uid());
                profileDialog.setKeyboardListener(this);
                profileDialog.setOnAttendListener(new ProfileDialog.OnAttendListener() {
                    @Override
                    public void onAttend(boolean attend) {
                        if (attend && liveGirl != null) {
                            liveGirl.setAttend(1);
                            liveGirl.setBeauty_fans_num(liveGirl.getBeauty_fans_num() + 1);
                            updateAttendButton(liveGirl);
                            sendAttendMessage();
                        }
                    }
                });
                profileDialog.setOnBlacklistListener(new MessageOptionsDialog.OnBlacklistListener() {
                    @Override
                    public void onBlacklist(String uid) {
                        if (liveGirl != null && uid.equals(liveGirl.getBeauty_uid())) {
                            showBlacklistDialog(false);
                        }
                    }
                });
            }
        }
    }

    /**
     * Paints the current video frame at the video view's position into an RGB_565 bitmap the size
     * of the content container, then draws the container's views over it. The result is null if
     * the bitmap cannot be created.
     */
    public Bitmap captureScreen() {
        View view = contentContainer;
        view.clearFocus();
        Bitmap screenView = BitmapUtils.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565, 1);
        if (screenView != null) {
            Canvas canvas = new Canvas();
            canvas.setBitmap(screenView);
            canvas.drawBitmap(videoView.getBitmap(), videoView.getLeft(), videoView.getTop(), new Paint());
            view.draw(canvas);
            canvas.setBitmap(null);
        }
        return screenView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the login started by gotoLogin joins the chat room.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 0) {
                initChatRoom();
            }
        }
    }

    /**
     * True while a loading view exists, even if it is hidden or transparent.
     */
    public boolean isLoadingShown() {
        return loadingView != null;
    }

    /**
     * The loading view is removed and nulled only while the fragment's view exists; showLoading
     * and loadLiveRoom create a new one when needed.
     */
    public void removeLoading() {
        if (loadingView != null) {
            if (getView() != null) {
                ((ViewGroup) getView()).removeView(loadingView);
                loadingView = null;
            }
        }
    }

    public void setLoadingPercent(int percent) {
        if (loadingView != null) {
            loadingView.setPercent(percent);
        }
    }

    /**
     * Fades the overlay out over 200 ms, then removes it, so isLoadingShown turns false only after
     * the fade.
     */
    public void fadeOutLoading() {
        if (loadingView != null) {
            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(loadingView, "alpha", 1, 0);
            fadeOut.setDuration(200);
            fadeOut.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    removeLoading();
                }
            });
            fadeOut.start();
        }
    }

    /**
     * A new overlay shows the room's picture with its loading layout hidden. An existing one is
     * made opaque and visible again, also with the loading layout hidden.
     */
    public void showLoading() {
        if (loadingView == null) {
            loadingView = new LiveLoadingView(getActivity());
            ((ViewGroup) getView()).addView(loadingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (liveBean != null) {
                loadingView.setLoadingPic(liveBean.getImg());
            }
            loadingView.hideLoadingLayout();
        } else {
            loadingView.setAlpha(1);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.hideLoadingLayout();
        }
    }

    /**
     * Tells the host that playback was stopped because the room is blocked by a blacklist.
     */
    public interface OnCloseListener {
        void onClose();
    }
}
