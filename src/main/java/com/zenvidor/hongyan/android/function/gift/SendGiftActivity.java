/*
 * Shows a paged grid of gifts, lets the user pick one gift and a quantity, sends it through a
 * queue of requests, and then refreshes the wallet balance. Gift ids load asynchronously for a
 * group chosen from the scene. GiftPagerAdapter splits the list into pages of eight, and each page
 * has its own GiftGridAdapter; all pages share the activity's selectedGift and selectedView. A tap
 * on a send button either opens the charge screen when the known balance is too low or queues a
 * PendingGift, and sendNextGift runs one GiftSender request at a time, starting the next one from
 * its callback. The Handler delays balance refreshes and dismisses the one-time count tip.
 */
package com.zenvidor.hongyan.android.function.gift;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.IActivity;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.common.DebouncedClickListener;
import com.zenvidor.hongyan.android.common.FundsMessages;
import com.zenvidor.hongyan.android.component.CirclePageIndicator;
import com.zenvidor.hongyan.android.component.CustomBasePagerAdapter;
import com.zenvidor.hongyan.android.preference.SharedPrefs;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.account.login.LoginActivity;
import com.zenvidor.hongyan.android.function.detail.ChargeActivity;
import com.zenvidor.hongyan.android.function.mine.request.WalletBalanceRequest;
import com.zenvidor.hongyan.android.function.detail.request.GiftSender;
import com.zenvidor.hongyan.android.function.detail.bean.GiftBean;
import com.zenvidor.hongyan.android.function.detail.view.DetailGiftCellItemView;
import com.zenvidor.hongyan.android.function.live.view.RepeatSendButton;
import com.zenvidor.hongyan.android.function.live.view.TimerFinishListener;
import com.zenvidor.hongyan.android.function.message.adapter.ListDataAdapter;
import com.zenvidor.hongyan.android.function.message.bean.SwitchBean;
import com.zenvidor.hongyan.android.function.message.provide.GiftMessage;
import com.zenvidor.hongyan.android.utils.DensityUtils;
import com.zenvidor.hongyan.android.utils.PopupUtils;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;
import com.zenvidor.hongyan.android.utils.network.RequestError;
import com.zenvidor.hongyan.android.view.LineGridView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class SendGiftActivity extends IActivity {
    private static final String TAG = SendGiftActivity.class.getSimpleName();
    private String girlId; // 当前礼物接收方的 user ID
    private View imSendLayout;
    private TextView imSendButton;
    private TextView giftCountView;
    private View giftCountLayout;

    private CirclePageIndicator indicator;
    private TextView giveButton;
    private RepeatSendButton repeatButton;

    private ViewPager viewPager;
    private GiftPagerAdapter pagerAdapter;

    /**
     * Copied unchanged into every PendingGift.
     */
    private int relateId;
    private DetailGiftCellItemView selectedView; // 当前选中的礼物对应的视图
    private WalletBalanceRequest balanceLoader;
    private TextView balanceView;
    private TextView chargeView;

    /**
     * Read from the intent. Scene 1 shows the chat-send layout and the count tip, scenes 0 and 7
     * load gift group 0, and any scene other than 0 also posts a chat message after a successful
     * send.
     */
    private int scene;
    private int currentPage; // 指在 ViewPager 中处于第几页
    private int selectedIndex; // 指在一页中的 8 个礼物对应的位置
    private GiftSender giftSender;

    private List<GiftBean> gifts;
    /**
     * Quantity picked in the count popup, initially 1; it is multiplied by the gift's gold price
     * for the balance pre-check.
     */
    private int giftCount = 1;
    private int balance = 0;
    /**
     * Gates the client-side funds check, so a balance that was never loaded and still reads 0 does
     * not block sending.
     */
    private boolean balanceLoaded = false;
    /**
     * Set after the first successful send and reported in onDestroy through a SwitchBean.
     */
    private boolean sent = false;

    private PopupWindow countTipsPopup;
    /**
     * Index into the ascending COUNTS array, not the popup row position; it is sent with each
     * PendingGift.
     */
    private int selectedCountIndex = 0;
    private GiftBean selectedGift;

    /**
     * Repeat-mode combo state. comboCount rises while the same gift is resent within three
     * seconds. lastComboTime starts at Long.MAX_VALUE, so the elapsed time is negative and never
     * exceeds the window until the first send records a real time.
     */
    private boolean repeatSend = false;
    private int lastGiftId = -1;
    private int comboCount = 1;
    private long lastComboTime = Long.MAX_VALUE;

    /**
     * FIFO queue of gifts waiting to be sent; the head is removed when its request starts, so at
     * most one request is in flight.
     */
    private List<PendingGift> pendingGifts = new ArrayList<PendingGift>();

    /**
     * Convenience overload that starts the screen with repeat mode off.
     */
    public static void start(Context context, String girlId, int scene,
                             int relateId) {
        start(context, girlId, scene, relateId, false);
    }

    /**
     * @param girlId    选中礼物的接收方的 user_id
     */
    public static void start(Context context, String girlId, int scene,
                             int relateId, boolean sendRepeat) {
        Intent intent = new Intent(context, SendGiftActivity.class);
        intent.putExtra("girlId", girlId);
        intent.putExtra("scene", scene);
        intent.putExtra("relateid", relateId);
        intent.putExtra("send_repeat", sendRepeat);
        // NEW_TASK lets the screen be started from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_send_gift);
        canShowNotice = false;
        girlId = getIntent().getStringExtra("girlId");
        scene = getIntent().getIntExtra("scene", 0);
        relateId = getIntent().getIntExtra("relateid", 0);
        // Read once. It controls combo counting, suppresses the success toast, and is passed to
        // every cell's bindGift.
        repeatSend = getIntent()
                .getBooleanExtra("send_repeat", false);
        initViews();
    }

    public void initViews() {
        giveButton = (TextView) findViewById(R.id.btn_send_gift_give);
        chargeView = (TextView) findViewById(R.id.tv_charge);
        balanceView = (TextView) findViewById(R.id.tv_user_account_balance);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        repeatButton = (RepeatSendButton) findViewById(R.id.repeat_send);
        // When the repeat countdown runs out, the normal give button takes the place of the repeat
        // button.
        repeatButton
                .setOnTimerFinishListener(new TimerFinishListener() {
                    @Override
                    public void onTimerFinish() {
                        giveButton.setVisibility(View.VISIBLE);
                        repeatButton.setVisibility(View.GONE);
                    }
                });

        imSendLayout = findViewById(R.id.im_send_layout);
        giftCountView = (TextView) findViewById(R.id.tv_gift_count);
        giftCountView.setText(Integer.toString(GiftCountAdapter.COUNTS[0]));
        imSendButton = (TextView) findViewById(R.id.btn_im_send);
        giftCountLayout = findViewById(R.id.gift_count_layout);

        // The tip is shown at most once, because the flag is saved as soon as the listener is
        // attached, whether or not the tip is later displayed.
        if (scene == 1) {
            SharedPrefs prefs = SharedPrefs.getInstance(this, "preference_settings",
                    Context.MODE_PRIVATE);
            boolean hasShow = prefs.getBoolean("has_show_send_numbers_gift_tips", false);
            if (!hasShow) {
                giftCountLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // The listener removes itself so the tip appears on the first layout only;
                        // waiting for layout gives the anchor a real position and width for the
                        // popup placement.
                        v.removeOnLayoutChangeListener(this);
                        showCountTips(giftCountLayout);
                        // The tip closes on its own after 3000 ms through the handler.
                        handler.sendEmptyMessageDelayed(MSG_DISMISS_COUNT_TIPS, 3000);
                    }
                });
                prefs.putBoolean("has_show_send_numbers_gift_tips", true);
                prefs.commit();
            }
        }

        if (scene == 1) {
            imSendLayout.setVisibility(View.VISIBLE);
            giveButton.setVisibility(View.GONE);
        } else {
            imSendLayout.setVisibility(View.GONE);
            giveButton.setVisibility(View.VISIBLE);
        }
        // Both send buttons stay disabled until a gift cell is tapped; gridSelectListener enables
        // them.
        giveButton.setEnabled(false);
        imSendButton.setEnabled(false);
        loadGifts();
        bindListeners();
    }

    private void loadGifts() {
        // Scenes 0 and 7 use gift group 0; every other scene uses group 1.
        int giftGroupId = scene == 0 || scene == 7 ? 0 : 1;
        GiftManager.getInstance().loadGiftIds(giftGroupId,
                new GiftManager.GiftListCallback() {
                    @Override
                    public void onLoaded(int[] giftIds) {
                        gifts = GiftManager.getInstance().getGiftsByIds(giftIds);
                        // A null list leaves the pager empty and the buttons disabled.
                        if (gifts != null) {
                            showGifts(gifts);
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The balance reloads on every resume, for example after returning from ChargeActivity.
        refreshBalance();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.i("", "onAttachedToWindow");
    }

    private void refreshBalance() {
        // The loader is created once and reused. Success stores the balance and marks it as
        // loaded.
        if (balanceLoader == null) {
            balanceLoader = new WalletBalanceRequest(new BaseJsonRequest.SimpleCallback<Integer>() {
                @Override
                public void onSuccess(Integer newBalance) {
                    balance = newBalance;
                    balanceLoaded = true;
                    balanceView.setText(newBalance.toString());
                }

                @Override
                public void onFailure(RequestError error) {
                    // An unknown balance is not read as 0; the server checks the funds instead.
                    balanceLoaded = false;
                }
            });
        }
        // Skipped while a request is in flight, so repeated resumes and delayed refreshes do not
        // stack up requests.
        if (!balanceLoader.isLoading()) {
            balanceLoader.get();
        }
    }

    /**
     * A tap on the outer layout or the bottom area closes the screen.
     */
    private View.OnClickListener finishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_send_gift_layout:
                    finish();
                    break;
            }
        }
    };
    private DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void onClickDebounced(View v) {
            int id = v.getId();
            if (id == R.id.tv_charge) {
                ChargeActivity.startCharge(getBaseContext(), balance, 0, false);
            } else if (id == R.id.btn_send_gift_give || id == R.id.btn_im_send) { // 赠送按钮
                // The pre-check runs only when the balance is known and a gift is selected. For
                // example, with a balance of 100, a count of 10 and a gold price of 30, the cost
                // is 300, so the charge screen opens with 300 as the required amount. Otherwise
                // the gift is queued and the server does the funds check.
                if (balanceLoaded && selectedGift != null
                        && balance < giftCount * selectedGift.getGold()) {
                    ChargeActivity.startCharge(getBaseContext(), balance, giftCount
                            * selectedGift.getGold());// 余额不足
                } else {
                    sendSelectedGift();
                }
            } else if (id == R.id.repeat_send) { // 赠送连发按钮
                // Combo taps stop at 9999. This path checks the balance against one unit of the
                // gift rather than giftCount.
                if (comboCount < 9999) {
                    if (selectedGift != null && balance >= selectedGift.getGold()) {
                        sendSelectedGift();
                    }
                } else {
                    repeatButton.showLimitReached();
                }
            } else if (id == R.id.gift_count_layout) {
                showCountPopup(v);
            }
        }
    };

    private void bindListeners() {
        giveButton.setOnClickListener(clickListener);
        repeatButton.setOnClickListener(clickListener);
        chargeView.setOnClickListener(clickListener);
        findViewById(R.id.rl_send_gift_layout).setOnClickListener(
                finishClickListener);
        findViewById(R.id.bottom_layout).setOnClickListener(
                finishClickListener);
        giftCountLayout.setOnClickListener(clickListener);
        imSendButton.setOnClickListener(clickListener);
    }

    /**
     * The existing adapter is reused but set on the pager again so its pages rebuild. Resetting
     * selectedIndex to -1 means no cell is preselected. The min() call turns currentPage into -1
     * when there are no pages.
     */
    private void showGifts(List<GiftBean> gifts) {
        this.gifts = gifts;
        if (pagerAdapter == null) {
            pagerAdapter = new GiftPagerAdapter(this.gifts);
            viewPager.setAdapter(pagerAdapter);
        } else {
            pagerAdapter.setGifts(this.gifts);
            viewPager.setAdapter(pagerAdapter);
        }
        currentPage = 0;
        selectedIndex = -1;
        currentPage = Math.min(currentPage, pagerAdapter.getCount() - 1);
        indicator.setViewPager(viewPager);
        indicator.setSnap(true);
        indicator.setCurrentItem(currentPage);
    }

    /**
     * The local balance drops by the returned gift's gold price right away for display, and the
     * real value is fetched 100 ms later. Clearing all queued messages first collapses rapid sends
     * into a single refresh.
     */
    private void onGiftSent(GiftBean sentGift) {
        sent = true;
        if (!repeatSend) {
            ToastUtils.show(R.string.send_gift_success);
        }
        if (scene != 0) {
            sendGiftMessage(sentGift);
        }
        sfApplication.postEvent(sentGift);
        balance -= sentGift.getGold();
        balanceView.setText(Integer.toString(balance));
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(MSG_REFRESH_BALANCE, 100);
    }

    /**
     * "nologin" opens the login screen, the insufficient-funds message opens the charge screen
     * with the needed amount, and any other non-empty message is shown as a toast. An empty
     * message shows nothing.
     */
    private void handleSendError(RequestError error) {
        String message = error.getFirstMessage();
        if (!TextUtils.isEmpty(message)) {
            if (message.equals("nologin")) {
                startActivity(new Intent(this, LoginActivity.class));
            } else if (message.equals(FundsMessages.insufficientFundsMessage)) {
                ChargeActivity.startCharge(this, balance,
                        giftCount * selectedGift.getGold());
            } else {
                ToastUtils.showMessage(message);
            }
        }
    }

    /**
     * Queues the selected gift and starts sending. Scene 7 is sent as scene 0. For combo gifts in
     * repeat mode, resending the same gift within 3000 ms increments comboCount: sends at 0, 1500
     * and 5000 ms give counts 1, 2 and 1. Every other gift is sent with a count of 1.
     */
    private void sendSelectedGift() {
        if (selectedGift != null) {
            int scene = this.scene;
            if (this.scene == 7) {
                scene = 0;
            }
            if (repeatSend && selectedGift.isLianGift()) {
                if (lastGiftId != selectedGift.getId()
                        || System.currentTimeMillis() - lastComboTime > 3000) {
                    comboCount = 1;
                } else {
                    comboCount++;
                }
                lastGiftId = selectedGift.getId();
                lastComboTime = System.currentTimeMillis();
            } else {
                comboCount = 1;
            }

            // Captures the current gift, combo count, quantity index and recipient, so the request
            // uses them even if the selection changes before it runs.
            PendingGift pending = new PendingGift(selectedGift, comboCount,
                    scene, selectedCountIndex, girlId, relateId);
            pendingGifts.add(pending);
            // Starts the request at once if the sender is idle; otherwise the running request's
            // callback picks this one up.
            sendNextGift();

            if (repeatSend && selectedGift.isLianGift()) {
                giveButton.setVisibility(View.GONE);
                repeatButton.setVisibility(View.VISIBLE);
                // Shows the repeat button with a countdown that starts from the current combo
                // number.
                repeatButton.startCountdown(comboCount);
            }
        }
    }

    /**
     * Sends the head of the queue with one reused GiftSender. On success, the callback updates the
     * UI and sends the next gift. On failure, codes 1, 2 and 5 move on to the next gift, while
     * codes 3 and 4 and any unlisted code drop the whole queue.
     */
    private void sendNextGift() {
        if (pendingGifts.size() > 0) {
            if (giftSender == null) {
                giftSender = new GiftSender(new BaseJsonRequest.SimpleCallback<GiftBean>() {
                    @Override
                    public void onSuccess(GiftBean sentGift) {
                        onGiftSent(sentGift);
                        sendNextGift();
                    }

                    @Override
                    public void onFailure(RequestError error) {
                        handleSendError(error);
                        int code = error.getFirstCode();
                        if (code == 3 || code == 4) {
                            clearPendingGifts();
                        } else if (code == 2 || code == 5 || code == 1) {
                            sendNextGift();
                        } else {
                            clearPendingGifts();
                        }
                    }
                });
            }
            // Returning while a request is loading loses nothing, because that request's callback
            // calls sendNextGift again.
            if (!giftSender.isLoading()) {
                PendingGift sending = pendingGifts.remove(0);
                giftSender.setPendingGift(sending);
                giftSender.get();
            }
        }
    }

    /**
     * One queued send. countIndex indexes COUNTS, and scene has already been mapped from 7 to 0.
     */
    public class PendingGift {
        public GiftBean gift;
        public int count; // 礼物 combo 数，即礼物名称后面的数字
        public int scene;
        public int countIndex;
        public String girlId;
        public int relateId;

        public PendingGift(GiftBean gift, int count, int scene, int countIndex,
                           String girlId, int relateId) {
            super();
            this.gift = gift;
            this.count = count;
            this.scene = scene;
            this.countIndex = countIndex;
            this.girlId = girlId;
            this.relateId = relateId;
        }

    }

    private void clearPendingGifts() {
        pendingGifts.clear();
    }

    /**
     * The content is measured with an unspecified width and an exact 42 dp height, then centred
     * above the anchor with an 8 dp gap. For an anchor at x=300 with width 100 and a popup width
     * of 200, x = 300 - 50 = 250.
     */
    private void showCountTips(View anchor) {
        // Skipped once the activity is finishing, since the layout callback that calls this can
        // arrive late.
        if (isFinishing()) {
            return;
        }
        View content = LayoutInflater.from(this).inflate(
                R.layout.send_numbers_gift_tips, null);
        int itemHeight = DensityUtils.dpToPx(42.0F);
        content.measure(View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.makeMeasureSpec(itemHeight,
                        View.MeasureSpec.EXACTLY));
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();
        PopupWindow popup = PopupUtils.createPopup(content, width, height);
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int x = location[0] - (width - anchor.getWidth()) / 2;
        int y = location[1] - height - DensityUtils.dpToPx(8.0F);
        popup.showAtLocation(anchor, Gravity.START | Gravity.TOP, x, y);
        countTipsPopup = popup;
    }

    /**
     * Opens a fixed-size list of quantities above the count button, placed the same way as the
     * tip, with a new GiftCountAdapter each time.
     */
    private void showCountPopup(View anchor) {
        if (isFinishing()) {
            return;
        }
        ListView content = (ListView) LayoutInflater.from(this).inflate(
                R.layout.popup_listview_bottom, null);
        int width = getResources().getDimensionPixelSize(
                R.dimen.gift_count_dialog_width);
        int height = getResources().getDimensionPixelSize(
                R.dimen.gift_count_dialog_height);
        PopupWindow popup = PopupUtils.createPopup(content, width, height);

        final GiftCountAdapter countAdapter = new GiftCountAdapter(this);
        content.setAdapter(countAdapter);

        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int x = location[0] - (width - anchor.getWidth()) / 2;
        int y = location[1] - height - DensityUtils.dpToPx(8.0F);
        popup.showAtLocation(anchor, Gravity.START | Gravity.TOP, x, y);
        final PopupWindow selectPopup = popup;

        content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                GiftCountAdapter.CountItem item = countAdapter
                        .getItem(position);
                giftCount = item.count;
                giftCountView.setText(Integer.toString(item.count));
                // Converts the descending row position to an ascending COUNTS index: with 7 rows,
                // position 0 (1314) becomes index 6.
                selectedCountIndex = countAdapter.getCount() - position - 1;
                selectPopup.dismiss();
            }
        });
    }

    /**
     * Turns the gift list into pages of eight. Grid adapters are cached by page position, so a
     * page's selection survives when the page is rebound.
     */
    public class GiftPagerAdapter extends CustomBasePagerAdapter {
        private SparseArray<GiftGridAdapter> gridAdapters; // 礼物页面的 adapter
        private int pageCount = 0;
        private List<GiftBean> gifts;
        /**
         * When a cell on one page is selected, the selection on every other page is cleared, so
         * only one cell is highlighted, and both send buttons become enabled.
         */
        private OnGiftSelectedListener gridSelectListener = new OnGiftSelectedListener() {
            @Override
            public void onSelected(GiftGridAdapter selectedAdapter) {
                if (gridAdapters != null) {
                    int size = gridAdapters.size();
                    for (int i = 0; i < size; i++) {
                        GiftGridAdapter adapter = gridAdapters.valueAt(i);
                        if (adapter != selectedAdapter) {
                            adapter.clearSelection();
                        }
                    }
                }
                giveButton.setEnabled(true);
                imSendButton.setEnabled(true);
            }
        };

        public GiftPagerAdapter(List<GiftBean> gifts) {
            this.gifts = gifts;
            updatePageCount();
            gridAdapters = new SparseArray<GiftGridAdapter>();
        }

        public void setGifts(List<GiftBean> gifts) {
            this.gifts = gifts;
            updatePageCount();
            notifyDataSetChanged();
        }

        /**
         * Rounds up: 17 gifts give 3 pages and 16 give 2.
         */
        private void updatePageCount() {
            if (gifts == null) {
                pageCount = 0;
            }
            int itemNumber = gifts.size();
            if (itemNumber % 8 == 0) {
                pageCount = itemNumber / 8;
            } else {
                pageCount = itemNumber / 8 + 1;
            }
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public View bindView(int position, View convertView, ViewGroup container) {
            LineGridView page = null;
            if (gifts == null) {
                return null;
            }

            // Slices out the page's gifts; for 17 gifts, page 2 is subList(16, 17).
            int toIndex = Math
                    .min((position + 1) * 8, gifts.size());
            List<GiftBean> gifts = this.gifts.subList(position * 8, toIndex);
            page = (LineGridView) (convertView != null ? convertView
                    : LayoutInflater.from(getBaseContext()).inflate(
                    R.layout.layout_gift_gridview, container, false));

            // The first bind of a page creates its adapter, clamps selectedIndex to the slice, and
            // applies it only on currentPage. With selectedIndex at -1, nothing is selected.
            GiftGridAdapter adapter = gridAdapters.get(position);
            if (adapter == null) {
                adapter = new GiftGridAdapter(getBaseContext());
                adapter.addItems(gifts);
                int max = (gifts == null ? 0 : gifts.size()) - 1;
                selectedIndex = Math.min(selectedIndex, max);
                if (position == currentPage) {
                    adapter.setSelectedPosition(selectedIndex);
                }
                gridAdapters.put(position, adapter);
            } else {
                // Later binds swap in the slice but keep the adapter's own selectedPosition.
                adapter.setItems(gifts);
            }
            adapter.setPage(position);
            adapter.setListener(gridSelectListener);

            page.setAdapter(adapter);
            // The right border is drawn on every page except the last, and the bottom border only
            // when the page holds four or fewer gifts.
            page.setDrawRightBorder(position != getCount() - 1);
            page.setDrawBottomBorder(adapter.getCount() > 4 ? false : true);
            page.setOnItemClickListener(adapter);
            return page;
        }
    }

    public interface OnGiftSelectedListener {
        void onSelected(GiftGridAdapter adapter);
    }

    /**
     * Per-page grid adapter that also handles its own cell taps. selectedPosition is relative to
     * the page, with -1 meaning no selection.
     */
    public class GiftGridAdapter extends ListDataAdapter<GiftBean> implements
            AdapterView.OnItemClickListener {
        private int page;
        private OnGiftSelectedListener listener;
        private int selectedPosition = -1;

        public GiftGridAdapter(Context context) {
            super(context);
        }

        public void setPage(int page) {
            this.page = page;
        }

        public void setSelectedPosition(int position) {
            this.selectedPosition = position;
        }

        public void clearSelection() {
            selectedPosition = -1;
        }

        public void setListener(OnGiftSelectedListener listener) {
            this.listener = listener;
        }

        @Override
        protected View createItemView(Context context, int position, ViewGroup parent) {
            return new DetailGiftCellItemView(context);
        }

        @Override
        protected void bindItemView(View view, int position, GiftBean detailGiftBean) {
            DetailGiftCellItemView cellItemView = (DetailGiftCellItemView) view;
            // Clamps the selection so it cannot point past the end of a shorter item list.
            selectedPosition = Math.min(selectedPosition, getCount() - 1);
            // The selection is applied before bindGift fills in the cell.
            if (selectedPosition == position) {
                selectGift(cellItemView, getItem(position));
            }
            cellItemView.bindGift(detailGiftBean, repeatSend);
        }

        /**
         * Tapping a different cell cancels any combo countdown. Outside scene 1 the give button
         * comes back, while in scene 1 it stays hidden behind the chat-send layout.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedPosition = position;
            if (selectedView != view) {
                repeatButton.cancelCountdown();
                if (scene != 1) {
                    giveButton.setVisibility(View.VISIBLE);
                    repeatButton.setVisibility(View.GONE);
                }
            }
            selectGift((DetailGiftCellItemView) view, getItem(position));
            if (listener != null) {
                listener.onSelected(this);
            }
        }

        /**
         * Gifts are compared by reference. The activity-wide selectedView is unhighlighted first,
         * so only one cell across all pages shows as selected.
         */
        private void selectGift(DetailGiftCellItemView view, GiftBean gift) {
            if (selectedGift != gift) {
                if (selectedView != null) {
                    selectedView.updateSelection(false);
                }
                selectedView = view;
                selectedView.updateSelection(true);
                selectedGift = gift;
            }
        }
    }


    private final static int MSG_REFRESH_BALANCE = 0;
    private static final int MSG_DISMISS_COUNT_TIPS = 1;

    /**
     * Both messages do nothing once the activity is finishing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_BALANCE:
                    if (!isFinishing()) {
                        refreshBalance();
                    }
                    break;
                case MSG_DISMISS_COUNT_TIPS:
                    if (!isFinishing()) {
                        if (countTipsPopup != null && countTipsPopup.isShowing()) {
                            countTipsPopup.dismiss();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Builds a GiftMessage from the gift returned by the server: its name, count, honey reward,
     * large image, and the intimacy level when upgrade data is present (0 otherwise). It then
     * sends the message to girlId as a private conversation. The sender's nickname joined with the
     * gift tag is passed in two argument slots.
     */
    private void sendGiftMessage(GiftBean sentGift) {
        String nickname;
        String guide;
        String guideTitle;
        String guideContent;
        String giftIds;
        String count;
        nickname = AccountManager.getInstance().getCurrentUser().getNickname();
        guideTitle = getString(R.string.gift_message_title);
        guideContent = getString(R.string.gift_message_content,
                sentGift.getName(), String.valueOf(sentGift.getCount()));
        guide = getString(R.string.gift_message_reward,
                sentGift.getHoney());
        giftIds = Integer.toString(sentGift.getId());
        count = String.valueOf(sentGift.getCount());
        String name = nickname + ":" + getString(R.string.gift_tag);

        int qinmiGrade = 0;
        if (sentGift.getQinmi_upgrade_gift() != null) {
            qinmiGrade = sentGift.getQinmi_upgrade_gift()
                    .getCurrent_qinmi_level();
        }

        GiftMessage giftMessage = new GiftMessage(guideTitle, guideContent,
                guide, "1", giftIds, count,
                sentGift.getLargeGiftImage(), Integer.parseInt(sentGift
                .getHoney()), qinmiGrade);
        Conversation.ConversationType type = Conversation.ConversationType.PRIVATE;
        // The message is sent only when the RongIM instance exists.
        if (RongIM.getInstance() != null) { // 发送到私信模块中
            RongIM.getInstance().sendMessage(type, girlId, giftMessage, name,
                    name, null, null);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops pending refresh and tip-dismiss messages so they do not run after the activity is
        // destroyed; a SwitchBean is then posted with enabled set to whether any gift was sent.
        handler.removeCallbacksAndMessages(null);
        SwitchBean bean = new SwitchBean();
        bean.enabled = sent;
        sfApplication.postEvent(bean);
        super.onDestroy();
    }

}
