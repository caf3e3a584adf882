/*
 * Shows one IM conversation as a ListView of UIMessage rows and keeps it in step with events from
 * the IM library's event bus, which onCreate registers for and onDestroy unregisters from.
 * initFragment reads the conversation from the URI and relies on views bound in onCreateView.
 * loadConversation ends by posting handler message 1, which loads the latest 30 messages and
 * passes them to message 2 for rendering; scrolling to the top later asks for older pages through
 * messages 5 and 6. For a role 1 peer, bindUserInfo starts a request chain (video info, then honey
 * count followed by level), and a successful level step hides the loading views started by
 * startTimer and posts an AttendEvent. Send and receive counters are read from the stats database,
 * raised as messages arrive, and handed to HoneyLevelHelper, and onDestroy writes their minimum
 * back. bindUserInfo and setLoadingViews must run before message events and loading callbacks,
 * because those paths dereference userInfo and the loading views.
 */
package com.zenvidor.hongyan.android.function.message;

import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.common.SingleClickListener;
import com.zenvidor.hongyan.android.db.StatsCursorCallback;
import com.zenvidor.hongyan.android.db.StatsDatabase;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.common.ExtInfo;
import com.zenvidor.hongyan.android.function.detail.GirlDetailActivity;
import com.zenvidor.hongyan.android.function.gift.SendGiftActivity;
import com.zenvidor.hongyan.android.function.honey.HoneyActivity;
import com.zenvidor.hongyan.android.function.message.adapter.MessageListAdapter;
import com.zenvidor.hongyan.android.function.message.bean.AttendEvent;
import com.zenvidor.hongyan.android.function.message.bean.ChatLimitEvent;
import com.zenvidor.hongyan.android.function.message.bean.CommonQinmiLevelBean;
import com.zenvidor.hongyan.android.function.message.bean.HongyanImUserInfo;
import com.zenvidor.hongyan.android.function.message.bean.LoadFailedEvent;
import com.zenvidor.hongyan.android.function.message.bean.MeiNvVideoBean;
import com.zenvidor.hongyan.android.function.message.helper.HoneyLevelHelper;
import com.zenvidor.hongyan.android.function.message.provide.AudioAndVideoTipsMessage;
import com.zenvidor.hongyan.android.function.message.provide.GiftMessage;
import com.zenvidor.hongyan.android.function.message.provide.UpgradeMessage;
import com.zenvidor.hongyan.android.function.message.request.HoneyCountRequest;
import com.zenvidor.hongyan.android.function.message.request.QinmiLevelRequest;
import com.zenvidor.hongyan.android.function.message.request.VideoInfoRequest;
import com.zenvidor.hongyan.android.function.message.view.ImVideoView;
import com.zenvidor.hongyan.android.log.Logger;
import com.zenvidor.hongyan.android.prefs.SettingsStore;
import com.zenvidor.hongyan.android.utils.DensityUtils;
import com.zenvidor.hongyan.android.utils.LevelUtils;
import com.zenvidor.hongyan.android.utils.ResourceUtils;
import com.zenvidor.hongyan.android.utils.http.ApiCallbacks;
import com.zenvidor.hongyan.android.utils.http.RequestError;
import com.zenvidor.hongyan.android.view.HeaderView;

import io.rong.common.SystemUtils;
import io.rong.eventbus.EventBus;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.UriFragment;
import io.rong.imkit.model.EmojiMessageAdapter;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.InputView;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.PublicServiceProfile;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.ReadReceiptMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;
import io.rong.push.common.RLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ImMessageListFragment extends UriFragment implements AbsListView.OnScrollListener {

    private static final String TAG = ImMessageListFragment.class.getSimpleName();

    /**
     * Stats database taken from the application in loadMessageStats. It stays null until then,
     * which is why onDestroy checks it before saving.
     */
    private StatsDatabase dbHelper;

    private TextView statusBar;
    /**
     * Account id read in initFragment. Stats queries, the chat-limit notice and the saved huihe
     * count use it together with targetId.
     */
    private String currentUserId;
    /**
     * Sent and received message counts for this user pair, loaded by loadMessageStats and raised
     * in onEventMainThread(Message). Their minimum feeds postAttendState and is saved as the huihe
     * count in onDestroy.
     */
    private int sendCount;
    private int receiveCount;
    /**
     * Set only from the stats row. The value saved in onDestroy is recomputed from sendCount and
     * receiveCount rather than read from here.
     */
    private int huiheCount;
    /**
     * Gift layout and tip views. The tip is shown at the fifteenth counted send and hidden again
     * by handler message 256.
     */
    private LinearLayout sendGiftLayout;
    private TextView sendGiftTipsView;

    /**
     * Preference store holding the isshowsendgifttips flag. Once the tip has appeared, the flag
     * stops it from showing in later sessions.
     */
    private SettingsStore settings;
    /**
     * Peer profile set by bindUserInfo. onEventMainThread(Message) reads its role whenever
     * honeyEnabled is true, so bindUserInfo has to be called before message events are delivered.
     */
    private HongyanImUserInfo userInfo;
    private ImageView honeyLevelView;
    /**
     * Last level response. It is null until loadQinmiLevel succeeds, which is why
     * postAttendState(false) checks it.
     */
    private CommonQinmiLevelBean qinmiLevel;

    /**
     * Header image URL from the URI's url parameter, applied in initFragment unless targetId is
     * 1000.
     */
    private String url;
    private RelativeLayout loadingLayout;// 加载提示布局
    private ProgressBar loadingBar;// 加载进度条
    /**
     * Timer and task created by startTimer and cleared by cancelTimer. Both are null when no timer
     * is running.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Created in bindUserInfo for role 1 peers only. loadHoneyCount, loadQinmiLevel,
     * loadMessageStats and the message counting all call into it, so those paths depend on that
     * branch having run.
     */
    private HoneyLevelHelper honeyHelper;

    /**
     * Walks the list to its last row in jumps of ten rows, reposting itself every 100 ms while the
     * last row is off screen. With 50 rows and row 20 last visible it selects row 30, and it
     * repeats until the last row shows.
     */
    public class ScrollToBottomTask implements Runnable {
        @Override
        public void run() {
            if (listView.getLastVisiblePosition() < listView.getCount() - 1) {
                listView.setSelection(listView.getLastVisiblePosition() + 10);
                getHandler().postDelayed(new ScrollToBottomTask(), 100);
            }
        }
    }

    MessageListAdapter adapter;
    GestureDetector gestureDetector;

    public ListView listView;
    /**
     * Built from the URI in initFragment and replaced by the stored conversation in
     * loadConversation. Most event handlers compare the event's target and type against it before
     * acting.
     */
    Conversation conversation;
    /**
     * unreadCount comes from the loaded conversation and drives the unread button. newMessageCount
     * counts incoming rows that arrived while the user was scrolled away from the bottom, and the
     * new-message badge shows it.
     */
    int unreadCount, newMessageCount;
    Button unreadButton;
    ImageButton newMessageButton;
    TextView newMessageNumber;
    /**
     * Flags read once from the IM context in onCreate. The first enables counting for the unread
     * button, and the second enables the new-message badge.
     */
    boolean unreadMessageState, newMessageState;
    /**
     * List header holding the video, avatar and warning views. It is shown when the last loaded
     * batch had fewer than 30 messages and hidden while more history may exist.
     */
    View historyHeader;
    public ImVideoView videoView;
    /**
     * Set when the user taps the unread button, so the delayed slide-out scheduled in message 2 is
     * skipped.
     */
    private boolean unreadBarDismissed;
    private TextView warningTipView;
    /**
     * Peer id from the URI, used by every request, stats row and activity launch in this class.
     */
    private String targetId;
    private ImageButton sendGiftButton;
    private HeaderView headerView;
    private RelativeLayout videoLayout;
    private ConversationType conversationType;
    /**
     * Remaining count reported by the last OnReceiveMessageEvent, or -1 until one arrives. Read
     * receipts for newly appended messages are sent only while it is zero or below.
     */
    int unreadLeft = -1;

    /**
     * Set when the IM client is unavailable in initFragment or onResume. The ConnectEvent handler
     * then loads the conversation and clears it.
     */
    private boolean pendingListLoad = false;

    /**
     * Guard for history paging: onScroll asks for an older page only while it is false. It starts
     * true so nothing is requested before message 2 renders; it is set true when a request goes
     * out and reset to false when a page is rendered.
     */
    boolean historyReady = true;
    /**
     * True when the last batch held 30 messages, meaning an older page may exist.
     */
    boolean hasMoreHistory = false;
    private boolean initialLoad = true;

    /**
     * Copy of the persisted tip flag read in initFragment. It is not updated when the tip is
     * shown.
     */
    private boolean giftTipShown;
    private int giftTipStep = 1;
    /**
     * Cleared by loadQinmiLevel once the level reaches the top value. While it is false, no
     * message is counted toward sendCount or receiveCount.
     */
    private boolean honeyEnabled = true;
    /**
     * Ticks counted by the startTimer task, one per second. It is not reset, and the loading views
     * appear once it passes 3 while levelLoaded is still false.
     */
    private int timerTicks = 0;
    /**
     * Set by a successful level response so that the timer no longer reveals the loading views.
     */
    private boolean levelLoaded = false;

    /**
     * Last honey count returned by HoneyCountRequest, stored here after being handed to
     * HoneyLevelHelper.
     */
    private int honeyCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for IM events first, so the onEventMainThread handlers can fire as soon as the
        // fragment exists. onDestroy unregisters.
        RongContext.getInstance().getEventBus().register(this);

        unreadMessageState = RongContext.getInstance().getUnreadMessageState();
        newMessageState = RongContext.getInstance().getNewMessageState();
        // handleMessage fetches messages through this adapter singleton, so it is created here
        // when it is absent.
        if (EmojiMessageAdapter.getInstance() == null) {
            EmojiMessageAdapter.init(RongContext.getInstance());
        }

        // Created in onCreate so that onCreateView can attach its menu listener and initFragment
        // can clear it.
        adapter = new MessageListAdapter(getActivity());

        // Watches drags on the list, fed from the touch listener in onViewCreated, to shrink or
        // hide the new-message badge as the user reaches the unseen rows.
        gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

                // distanceY is positive when the finger moves up, which scrolls toward newer rows.
                // The count is recomputed only once the last visible row lies inside the unseen
                // tail: with 40 rows, 5 new and row 36 last visible, 36 >= 35, so newMessageCount
                // becomes 40 - 36 - 1 = 3.
                if (distanceY > 0 && newMessageCount >= 0) {
                    if (listView.getLastVisiblePosition() >= listView.getCount() - newMessageCount) {
                        newMessageNumber.setText("" + (listView.getCount() - listView.getLastVisiblePosition()));
                        newMessageCount = listView.getCount() - listView.getLastVisiblePosition() - 1;
                        if (newMessageCount > 99) {
                            newMessageNumber.setText("99+");
                        } else {
                            newMessageNumber.setText("" + newMessageCount);
                        }
                    }
                }

                // The badge is removed once every unseen row has been scrolled past.
                if (newMessageCount == 0) {
                    newMessageButton.setVisibility(View.GONE);
                    newMessageNumber.setVisibility(View.GONE);
                }

                return super.onScroll(e1, e2, distanceX, distanceY);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

                // A negative velocityY is an upward fling toward the newest rows, and it hides the
                // badge without recounting.
                if (velocityY < 0) {
                    newMessageButton.setVisibility(View.GONE);
                    newMessageNumber.setVisibility(View.GONE);
                }

                return super.onFling(e1, e2, velocityX, velocityY);
            }
        });
    }

    @Override
    protected void initFragment(Uri uri) {
    	// Reads the tip flag and the current account id before the URI is parsed. AccountManager
    	// must already hold a user.
    	settings = SettingsStore.getInstance(this.getActivity());
        giftTipShown = settings.getBoolean("isshowsendgifttips", false);

        currentUserId = AccountManager.getInstance().getUser().getUid();

        // The last path segment names the conversation type and is upper-cased to match the enum,
        // so a segment of private gives PRIVATE. An unknown name makes valueOf throw
        // IllegalArgumentException.
        conversationType = ConversationType.valueOf(uri.getLastPathSegment().toUpperCase());
        targetId = uri.getQueryParameter("targetId");
        String title = uri.getQueryParameter("title");
        url = uri.getQueryParameter("url");
        // Without a targetId, no conversation is built and nothing is loaded.
        if (!TextUtils.isEmpty(targetId) && conversationType != null) {
            conversation = Conversation.obtain(conversationType, targetId, title);
            if (adapter != null) {
                // Clearing is posted to the handler so it runs on the main thread after any work
                // already queued there.
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            // The smooth scroll starts at once, and ScrollToBottomTask follows 500 ms later to
            // keep jumping until the last row is visible. The badge and its count are reset
            // immediately.
            newMessageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getHandler().postDelayed(new ScrollToBottomTask(), 500);
                    listView.smoothScrollToPosition(listView.getCount() + 1);

                    newMessageCount = 0;
                    newMessageButton.setVisibility(View.GONE);
                    newMessageNumber.setVisibility(View.GONE);
                }
            });

            // Loading needs the IM client. If the client is missing, pendingListLoad defers the
            // same two calls to the ConnectEvent handler.
            if (RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null) {
                loadConversation();
                RongIM.getInstance().getRongIMClient().clearMessagesUnreadStatus(conversation.getConversationType(), conversation.getTargetId(), null);
            } else {
                RLog.e(TAG, "initFragment Not connected yet.");
                pendingListLoad = true;
            }
        }

        // The header image from the url parameter is skipped for targetId 1000. For role 1 peers,
        // bindUserInfo later sets the header from the peer profile.
        if (!targetId.equals("1000")) {
            headerView.setHeaderUrl(url.toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        // Binds every view that initFragment, bindUserInfo and the event handlers use later, so
        // this must complete before any of them runs.
        View view = inflater.inflate(R.layout.im_message_list_fragment, container, false);

        unreadButton = (Button) findViewById(view, R.id.rc_unread_message_count);
        newMessageButton = (ImageButton) findViewById(view, R.id.rc_new_message_count);
        newMessageNumber = (TextView) findViewById(view, R.id.rc_new_message_number);
        listView = (ListView) findViewById(view, R.id.rc_list);

        // Inflated on its own and added as list position 0. Adapter index i therefore sits at list
        // position i + getHeaderViewsCount(), and the row loops below convert positions with that
        // offset.
        historyHeader = inflater.inflate(R.layout.im_message_list_header_layout, null);
        videoView = (ImVideoView) historyHeader.findViewById(R.id.imVideoView);
        videoLayout = (RelativeLayout) historyHeader.findViewById(R.id.video_rl);
        headerView = (HeaderView) historyHeader.findViewById(R.id.header_aiv);
        warningTipView = (TextView) historyHeader.findViewById(R.id.warning_tip_tv);

        sendGiftButton = (ImageButton) findViewById(view, R.id.send_gift_ib);
        statusBar = (TextView) findViewById(view, R.id.rc_status_bar);
        sendGiftLayout = (LinearLayout) findViewById(view, R.id.send_gift_ll);
        sendGiftTipsView = (TextView) findViewById(view, R.id.sendgifytips_tv);
        honeyLevelView = (ImageView) findViewById(view, R.id.honey_level_iv);

        // The fragment's own onScroll is what triggers paging of older history when the header row
        // comes into view.
        listView.setOnScrollListener(this);
        listView.setSelectionAfterHeaderView();
        // The adapter reports a menu request on a row. The view passed along is used both to place
        // the popup and as the busy flag for resending.
        adapter.setMessageClickListener(new MessageListAdapter.MessageClickListener() {
            @Override
            public void onMessageMenu(int pos, Message message, View view) {
                showMessageMenu(pos, message, view);
            }
        });
        listView.addHeaderView(historyHeader);
        // INVISIBLE keeps the header's space while the video request decides between showVideo and
        // hideVideoHeader.
        videoLayout.setVisibility(View.INVISIBLE);
        headerView.setVisibility(View.INVISIBLE);
        return view;
    }

    /**
     * Builds a popup with two actions for one message. The first button is relabelled 重新发送
     * (resend) and calls resendMessage; the second deletes the message on the IM client. The popup
     * is focusable and closes on outside touches.
     */
    private void showMessageMenu(final int pos, final Message message, final View videoIndicator) {
        LayoutInflater layoutInflater = LayoutInflater.from(this.getActivity());
        View vPopupMymessageTakephotoLayout = layoutInflater.inflate(R.layout.message_popup_layout, null);

        Button copyButton = (Button) vPopupMymessageTakephotoLayout.findViewById(R.id.copy_btn);
        Button deleteButton = (Button) vPopupMymessageTakephotoLayout.findViewById(R.id.delete_btn);
        copyButton.setText("重新发送");

        final PopupWindow mPopupWindow = new PopupWindow(vPopupMymessageTakephotoLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setTouchInterceptor(new android.view.View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        // 为了实现点击PopupWindow外部区域关闭PopupWindow，需要为其设置背景资源
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        int[] location = new int[2];
        ((View) videoIndicator.getParent()).getLocationOnScreen(location);
        // Shown at the screen position of the row's parent view, raised by DensityUtils.dp2px(50).
        // getHeight returns the height passed to the constructor, here WRAP_CONTENT (-2), so y
        // works out as the parent's top plus 2 minus that offset.
        mPopupWindow.showAtLocation(((View) videoIndicator.getParent()), Gravity.NO_GRAVITY, location[0], location[1] - mPopupWindow.getHeight() - DensityUtils.dp2px(50.0f));

        copyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resendMessage(pos, message, videoIndicator);
                mPopupWindow.dismiss();
            }
        });
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the stored message is deleted here. The row leaves the list when a
                // MessageDeleteEvent carrying this id reaches
                // onEventMainThread(MessageDeleteEvent).
                RongIM.getInstance().getRongIMClient().deleteMessages(new int[] { message.getMessageId() });
                mPopupWindow.dismiss();
            }
        });
    }

    /**
     * Resends a message by deleting it and sending a fresh copy. The indicator view's tag is a
     * busy flag: no tag counts as ready, false means a resend is in flight and the call does
     * nothing, and each send callback sets it back to true.
     */
    private void resendMessage(final int pos, final Message message, final View videoIndicator) {
        Object tag = videoIndicator.getTag();
        boolean resendFlag;
        if (tag != null) {
            resendFlag = (Boolean) tag;
        } else {
            // First resend from this view: mark it busy and go ahead.
            videoIndicator.setTag(false);
            resendFlag = true;
        }
        // With the flag false, nothing is deleted or sent.
        if (resendFlag) {
            MessageContent content = message.getContent();
            Message newMessage = Message.obtain(message.getTargetId(), message.getConversationType(), content);

            // The old copy is deleted before the new one is sent.
            RongIM.getInstance().getRongIMClient().deleteMessages(new int[] { message.getMessageId() });
            if (content instanceof ImageMessage) {
                ImageMessage imageContent = (ImageMessage) content;

                // Image content is rebuilt from its local URI, passed as both URI arguments, and
                // keeps the full flag and the extra. It is then sent through sendImageMessage.
                ImageMessage imageMessage = ImageMessage.obtain(imageContent.getLocalUri(), imageContent.getLocalUri(), imageContent.isFull());
                imageMessage.setExtra(imageContent.getExtra());
                newMessage.setContent(imageMessage);

                RongIM.getInstance().getRongIMClient().sendImageMessage(newMessage, null, null, new RongIMClient.SendImageMessageCallback() {
                    @Override
                    public void onAttached(Message message) {
                    }

                    @Override
                    public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                        // Error and success both clear the busy flag, so the menu can resend
                        // again.
                        videoIndicator.setTag(true);
                    }

                    @Override
                    public void onSuccess(Message message) {
                        videoIndicator.setTag(true);
                    }

                    @Override
                    public void onProgress(Message message, int i) {
                    }
                });
            } else {
                // Non-image content is reused as it is and sent through sendMessage. onSuccess
                // forwards to onSent, which resets the busy flag the same way onError does.
                RongIM.getInstance().getRongIMClient().sendMessage(newMessage, null, null, new RongIMClient.SendMessageCallback() {
                    @Override
                    public void onSuccess(Integer integer) {
                        onSent(integer);
                    }

                    @Override
                    public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                        videoIndicator.setTag(true);
                    }

                    public void onSent(Integer id) {
                        videoIndicator.setTag(true);
                    }
                });
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Position 0 is the history header, so firstVisibleItem 0 means the top is reached.
        // historyReady is set before message 5 is posted, so repeated scroll callbacks send only
        // one request.
        if (firstVisibleItem == 0 && adapter.getCount() > 0 && !historyReady && hasMoreHistory) {
            historyReady = true;
            getHandler().sendEmptyMessage(5);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // This reads conversation, so conversation must already be set when the view is created.
        if (getActionBarHandler() != null) {
            getActionBarHandler().onTitleChanged(conversation.getConversationTitle());
        }

        // Any press or drag on the list posts InputViewEvent.obtain(false) on the default EventBus
        // and then feeds the gesture detector. Returning false lets the list handle the touch as
        // usual.
        listView.setOnTouchListener(new ListView.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN) {
                    EventBus.getDefault().post(Event.InputViewEvent.obtain(false));
                }

                gestureDetector.onTouchEvent(event);

                return false;
            }
        });

        listView.setAdapter(adapter);

        // Tapping a row calls onInactive on both the primary and the secondary input provider.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RongContext.getInstance().getPrimaryInputProvider().onInactive(view.getContext());
                RongContext.getInstance().getSecondaryInputProvider().onInactive(view.getContext());
            }
        });
        // The level icon opens HoneyActivity for this peer.
        honeyLevelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HoneyActivity.start(ImMessageListFragment.this.getActivity(), targetId);
            }
        });
        super.onViewCreated(view, savedInstanceState);
    }

    public void hideVideoHeader() {
    	headerView.setVisibility(View.GONE);
    	videoLayout.setVisibility(View.GONE);
    }

    /**
     * Must be called before startTimer or any loading callback, because startTimer, hideLoading
     * and the timer task dereference these views.
     */
    public void setLoadingViews(RelativeLayout loadingLayout, ProgressBar loadingBar) {
        this.loadingLayout = loadingLayout;
        this.loadingBar = loadingBar;
    }

    /**
     * Runs a task every second on a Timer thread, and each run adds one to timerTicks. The run
     * that takes it past 3 shows the loading views if the level has not loaded, then stops the
     * timer. The view changes are posted to loadingBar so that they run on the UI thread.
     */
    public void startTimer() {
        timer = new Timer();
        timerTask = new TimerTask() {
            public void run() {
                timerTicks++;
                if (timerTicks > 3 && levelLoaded == false) {
                    loadingBar.post(new Runnable() {
                        public void run() {
                            loadingLayout.setVisibility(View.VISIBLE);
                            loadingBar.setVisibility(View.VISIBLE);
                        }
                    });
                    cancelTimer();
                }
            }
        };
        // Delay 0 and period 1000 ms: on a fresh fragment, runs at 0, 1, 2 and 3 s give ticks 1 to
        // 4, so the check first passes at 3 s.
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Calling it again does nothing once the timer is null. The task is cancelled only when a
     * timer existed.
     */
    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
        }
    }

    /**
     * For role 1 peers, shows the gift layout, and shows the button only when the account can send
     * gifts. Other roles, and a null userInfo, leave every view as it is.
     */
    public void updateSendGiftVisibility() {
        if (userInfo != null) {
            if (userInfo.getRole() == 0x1) {
                sendGiftLayout.setVisibility(View.VISIBLE);
                if (AccountManager.getInstance().canSendGift()) {
                    sendGiftButton.setVisibility(View.VISIBLE);
                    return;
                }
            } else {
                return;
            }
            sendGiftButton.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the peer and pushes its nickname and avatar into the IM user cache. For role 1 peers
     * it sets up the gift, video, avatar and level views and starts the count, level and stats
     * loads; other roles hide the video header and the loading views. The adapter receives the
     * profile in both cases.
     */
    public void bindUserInfo(HongyanImUserInfo userInfo) {
        this.userInfo = userInfo;
        String nickname = userInfo.getNickname();
        String header = userInfo.getHeader();
        // The header string goes through Uri.parse, and the same URI is later shown by headerView.
        final UserInfo imUserInfo = new UserInfo(userInfo.getUserid(), nickname, Uri.parse(header));
        RongIM.getInstance().refreshUserInfoCache(imUserInfo);

        if (this.userInfo.getRole() == 0x1) {
            sendGiftLayout.setVisibility(View.VISIBLE);
            if (AccountManager.getInstance().canSendGift()) {
                sendGiftButton.setVisibility(View.VISIBLE);
            } else {
                sendGiftButton.setVisibility(View.GONE);
            }

            // The video request ends in showVideo, or in hideVideoHeader on error, so the
            // INVISIBLE header from onCreateView is resolved one way or the other.
            new VideoInfoRequest(targetId, new ApiCallbacks.RequestCallback<MeiNvVideoBean>() {
                @Override public void onSuccess(MeiNvVideoBean meiNvVideoBean) {
                    showVideo(meiNvVideoBean);
                }

                @Override public void onError(RequestError requestError) {
	            	hideVideoHeader();
                }
            }).execute();

            sendGiftButton.setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Integer.parseInt needs a numeric targetId. A non-numeric id throws
                    // NumberFormatException when the button is tapped.
                    SendGiftActivity.start(ImMessageListFragment.this.getActivity(), targetId, 0x1, Integer.parseInt(targetId));
                }
            });

            headerView.setHeaderUrl(imUserInfo.getPortraitUri().toString());
            headerView.setIsVip(false);
            ExtInfo u_ext = userInfo.getU_ext();
            if (u_ext != null) {
                // The frame is set only when the extension info is present.
                headerView.setFrame(0x1, u_ext.getBiankuang().getBeauty_star_beauty_biankuang());
            }

            headerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    GirlDetailActivity.start(ImMessageListFragment.this.getActivity(), targetId);
                }
            });

            // Created before loadHoneyCount and loadMessageStats because both of their callbacks
            // call into it.
            honeyHelper = new HoneyLevelHelper(this.getActivity(), targetId);

            // On success, loadHoneyCount continues into loadQinmiLevel, so the level is fetched
            // only after the count.
            loadHoneyCount();
            loadMessageStats();
        } else {
	        hideVideoHeader();
            hideLoading();
        }

        adapter.setUserInfo(this.userInfo);
    }

    /**
     * Reads the saved counters for this user pair. The callback keeps the values of the last row
     * the cursor yields, and a null or empty cursor inserts a zero row. Counters are assigned only
     * when the callback runs, so any increments made before it fires are replaced by the stored
     * values.
     */
    private void loadMessageStats() {
        dbHelper = sfApplication.getInstance().statsDatabase;
        if (currentUserId != null && targetId != null) {
            dbHelper.queryStats(currentUserId, targetId, new StatsCursorCallback() {
                @Override
                public void onResult(Cursor cursor) {
                    int send = 0;
                    int receive = 0;
                    int huihe = 0;
                    if (cursor != null && cursor.getCount() != 0) {
                        try {
                            // The helper receives the stored huihe count as each row is read.
                            while (cursor.moveToNext()) {
                                send = cursor.getInt(cursor.getColumnIndex("send_count"));
                                receive = cursor.getInt(cursor.getColumnIndex("receive_count"));
                                huihe = cursor.getInt(cursor.getColumnIndex("huihe_count"));
                                honeyHelper.setHuiheCount(huihe);
                            }
                        } catch (Exception exception) {
                            cursor.close();
                        } finally {
                            cursor.close();
                        }
                    } else {
                        // No stored row yet: a zero row is inserted for this pair and the counters
                        // stay at 0.
                        dbHelper.insertStats(currentUserId, targetId, 0, 0, 0, null);
                    }
                    sendCount = send;
                    receiveCount = receive;
                    huiheCount = huihe;
                }
            });
        }
    }

    /**
     * Fetches the honey count. Success stores it in the helper and then loads the level; an error
     * hides the loading views and posts LoadFailedEvent through the application.
     */
    private void loadHoneyCount() {
        new HoneyCountRequest(targetId, new ApiCallbacks.RequestCallback<Integer>() {
            @Override
            public void onSuccess(Integer o) {
                honeyHelper.setHoneyCount(o);
                honeyCount = o.intValue();
                loadQinmiLevel();
            }

            @Override
            public void onError(RequestError requestError) {
                hideLoading();
                sfApplication.postEvent(new LoadFailedEvent());
            }
        }).execute();
    }

    /**
     * Fetches the level and applies it. It marks the level as loaded, which stops the timer from
     * revealing the loading views, hides those views, shows the level icon, passes level and view
     * to the helper, and updates honeyEnabled. ChatLimitEvent and UpgradeMessage also call it, and
     * it needs the honeyHelper created by bindUserInfo.
     */
    public void loadQinmiLevel() {
        new QinmiLevelRequest(targetId, new ApiCallbacks.RequestCallback<CommonQinmiLevelBean>() {
            @Override
            public void onSuccess(CommonQinmiLevelBean commonQinmiLevelBean) {
                levelLoaded = true;
                hideLoading();

                qinmiLevel = commonQinmiLevelBean;

                honeyLevelView.setVisibility(View.VISIBLE);
                honeyLevelView.setBackgroundResource(LevelUtils.getLevelIcon(commonQinmiLevelBean.getQinmi().getLevel()));
                honeyHelper.setQinmiLevel(qinmiLevel);
                honeyHelper.setLevelView(honeyLevelView);

                if (qinmiLevel != null) {
                    // Counting stays on while the level is below the top: level 3 with top 10
                    // keeps it true, and level 10 with top 10 turns it off.
                    honeyEnabled = qinmiLevel.getQinmi().getLevel() < qinmiLevel.getTop();
                    // Posts an explicit attend state now that the level is known.
                    postAttendState(true);
                }
            }

            @Override
            public void onError(RequestError requestError) {
                hideLoading();
                sfApplication.postEvent(new LoadFailedEvent());
            }
        }).execute();
    }

    /**
     * Cancelling the timer first keeps a later timer tick from showing the views again after they
     * are hidden.
     */
    private void hideLoading() {
        cancelTimer();
        loadingLayout.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
    }

    /**
     * When the chat limit is lifted, the level is reloaded and a local notice is inserted into the
     * conversation. An event with the limit still set does nothing here.
     */
    public void onEventMainThread(ChatLimitEvent event) {
        if (!event.isChatLimit()) {
            loadQinmiLevel();
            insertChatLimitTip();
        }
    }

    private void insertChatLimitTip() {
        InformationNotificationMessage messageContent = InformationNotificationMessage
                .obtain(ResourceUtils.getString(R.string.str_jiechu_chat_limt_tip));
        // Inserted locally into the PRIVATE conversation with the current user as the sender.
        RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE, targetId,
                currentUserId, messageContent, null);
    }

    /**
     * Returns false so the host handles the back press.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * An empty video string hides the header instead of showing an empty player.
     */
    private void showVideo(MeiNvVideoBean meiNvVideoBean) {
    	if (!TextUtils.isEmpty(meiNvVideoBean.getVideo())) {
        	videoLayout.setVisibility(View.VISIBLE);
        	headerView.setVisibility(View.VISIBLE);
        	videoView.setVideo(meiNvVideoBean.getVideo(), meiNvVideoBean.getImg());
        } else {
	        hideVideoHeader();
        }
    }

    /**
     * 过滤重复的消息
     */
    private List<UIMessage> filterDuplicates(List<UIMessage> data) {
        // Keeps an incoming message if its id differs from at least one adapter row, and adds each
        // message once. With an empty adapter, data is returned unchanged; that is the case in
        // message 2, because adapter.clear() runs just before.
        if (adapter.getCount() > 0) {
            List<UIMessage> filteredData = new ArrayList<UIMessage>();

            for (int i = 0; i < adapter.getCount(); i++) {
                for (UIMessage msg : data) {
                    if (!filteredData.contains(msg)) {
                        if (msg.getMessageId() != ((UIMessage) adapter.getItem(i)).getMessageId()) {
                            filteredData.add(msg);
                        }
                    }
                }
            }

            return filteredData;
        } else {
            return data;
        }
    }

    /**
     * Main-thread dispatcher for the list. Loading goes 1 then 2, and paging goes 5 then 6, or 12
     * for a long unread run. Messages 3, 4 and 7 add or redraw single rows; 9, 10 and 11 refresh
     * the list and retune its transcript mode; 256 hides the gift tip. It returns false in every
     * case.
     */
    @Override
    public boolean handleMessage(android.os.Message message) {
        switch (message.what) {
            /************************ 历史消息的处理 *************************/
            case 1:
                // The list is emptied before the latest 30 messages are fetched. Both success and
                // error then post message 2, with null data on error.
                adapter.clear();
                adapter.notifyDataSetChanged();
                EmojiMessageAdapter.getInstance().getLatestMessages(conversation.getConversationType(), conversation.getTargetId(),
                        30, new RongIMClient.ResultCallback() {

                            @Override
                            public void onSuccess(Object object) {
                                onMessagesLoaded((List<UIMessage>) object);
                            }

                            public void onMessagesLoaded(List<UIMessage> data) {
                                for (int i = 0; i < data.size(); i++) {
                                    Message msg = data.get(i);
                                }

                                getHandler().obtainMessage(2, data).sendToTarget();
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                                RLog.e(TAG, "IPC:getConversationMessage" + errorCode.toString());
                                getHandler().obtainMessage(2, null).sendToTarget();
                            }
                        });
                break;
            case 2:
                if (message.obj != null && message.obj instanceof List) {
                    @SuppressWarnings("unchecked")
                    List<UIMessage> data = (List<UIMessage>) message.obj;
                    // A batch shorter than 30 means the start of the conversation has been
                    // reached, so paging stops and the header shows. For example, 12 messages give
                    // hasMoreHistory false, while exactly 30 hide the header and allow paging.
                    if (data.size() < 30) {
                        hasMoreHistory = false;
                        historyHeader.setVisibility(View.VISIBLE);
                    } else {
                        historyHeader.setVisibility(View.GONE);
                        hasMoreHistory = true;
                    }

                    adapter.clear();
                    adapter.addCollection(filterDuplicates(data));
                    // Lists of ten rows or fewer stack from the top. Longer lists stack from the
                    // bottom so the newest row is in view.
                    if (data.size() <= 10) {
                        listView.setStackFromBottom(false);
                        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                    } else {
                        listView.setStackFromBottom(true);
                        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                    }

                    adapter.notifyDataSetChanged();
                    // Message 10 then rechecks whether the rows fill the list and retunes the
                    // transcript mode.
                    getHandler().sendEmptyMessage(10);
                    RLog.d(TAG, "RENDER_LIST count:" + data.size());
                } else {
                    hasMoreHistory = false;
                }
                // Cleared in both branches, which enables history paging from onScroll. With null
                // data, hasMoreHistory is false, so onScroll still asks for nothing.
                historyReady = false;

                // With ten or more unread messages, the unread button slides in 300 px from the
                // right over 1 s while fading in over 2 s. It then slides 700 px out, 4 s after
                // the entrance ends.
                if (unreadCount >= 10) {
                    TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 300, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
                    AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                    translateAnimation.setDuration(1000);
                    alphaAnimation.setDuration(2000);
                    AnimationSet animationSet = new AnimationSet(true);
                    animationSet.addAnimation(translateAnimation);
                    animationSet.addAnimation(alphaAnimation);
                    unreadButton.setVisibility(View.VISIBLE);
                    unreadButton.startAnimation(animationSet);
                    animationSet.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The slide-out is skipped once the user has tapped the button.
                            getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!unreadBarDismissed) {
                                        TranslateAnimation translate = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 700, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
                                        translate.setDuration(700);
                                        translate.setFillAfter(true);
                                        unreadButton.startAnimation(translate);
                                    }
                                }
                            }, 4000);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
                break;

            case 3:
                UIMessage obj = (UIMessage) message.obj;
                adapter.add(obj);
                // Same badge rule as appendMessage: a row is counted only if it is incoming, the
                // user is above the bottom, the app is in front, and the conversation is not a
                // chatroom or service type.
                if (newMessageState && listView.getLastVisiblePosition() < listView.getCount() - 1) {
                    if (Message.MessageDirection.SEND != obj.getMessageDirection()
                            && SystemUtils.isAppRunningOnTop(RongContext.getInstance(), RongContext.getInstance().getPackageName())
                            && obj.getConversationType() != ConversationType.CHATROOM
                            && obj.getConversationType() != ConversationType.CUSTOMER_SERVICE
                            && obj.getConversationType() != ConversationType.APP_PUBLIC_SERVICE
                            && obj.getConversationType() != ConversationType.PUBLIC_SERVICE) {

                        newMessageCount++;
                        if (newMessageCount > 0) {
                            newMessageButton.setVisibility(View.VISIBLE);
                            newMessageNumber.setVisibility(View.VISIBLE);
                        }
                        if (newMessageCount > 99) {
                            newMessageNumber.setText("99+");
                        } else {
                            newMessageNumber.setText("" + newMessageCount);
                        }
                    }
                }

                // A user at the last row gets ALWAYS_SCROLL and follows new rows. A user scrolled
                // above it gets NORMAL and keeps their place.
                int lastVisiblePosition2 = listView.getLastVisiblePosition();
                int count2 = listView.getCount();
                if (lastVisiblePosition2 == listView.getCount() - 1) {
                    // 当前处于底部，处于获取焦点状态
                    listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                } else if (lastVisiblePosition2 < listView.getCount() - 1) {
                    listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                }
                adapter.notifyDataSetChanged();
                // The badge is dropped when the user was already at the bottom.
                if (lastVisiblePosition2 == count2 - 1) {
                    newMessageButton.setVisibility(View.GONE);
                    newMessageNumber.setVisibility(View.GONE);
                }
                break;

            /************************ 刷新界面 *************************/
            case 10:
                // Retunes transcript mode from the current row heights before redrawing.
                adjustTranscriptMode();
                adapter.notifyDataSetChanged();
                break;
            case 9:
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            // Redraws one adapter row in place by calling getView with its on-screen view, then
            // moves the selection. Index 0 selects list position 1, index 1 selects position 2,
            // and any other index selects the adapter's last index.
            case 4:
                int refreshIndex = (int) message.obj;
                if (refreshIndex >= listView.getFirstVisiblePosition() && refreshIndex <= listView.getLastVisiblePosition()) {
                    RLog.d(TAG, "REFRESH_ITEM Index:" + refreshIndex);
                    adapter.getView(refreshIndex, listView.getChildAt(refreshIndex - listView.getFirstVisiblePosition() + listView.getHeaderViewsCount()), listView);
                }
                if (refreshIndex == 0) {
                    listView.setSelection(1);
                } else if (refreshIndex == 1) {
                    listView.setSelection(2);

                } else {
                    listView.setSelection(adapter.getCount() - 1);
                }
                break;
            case 5:
                RLog.d(TAG, "ImMessageListFragment REQ_HISTORY");
                // The oldest loaded row, adapter item 0, anchors the request for the 30 messages
                // before it. onScroll posts this only when the adapter is not empty.
                UIMessage item = (UIMessage) adapter.getItem(0);
                EmojiMessageAdapter.getInstance().getHistoryMessages(conversation.getConversationType(), conversation.getTargetId(), item.getMessageId(),
                        30, new RongIMClient.ResultCallback() {
                            @Override
                            public void onSuccess(Object object) {
                                onHistoryLoaded((List<UIMessage>) object);
                            }

                            public void onHistoryLoaded(List<UIMessage> data) {
                                getHandler().obtainMessage(6, data).sendToTarget();
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                                // On error only a log line is written and historyReady stays true,
                                // so onScroll sends no further request.
                                RLog.e(TAG, "IPC:getConversationMessage" + errorCode.toString());
                            }
                        });
                break;
            case 6:
                RLog.d(TAG, "ImMessageListFragment RENDER_HISTORY");
                // Follows message 2's rule: fewer than 30 means no older history, and the header
                // shows.
                if (!(message.obj instanceof List)) {
                    hasMoreHistory = false;
                } else {
                    List<UIMessage> msgs = (List<UIMessage>) message.obj;
                    if (msgs.size() < 30) {
                        hasMoreHistory = false;
                        historyHeader.setVisibility(View.VISIBLE);
                    } else {
                        historyHeader.setVisibility(View.GONE);
                        hasMoreHistory = true;
                    }

                    // Each message is inserted at index 0 in turn, so the last element of msgs
                    // ends up first in the list.
                    for (UIMessage msg : msgs) {
                        adapter.add(msg, 0);
                    }

                    // Transcript mode is disabled so that prepending does not move the view to the
                    // newest row.
                    listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                    listView.setStackFromBottom(false);
                    int index = listView.getFirstVisiblePosition();
                    adapter.notifyDataSetChanged();
                    // If the header was the first visible row, the selection moves to position
                    // msgs.size(). After 30 rows are prepended at positions 1 to 30, that is the
                    // prepended row just above the row that was on top before.
                    if (index == 0) {

                        listView.setSelection(msgs.size());
                    }
                }
                // Re-enables paging from onScroll.
                historyReady = false;
                break;
            case 7:
                // Redraws one visible row in place. The read-receipt handler posts this after
                // marking a row READ.
                int refreshIndex2 = (int) message.obj;
                if (refreshIndex2 >= listView.getFirstVisiblePosition() && refreshIndex2 <= listView.getLastVisiblePosition()) {
                    RLog.d(TAG, "REFRESH_ITEM Index:" + refreshIndex2);
                    adapter.getView(refreshIndex2, listView.getChildAt(refreshIndex2 - listView.getFirstVisiblePosition() + listView.getHeaderViewsCount()), listView);
                }

                break;
            // After a delete, the next loop pass measures the rows. If they no longer fill the
            // list, it switches to ALWAYS_SCROLL and stacks from the top; otherwise it sets
            // NORMAL. For example, rows spanning 600 px in a list whose bottom is at 1000 px with
            // 20 px of padding (980 available) give top stacking.
            case 11:
                adapter.notifyDataSetChanged();
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (listView.getCount() > 0) {
                            View topview = listView.getChildAt(listView.getFirstVisiblePosition());
                            View bottomview = listView.getChildAt(listView.getLastVisiblePosition());

                            if (topview != null && bottomview != null) {
                                int fillViewHeight = listView.getListPaddingBottom() + listView.getListPaddingTop();
                                int firsetChildTop = topview.getTop();
                                if (firsetChildTop == -1) {
                                    firsetChildTop = 0;
                                }
                                int childsHeight = bottomview.getBottom() - firsetChildTop;
                                int availableHeight = listView.getBottom() - fillViewHeight;
                                RLog.e(TAG, "handle-DELETE_MESSAGE firstView-top-height:" + topview.getTop());
                                RLog.e(TAG, "handle-DELETE_MESSAGE lastView-bottom-height:" + bottomview.getBottom());
                                RLog.e(TAG, "handle-DELETE_MESSAGE childViews-height:" + childsHeight);
                                RLog.e(TAG, "handle-DELETE_MESSAGE listView-height:" + availableHeight);
                                if (childsHeight < availableHeight) {
                                    listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                                    listView.setStackFromBottom(false);
                                } else {
                                    listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                                }

                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
                break;
            case 12:
                RLog.d(TAG, "ImMessageListFragment REQ_HISTORY");
                // Loads the unread run beyond the 30 rows already shown by asking for unreadCount
                // - 29 messages before the oldest row. With unreadCount set to 150, it asks for
                // 121. The results are prepended, paging is re-enabled, and the list scrolls to
                // the top.
                UIMessage item1 = (UIMessage) adapter.getItem(0);

                EmojiMessageAdapter.getInstance().getHistoryMessages(conversation.getConversationType(), conversation.getTargetId(), item1.getMessageId(), unreadCount - 29,
                        new RongIMClient.ResultCallback() {
                            @Override
                            public void onSuccess(Object object) {
                                onHistoryLoaded((List<UIMessage>) object);
                            }

                            public void onHistoryLoaded(List<UIMessage> data) {
                                if (data.size() < 30) {
                                    hasMoreHistory = false;
                                } else {
                                    hasMoreHistory = true;
                                }
                                for (UIMessage msg : data) {
                                    adapter.add(msg, 0);
                                }
                                adapter.notifyDataSetChanged();
                                listView.setStackFromBottom(false);
                                listView.smoothScrollToPosition(0);
                                historyReady = false;
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                                RLog.e(TAG, "IPC:getConversationMessage" + errorCode.toString());
                            }
                        });
                break;
            case 256:
                // Posted 5 s after the gift tip appears, and removed in onDestroy.
                sendGiftTipsView.setVisibility(View.GONE);
                break;
        }

        return false;
    }

    /**
     * Same measurement as message 11, but over the laid-out children, with a top of -1 read as 0.
     * Both branches keep ALWAYS_SCROLL, and rows shorter than the available height also switch to
     * top stacking, for example 400 px of rows in 980 px.
     */
    private void adjustTranscriptMode() {
        int count = listView.getChildCount();
        View topview = listView.getChildAt(0);
        View bottomview = listView.getChildAt(count - 1);

        if (topview != null && bottomview != null) {
            int fillViewHeight = listView.getListPaddingBottom() + listView.getListPaddingTop();
            int firsetChildTop = topview.getTop();
            if (firsetChildTop == -1) {
                firsetChildTop = 0;
            }
            int childsHeight = bottomview.getBottom() - firsetChildTop;
            int availableHeight = listView.getBottom() - fillViewHeight;

            if (childsHeight < availableHeight) {
                listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                listView.setStackFromBottom(false);
            } else {
                listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            }
        }
    }

    /**
     * 用于接收消息更新状态的通知
     */
    public void onEventMainThread(Event.ReadReceiptEvent event) {
        // Only receipts for the open conversation matter, and only PRIVATE conversations are
        // handled here.
        if (conversation == null || !conversation.getTargetId().equals(event.getMessage().getTargetId())
                || conversation.getConversationType() != event.getMessage().getConversationType()) {
            return;
        }

        if (event.getMessage().getConversationType() != ConversationType.PRIVATE) {
            return;
        }

        // The receipt carries the send time of the last message the peer has read.
        long lastReadTime = ((ReadReceiptMessage) event.getMessage().getContent()).getLastMessageSendTime();

        // Walks from the newest row back and stops at the first READ row, treating everything
        // older as already marked. Sent outgoing rows with a send time at or before lastReadTime
        // become READ. With lastReadTime 1000, a row sent at 900 becomes READ and one sent at 1100
        // stays unchanged; each change posts message 7 for a redraw.
        for (int i = adapter.getCount() - 1; i >= 0; i--) {
            if (((UIMessage) adapter.getItem(i)).getSentStatus() == Message.SentStatus.READ) {
                break;
            }
            if (((UIMessage) adapter.getItem(i)).getSentStatus() == Message.SentStatus.SENT
                    && ((UIMessage) adapter.getItem(i)).getMessageDirection().equals(Message.MessageDirection.SEND)
                    && lastReadTime >= ((UIMessage) adapter.getItem(i)).getSentTime()) {
                ((UIMessage) adapter.getItem(i)).setSentStatus(Message.SentStatus.READ);
                getHandler().obtainMessage(7, i).sendToTarget();
            }
        }
    }

    /**
     * An upgrade message reloads the level, which also posts the attend state again.
     */
    public void onEventMainThread(UpgradeMessage event) {
        loadQinmiLevel();
    }

    /**
     * Updates only the level icon. Errors are ignored, and the other level state is left
     * untouched.
     */
    private void refreshHoneyLevel() {
        new QinmiLevelRequest(targetId, new ApiCallbacks.RequestCallback<CommonQinmiLevelBean>() {
            @Override
            public void onSuccess(CommonQinmiLevelBean commonQinmiLevelBean) {
                if (honeyLevelView != null) {
                    honeyLevelView.setBackgroundResource(LevelUtils.getLevelIcon(commonQinmiLevelBean.getQinmi().getLevel()));
                }
            }

            @Override
            public void onError(RequestError requestError) {}
        }).execute();
    }

    /**
     * 接收到消息的处理
     */
    public void onEventMainThread(Message message) {
        Logger.d("wll", "message=====getMessageDirection=====" + message.getMessageDirection() + "message=====getSentStatus=====" + message.getSentStatus());

        UIMessage uiMessage = UIMessage.obtain(message);
        MessageContent rongMessageContent = uiMessage.getContent();

        // Honey earned by this message. It stays 0 unless the message is a gift or an audio/video
        // tips message.
        int honeyCoins = 0;
        // Counting applies only while honeyEnabled is true, the peer has role 1 and the chat is
        // not limited. It runs before the conversation check below.
        if (honeyEnabled && userInfo.getRole() == 0x1) {
            if (!userInfo.isChatLimit()) {
                if (uiMessage.getMessageDirection().equals(Message.MessageDirection.SEND)
                        && uiMessage.getSentStatus().equals(Message.SentStatus.SENT)) {
                    // A sent audio/video tips message carries its honey as a string, and parseInt
                    // throws on a non-numeric value. The helper is updated with the current
                    // counters, and the icon is refreshed.
                    if (rongMessageContent instanceof AudioAndVideoTipsMessage) {
                        honeyCoins = Integer.parseInt(((AudioAndVideoTipsMessage) rongMessageContent).getHongyanbi());
                        honeyHelper.updateHoney(sendCount, receiveCount, honeyCoins);
                        refreshHoneyLevel();
                    }
                    // A sent gift counts as one sent message and adds its honey to the helper.
                    if (rongMessageContent instanceof GiftMessage) {
                        sendCount++;
                        honeyCoins = ((GiftMessage) rongMessageContent).getHoney();
                        honeyHelper.addHoney(honeyCoins);
                    }
                }
                // Every incoming message that reaches this branch counts as received.
                if (uiMessage.getMessageDirection().equals(Message.MessageDirection.RECEIVE)) {
                    receiveCount++;
                    honeyHelper.updateHoney(sendCount, receiveCount, honeyCoins);
                }
            }
        }

        // Read receipts depend on the rc_read_receipt boolean resource. A missing resource reads
        // as false.
        boolean isReadReceiptMessage;
        try {
            isReadReceiptMessage = getActivity().getResources().getBoolean(R.bool.rc_read_receipt);
        } catch (Resources.NotFoundException e) {
            RLog.e("MessageListAdapter", "rc_read_receipt not configure in rc_config.xml");
            e.printStackTrace();
            isReadReceiptMessage = false;
        }

        Logger.d("wll", "onEventMainThread=======message : " + uiMessage.getMessageId() + " " + uiMessage.getSentStatus() + ";;readRec=======" + isReadReceiptMessage);

        // Events for other conversations stop here, after the counting above.
        if (conversation == null || !conversation.getTargetId().equals(uiMessage.getTargetId()) || conversation.getConversationType() != uiMessage.getConversationType()) {
            return;
        }
        /**
         * 检查是否存在在列表中
         */
        int findPosition = adapter.findPosition(uiMessage.getMessageId());

        // Messages with a positive id are marked read, both on the row and in the client store.
        if (uiMessage.getMessageId() > 0)

        {
            Message.ReceivedStatus receivedStatus = uiMessage.getReceivedStatus();
            receivedStatus.setRead();
            uiMessage.setReceivedStatus(receivedStatus);
            RongIMClient.getInstance().setMessageReceivedStatus(message.getMessageId(), receivedStatus, null);
        }

        // -1 means the message is new to the list. Any other value is the row of the same message,
        // whose status, extra and send time are copied over.
        if (findPosition == -1) {

            // A receipt is sent for a new incoming private message only when unreadLeft is zero or
            // below, receipts are enabled, and the app is in front.
            if (unreadLeft <= 0 && isReadReceiptMessage && uiMessage.getMessageDirection().equals(Message.MessageDirection.RECEIVE)
                    && uiMessage.getConversationType() == ConversationType.PRIVATE
                    && SystemUtils.isAppRunningOnTop(RongContext.getInstance(), RongContext.getInstance().getPackageName())) {
                RongIMClient.getInstance().sendReadReceiptMessage(uiMessage.getConversationType(), uiMessage.getTargetId(), uiMessage.getSentTime());
            }

            // The conversation's last-message time and sender follow the newest message; onResume
            // reads them for its read receipt.
            conversation.setSentTime(uiMessage.getSentTime());
            conversation.setSenderUserId(uiMessage.getSenderUserId());

            appendMessage(uiMessage);
        } else {
            // Text, voice and image messages are counted when a row already in the list turns
            // SENT, not when they are first appended.
            if (honeyEnabled && userInfo.getRole() == 0x1) {// 如果是妹妹
                if (!userInfo.isChatLimit()) {
                    // 文本、语音和图片消息计入发送次数
                    if (rongMessageContent instanceof TextMessage
                            || rongMessageContent instanceof VoiceMessage
                            || rongMessageContent instanceof ImageMessage) {
                        if (uiMessage.getMessageDirection().equals(Message.MessageDirection.SEND)
                                && uiMessage.getSentStatus().equals(Message.SentStatus.SENT)) {
                            sendCount++;

                            // On exactly the 15th counted send, if the tip had not been shown
                            // before, the flag is persisted, the tip appears, and message 256
                            // hides it 5 s later.
                            if (giftTipShown == false && sendCount == 15) {
                                settings.putBoolean("isshowsendgifttips", true);
                                settings.commit();
                                sendGiftTipsView.setVisibility(View.VISIBLE);
                                getHandler().sendEmptyMessageDelayed(256, 5000);
                            }
                            // The new send count is written to the stats database at once, through
                            // the dbHelper assigned by loadMessageStats.
                            dbHelper.updateSendCount(currentUserId, targetId, sendCount, null);
                            honeyHelper.updateHoney(sendCount, receiveCount, honeyCoins);
                        }
                    }
                }
            }

            ((UIMessage) adapter.getItem(findPosition)).setSentStatus(uiMessage.getSentStatus());
            ((UIMessage) adapter.getItem(findPosition)).setExtra(uiMessage.getExtra());
            ((UIMessage) adapter.getItem(findPosition)).setSentTime(uiMessage.getSentTime());
            // Message 4 redraws the updated row.
            getHandler().obtainMessage(4, findPosition).sendToTarget();
        }
        // Posted with false, so the event carries true only when the attend rule holds.
        postAttendState(false);
    }

    /**
     * Posts an AttendEvent built from huihe = min(sendCount, receiveCount). For example, 7 sent
     * and 5 received gives 5, which meets the threshold of 5 when getIf_attend() is 0. With
     * onLoadComplete true the event always carries an explicit true or false. With false, attend
     * is set only when the rule holds, and the event is posted either way; before qinmiLevel has
     * loaded the rule does not hold.
     */
    private void postAttendState(boolean onLoadComplete) {
        int huihe = Math.min(sendCount, receiveCount);
        AttendEvent event = new AttendEvent();
        if (onLoadComplete) {
            // Only loadQinmiLevel passes true, and it does so after assigning qinmiLevel, so the
            // field is read here directly.
            if (this.qinmiLevel.getIf_attend() == 0 && huihe >= 5) {
                event.setAttend(true);
            } else {
                event.setAttend(false);
            }
        } else {
            if (this.qinmiLevel != null && this.qinmiLevel.getIf_attend() == 0 && huihe >= 5) {
                event.setAttend(true);
            }
        }
        sfApplication.getInstance();
        sfApplication.postEvent(event);
    }

    /**
     * Adds a row at the end, updates the new-message badge, and picks the transcript mode from
     * where the user is.
     */
    private void appendMessage(UIMessage newMessage) {
        adapter.add(newMessage);
        // The badge counts a row only if it is incoming, the user is above the bottom, the app is
        // in front, and the conversation is not a chatroom or service type. Above 99 it reads 99+.
        if (newMessageState && listView.getLastVisiblePosition() < listView.getCount() - 1) {
            if (Message.MessageDirection.SEND != newMessage.getMessageDirection()
                    && SystemUtils.isAppRunningOnTop(RongContext.getInstance(), RongContext.getInstance().getPackageName())
                    && newMessage.getConversationType() != ConversationType.CHATROOM
                    && newMessage.getConversationType() != ConversationType.CUSTOMER_SERVICE
                    && newMessage.getConversationType() != ConversationType.APP_PUBLIC_SERVICE
                    && newMessage.getConversationType() != ConversationType.PUBLIC_SERVICE) {
                newMessageCount++;
                if (newMessageCount > 0) {
                    newMessageButton.setVisibility(View.VISIBLE);
                    newMessageNumber.setVisibility(View.VISIBLE);
                }
                if (newMessageCount > 99) {
                    newMessageNumber.setText("99+");
                } else {
                    newMessageNumber.setText("" + newMessageCount);
                }
            }
        }
        // At the last row, the list keeps ALWAYS_SCROLL and follows the new row. Above it, NORMAL
        // keeps the user's place.
        int lastVisiblePosition = listView.getLastVisiblePosition();
        int count = listView.getCount();
        if (lastVisiblePosition == listView.getCount() - 1) {
            // 当前处于底部，处于获取焦点状态
            listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        } else if (lastVisiblePosition < listView.getCount() - 1) {
            listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        }
        adapter.notifyDataSetChanged();

        // A user already at the bottom needs no badge.
        if (lastVisiblePosition == count - 1) {
            newMessageButton.setVisibility(View.GONE);
            newMessageNumber.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新昵称和头像
     */
    public void onEventMainThread(final Event.GroupUserInfoEvent userInfoEvent) {
        // Redraws the visible rows sent by the user whose group info changed. It is ignored unless
        // the fragment is resumed and the info has a nickname.
        GroupUserInfo info = userInfoEvent.getUserInfo();
        if (info == null || info.getNickname() == null || listView == null || !isResumed()) {
            return;
        }

        // List positions minus the header count give adapter indices. The loop stops at the first
        // index outside the adapter.
        int first = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
        int last = listView.getLastVisiblePosition() - listView.getHeaderViewsCount();
        for (int i = first; i <= last; i++) {
            if (i < 0 || i >= adapter.getCount())
                return;
            Message message = (Message) adapter.getItem(i);

            // Rows from another sender are skipped; rows with no sender id are redrawn too.
            if (message == null || (!TextUtils.isEmpty(message.getSenderUserId()) && !userInfoEvent.getUserInfo().getUserId().equals(message.getSenderUserId()))) {
                continue;
            }


            View view = listView.getChildAt(i - listView.getFirstVisiblePosition() + listView.getHeaderViewsCount());
            adapter.getView(i, view, listView);
        }
    }

    /**
     * Send errors go through the normal message path so that the row's status is updated.
     */
    public void onEventMainThread(Event.OnMessageSendErrorEvent event) {
        onEventMainThread(event.getMessage());
    }

    public void onEventMainThread(Event.OnReceiveMessageEvent event) {

        // Stored before delegating, so the read-receipt rule in onEventMainThread(Message) sees
        // the current remainder.
        unreadLeft = event.getLeft();

        onEventMainThread(event.getMessage());
    }

    /**
     * Redraws the first visible row whose content equals the given content, then stops.
     */
    public void onEventMainThread(MessageContent messageContent) {

        if (listView == null || !isResumed()) {
            return;
        }

        int first = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
        int last = listView.getLastVisiblePosition() - listView.getHeaderViewsCount();
        /**
         * 刷新SendImageProgress进度
         */
        for (int i = first; i <= last; i++) {

            if (i < 0 || i >= adapter.getCount())
                return;
            UIMessage message = (UIMessage) adapter.getItem(i);

            // Matching uses the content's equals.
            if (!message.getContent().equals(messageContent)) {
                continue;
            }

            View view = listView.getChildAt(i - listView.getFirstVisiblePosition() + listView.getHeaderViewsCount());
            adapter.getView(i, view, listView);
            return;
        }

    }

    public void onEventMainThread(Event.PlayAudioEvent event) {
        if (listView == null || !isResumed()) {
            return;
        }

        int first = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
        int last = listView.getLastVisiblePosition() - listView.getHeaderViewsCount();

        // 找到正在播放的消息，连续播放时从其后继续查找未听的语音
        int i;
        // The search stops at the first visible row whose content equals the event's content.
        for (i = first; i <= last && i >= 0 && i < adapter.getCount(); i++) {

            UIMessage msg = (UIMessage) adapter.getItem(i);

            if (msg.getContent().equals(event.content)) {
                msg.continuePlayAudio = false;
                break;
            }
        }
        if (event.continuously) {

            // The search for the next voice message starts after the playing one and stays within
            // the visible rows.
            for (int next = i + 1; next <= last && next >= 0 && next < adapter.getCount(); next++) {

                UIMessage msg = (UIMessage) adapter.getItem(next);

                if (msg.getContent() instanceof VoiceMessage
                        && msg.getMessageDirection().equals(Message.MessageDirection.RECEIVE)
                        && !msg.getReceivedStatus().isListened()) {
                    msg.continuePlayAudio = true;
                    View view = listView.getChildAt(next - first);
                    adapter.getView(next, view, listView);
                    return;
                }

            }
        }

    }

    /**
     * Stores download progress on the matching visible row and redraws it. A progress value of 1
     * also posts message 10 to retune transcript mode.
     */
    public void onEventMainThread(Event.OnReceiveMessageProgressEvent event) {

        if (listView == null || !isResumed()) {
            return;
        }

        int first = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
        int last = listView.getLastVisiblePosition() - listView.getHeaderViewsCount();

        for (int i = first; i <= last; i++) {
            if (i < 0 || i >= adapter.getCount())
                return;

            UIMessage message = (UIMessage) adapter.getItem(i);

            if (message.getMessageId() == (event.getMessage().getMessageId())) {
                final int progress = event.getProgress();
                message.setProgress(progress);

                View view = listView.getChildAt(i - listView.getFirstVisiblePosition() + listView.getHeaderViewsCount());
                adapter.getView(i, view, listView);

                if (progress == 1) {
                    getHandler().sendEmptyMessage(10);
                }
                return;
            }
        }
    }

    /**
     * An ACTION from the input view retunes transcript mode through message 10.
     */
    public void onEventMainThread(InputView.Event event) {
        if (adapter != null && event == InputView.Event.ACTION) {
            getHandler().sendEmptyMessage(10);
        }
    }

    /**
     * Attaches the new user info to visible rows from that user, or with no sender id, and redraws
     * them. Unlike the other redraw handlers, it runs even when the fragment is not resumed.
     */
    public void onEventMainThread(final UserInfo info) {

        if (listView == null) {
            return;
        }

        int first = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
        int last = listView.getLastVisiblePosition() - listView.getHeaderViewsCount();
        for (int i = first; i <= last; i++) {
            if (i < 0 || i >= adapter.getCount())
                return;
            UIMessage message = (UIMessage) adapter.getItem(i);

            if (message == null
                    || (!TextUtils.isEmpty(message.getSenderUserId()) && !info.getUserId().equals(message.getSenderUserId()))) {
                continue;
            }

            message.setUserInfo(info);

            View view = listView.getChildAt(i - listView.getFirstVisiblePosition() + listView.getHeaderViewsCount());
            adapter.getView(i, view, listView);
        }
    }

    /**
     * Redraws the visible rows whose target matches the service profile, or that have no target
     * id.
     */
    public void onEventMainThread(PublicServiceProfile info) {

        if (listView == null || !isResumed() || adapter == null) {
            return;
        }
        int first = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
        int last = listView.getLastVisiblePosition() - listView.getHeaderViewsCount();
        for (int i = first; i <= last; i++) {
            if (i < 0 || i >= adapter.getCount())
                return;
            Message message = (Message) adapter.getItem(i);

            if (message == null
                    || (!TextUtils.isEmpty(message.getTargetId()) && !info.getTargetId().equals(message.getTargetId()))) {
                continue;
            }

            View view = listView.getChildAt(i - listView.getFirstVisiblePosition() + listView.getHeaderViewsCount());
            adapter.getView(i, view, listView);
        }
    }

    /**
     * 加载会话
     */
    private void loadConversation() {
        // Fetches the stored conversation and replaces the URI-built one, keeping the URI title
        // when it is non-empty. It then sets the unread count and button, sends a read receipt
        // when due, and wires the unread button. Success always ends by posting message 1 to load
        // messages, even when no conversation comes back; an error only logs.
        RongIM.getInstance().getRongIMClient().getConversation(conversation.getConversationType(), conversation.getTargetId(), new RongIMClient.ResultCallback() {

            @Override
            public void onSuccess(Object object) {
                onConversationLoaded((Conversation) object);
            }

            public void onConversationLoaded(Conversation c) {
                if (c != null) {
                    if (!TextUtils.isEmpty(conversation.getConversationTitle()))
                        c.setConversationTitle(conversation.getConversationTitle());

                    conversation = c;

                    // Unread counting is skipped for service and chatroom conversations, which
                    // leaves unreadCount at 0.
                    if (unreadMessageState) {

                        if (conversation.getConversationType() != ConversationType.APP_PUBLIC_SERVICE
                                && conversation.getConversationType() != ConversationType.PUBLIC_SERVICE
                                && conversation.getConversationType() != ConversationType.CUSTOMER_SERVICE
                                && conversation.getConversationType() != ConversationType.CHATROOM) {
                            unreadCount = conversation.getUnreadMessageCount();
                        }
                    }
                    // The button text caps at 150+.
                    if (unreadCount > 150) {
                        unreadButton.setText("150+" + "条新消息");
                    } else {
                        unreadButton.setText(unreadCount + "条新消息");
                    }

                    // Same rc_read_receipt lookup as in onEventMainThread(Message), with false on
                    // a missing resource.
                    boolean isReadReceiptMessage;
                    try {
                        isReadReceiptMessage = getActivity().getResources().getBoolean(R.bool.rc_read_receipt);
                    } catch (Resources.NotFoundException e) {
                        io.rong.common.RLog.e("MessageListAdapter", "rc_read_receipt not configure in rc_config.xml");
                        e.printStackTrace();
                        isReadReceiptMessage = false;
                    }
                    if (isReadReceiptMessage && c.getConversationType() == ConversationType.PRIVATE) {

                        // A receipt is sent when the last message came from the peer, or when
                        // unread messages remain.
                        if (!c.getSenderUserId().equals(RongIMClient.getInstance().getCurrentUserId()) || unreadCount > 0) {
                            RongIMClient.getInstance().sendReadReceiptMessage(c.getConversationType(), c.getTargetId(), c.getSentTime());
                        }
                    }

                    // Tapping the button marks it dismissed, disables it and slides it 500 px to
                    // the right over 500 ms. When the slide ends, the button hides and the list
                    // moves to the unread messages.
                    unreadButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            unreadBarDismissed = true;
                            unreadButton.setClickable(false);
                            TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 500,
                                    Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
                            translateAnimation.setDuration(500);

                            unreadButton.startAnimation(translateAnimation);

                            translateAnimation.setFillAfter(true);
                            translateAnimation.setAnimationListener(new Animation.AnimationListener() {

                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    unreadButton.setVisibility(View.GONE);
                                    // Up to 30 unread messages are already among the latest 30
                                    // rows at list positions 1 to 30, so position 31 - unreadCount
                                    // is the oldest unread: 12 unread gives position 19, covering
                                    // positions 19 to 30. More than 30 sets unreadCount to 150 and
                                    // loads the rest through message 12.
                                    if (unreadCount <= 30) {
                                        listView.smoothScrollToPosition(31 - unreadCount);
                                    } else if (unreadCount >= 30) {
                                        unreadCount = 150;
                                        getHandler().sendEmptyMessage(12);
                                    }
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                        }
                    });
                }
                getHandler().sendEmptyMessage(1);
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                RLog.e(TAG, "fail" + e.toString());
            }
        });
    }

    /**
     * Shows the connection state in the status bar while the fragment is resumed. Unavailable or
     * disconnected shows the network notice, kicked shows the rc_notice_tick text, connecting
     * shows the connecting notice, and connected hides the bar. Other statuses leave the bar as it
     * is.
     */
    public void onEventMainThread(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {

        RLog.d(TAG, "ConnectionStatus" + status.toString());

        if (isResumed()) {

            // The icon is sized to the send-status image dimension before it is attached.
            Drawable message = getActivity().getResources().getDrawable(R.drawable.rc_notification_network_available);
            int size = (int) getActivity().getResources().getDimension(R.dimen.rc_message_send_status_image_size);
            message.setBounds(0, 0, size, size);

            statusBar.setCompoundDrawablePadding(16); // 设置图片和text之间的间距
            statusBar.setCompoundDrawables(message, null, null, null);

            if (status.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE)) {

                statusBar.setVisibility(View.VISIBLE);
                statusBar.setText(getResources().getString(R.string.rc_notice_network_unavailable));

            } else if (status.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT)) {
                statusBar.setVisibility(View.VISIBLE);
                statusBar.setText(getResources().getString(R.string.rc_notice_tick));

            } else if (status.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {

                statusBar.setVisibility(View.GONE);

            } else if (status.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED)) {
                statusBar.setVisibility(View.VISIBLE);
                statusBar.setText(getResources().getString(R.string.rc_notice_network_unavailable));

            } else if (status.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTING)) {

                statusBar.setVisibility(View.VISIBLE);
                statusBar.setText(getResources().getString(R.string.rc_notice_connecting));
            }
        }

    }

    /**
     * Completes a load deferred by initFragment or onResume once the client reports a connection.
     */
    public void onEventMainThread(Event.ConnectEvent event) {
        RLog.d(TAG, "onEventMainThread Event.ConnectEvent: isListRetrieved = " + pendingListLoad);

        if (pendingListLoad) {
            loadConversation();
            RongIM.getInstance().getRongIMClient().clearMessagesUnreadStatus(conversation.getConversationType(), conversation.getTargetId(), null);
            pendingListLoad = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Posts InputView.Event.DESTROY on the IM event bus whenever the fragment pauses.
        RongContext.getInstance().getEventBus().post(InputView.Event.DESTROY);
    }

    /**
     * When the client is available, a user at the bottom has the badge cleared. A private
     * conversation whose last message came from the peer then gets a read receipt if receipts are
     * enabled. Without the client, loading is deferred to ConnectEvent.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null) {
            if (listView.getLastVisiblePosition() == listView.getCount() - 1) {
                newMessageCount = 0;
                newMessageNumber.setVisibility(View.GONE);
                newMessageButton.setVisibility(View.GONE);
            }

            // A receipt needs a known last sender on the conversation.
            if (conversation != null && conversation.getSenderUserId() != null) {
                boolean isReadReceiptMessage;
                try {
                    isReadReceiptMessage = getActivity().getResources().getBoolean(R.bool.rc_read_receipt);
                } catch (Resources.NotFoundException e) {
                    io.rong.common.RLog.e("MessageListAdapter", "rc_read_receipt not configure in rc_config.xml");
                    e.printStackTrace();
                    isReadReceiptMessage = false;
                }
                if (isReadReceiptMessage
                        && conversation.getConversationType() == ConversationType.PRIVATE
                        && !conversation.getSenderUserId().equals(RongIMClient.getInstance().getCurrentUserId())) {
                    RongIMClient.getInstance().sendReadReceiptMessage(conversation.getConversationType(), conversation.getTargetId(), conversation.getSentTime());
                }
            }
        } else {
            pendingListLoad = true;
            RLog.e(TAG, "onResume Not connected yet.");
        }
    }

    /**
     * Removes the rows for deleted ids that are in the adapter and ignores the rest. When anything
     * changed, message 11 rechecks whether the rows still fill the list.
     */
    public void onEventMainThread(Event.MessageDeleteEvent deleteEvent) {
        if (deleteEvent.getMessageIds() == null) {
            return;
        }
        boolean hasUpdate = false;
        for (Integer messageId : deleteEvent.getMessageIds()) {
            int index = adapter.findPosition(messageId);
            if (index >= 0) {
                hasUpdate = true;
                adapter.remove(index);
            }
        }
        if (hasUpdate) {
            adapter.notifyDataSetChanged();
            getHandler().obtainMessage(11).sendToTarget();
        }
    }

    /**
     * Unfollowing the public service closes the hosting activity.
     */
    public void onEventMainThread(Event.PublicServiceFollowableEvent event) {
        if (event != null && !event.isFollow()) {
            getActivity().finish();
        }
    }

    /**
     * Clearing this conversation empties the adapter. The posted runnable then resets the list to
     * NORMAL mode with top stacking.
     */
    public void onEventMainThread(Event.MessagesClearEvent event) {
        if (event.getTargetId().equals(conversation.getTargetId()) && event.getType().equals(conversation.getConversationType())) {
            adapter.removeAll();
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                    listView.setStackFromBottom(false);
                    adapter.notifyDataSetChanged();
                }
            });
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * After detaching, the support Fragment's private mChildFragmentManager field is set to null
     * by reflection. If that field does not exist, the error is rethrown as a RuntimeException.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Clears the unread status, unregisters from the bus, drops any pending tip hide, saves
     * min(sendCount, receiveCount) as the huihe count, releases the helper and stops the timer.
     * With 7 sent and 5 received, 5 is saved.
     */
    @Override
    public void onDestroy() {
        if (conversation != null && RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null) {
            RongIM.getInstance().getRongIMClient().clearMessagesUnreadStatus(conversation.getConversationType(), conversation.getTargetId(), null);
        }

        RongContext.getInstance().getEventBus().unregister(this);
        getHandler().removeMessages(256);

        if (dbHelper != null) {
        	dbHelper.updateHuiheCount(currentUserId, targetId, Math.min(sendCount, receiveCount), null);
        }
        if (honeyHelper != null) {
            honeyHelper.release();
        }
        super.onDestroy();
        cancelTimer();
    }
}
