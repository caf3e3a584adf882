/*
 * Queues gift messages from a live room and plays them as on-screen animations. Gifts that
 * GiftManager flags as big go one at a time to a lazily created LiveBigGiftLayout. All other gifts
 * go to two banner slots, each showing one sender's repeated gift with an animated combo count. A
 * message that matches a slot's sender and gift while that slot is not exiting joins the slot's
 * queue; any other message waits in pendingQueues under the sender's uid until a slot frees. A
 * slot's cycle is slide-in, a count pop for each queued item, a 2-second idle wait posted to the
 * handler, then a fade-out that frees the slot and pulls the next sender. The slot state has no
 * locking, and the handler binds to the constructing thread, so construction and addGiftMessage
 * belong on the UI thread, where the animation callbacks also run.
 */
package com.zenvidor.hongyan.android.function.live;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.common.IBean;
import com.zenvidor.hongyan.android.function.common.ExtInfo;
import com.zenvidor.hongyan.android.function.detail.bean.GiftBean;
import com.zenvidor.hongyan.android.function.gift.GiftManager;
import com.zenvidor.hongyan.android.function.live.message.LiveGiftMessage;
import com.zenvidor.hongyan.android.function.live.view.BigGiftFinishListener;
import com.zenvidor.hongyan.android.function.live.view.LiveBigGiftLayout;
import com.zenvidor.hongyan.android.utils.DensityUtils;
import com.zenvidor.hongyan.android.utils.image.ImageLoader;
import com.zenvidor.hongyan.android.view.HeaderView;

import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Slot 0 is the first parent's banner and slot 1 the second's; the int slot arguments and the
 * handler's message what use these same numbers.
 */
public class LiveAnimationController2 {

    private ViewGroup firstParent;
    private ViewGroup secondParent;
    private ViewGroup bigGiftParent;

    /**
     * Banner view found by the constructor in its parent; it is reused and rebound for every
     * sender rather than recreated.
     */
    private View firstRepeatView;

    private View secondRepeatView;

    /**
     * Inflated on the first big gift and kept in bigGiftParent afterwards.
     */
    private LiveBigGiftLayout bigGiftLayout;

    // 数字id
    private int[][] digitResIds = new int[][]{
            new int[]{R.drawable.live_giftcout_green_0,
                    R.drawable.live_giftcout_green_1,
                    R.drawable.live_giftcout_green_2,
                    R.drawable.live_giftcout_green_3,
                    R.drawable.live_giftcout_green_4,
                    R.drawable.live_giftcout_green_5,
                    R.drawable.live_giftcout_green_6,
                    R.drawable.live_giftcout_green_7,
                    R.drawable.live_giftcout_green_8,
                    R.drawable.live_giftcout_green_9,
            },

            new int[]{R.drawable.live_giftcout_yellow_0,
                    R.drawable.live_giftcout_yellow_1,
                    R.drawable.live_giftcout_yellow_2,
                    R.drawable.live_giftcout_yellow_3,
                    R.drawable.live_giftcout_yellow_4,
                    R.drawable.live_giftcout_yellow_5,
                    R.drawable.live_giftcout_yellow_6,
                    R.drawable.live_giftcout_yellow_7,
                    R.drawable.live_giftcout_yellow_8,
                    R.drawable.live_giftcout_yellow_9,
            },

            new int[]{
                    R.drawable.live_giftcout_red_0,
                    R.drawable.live_giftcout_red_1,
                    R.drawable.live_giftcout_red_2,
                    R.drawable.live_giftcout_red_3,
                    R.drawable.live_giftcout_red_4,
                    R.drawable.live_giftcout_red_5,
                    R.drawable.live_giftcout_red_6,
                    R.drawable.live_giftcout_red_7,
                    R.drawable.live_giftcout_red_8,
                    R.drawable.live_giftcout_red_9,
            }

    };

    /**
     * -1 means the slot is free; otherwise it holds the uid of the sender the slot is showing.
     */
    private int firstUid = -1, secondUid = -1;

    /**
     * Gift id of the first item the slot pulled; together with the uid it decides whether a new
     * message joins the slot's queue.
     */
    private int firstGiftId = -1, secondGiftId = -1;

    /**
     * Items still to be counted for the slot's current sender; replaced from pendingQueues
     * whenever the slot takes a new sender.
     */
    private List<AnimItem> firstQueue;

    private List<AnimItem> secondQueue;

    /**
     * True from the start of the slide-in until a count animation ends; while true, matching
     * messages only queue and the running chain picks them up.
     */
    private boolean firstAnimating = false;
    private boolean secondAnimating = false;
    /**
     * True during the fade-out; matching messages then go to pendingQueues, so they appear again
     * after the slot is freed.
     */
    private boolean firstExiting = false;
    private boolean secondExiting = false;


    private Interpolator slideInterpolator = new AccelerateInterpolator();

    /**
     * Last value given to setCentered, applied again when the big-gift layout is created.
     */
    private boolean centered = false;

    /**
     * what carries the slot number. The message is posted 2 seconds after a slot's queue runs dry,
     * and removed when a new matching gift starts playing before then.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    fadeOutRepeatView(firstRepeatView, 0);
                    break;
                case 1:
                    fadeOutRepeatView(secondRepeatView, 1);
                    break;
            }
        }
    };

    private Context context;

    /**
     * Senders waiting for a free slot, keyed by uid; SparseArray keeps its keys sorted, so
     * keyAt(0) hands out the lowest uid first, not the earliest sender.
     */
    private SparseArray<List<AnimItem>> pendingQueues = new SparseArray<>();

    /**
     * FIFO of big gifts, drained one at a time by showNextBigGift.
     */
    private List<AnimItem> bigGiftQueue = new ArrayList<>();

    /**
     * Each parent must contain a view with id repeat_gift_layout; both start hidden, and the
     * context used for inflation comes from the first parent.
     */
    public LiveAnimationController2(ViewGroup firstParent, ViewGroup secondParent, ViewGroup bigGiftParent) {
        this.firstParent = firstParent;
        this.secondParent = secondParent;
        this.bigGiftParent = bigGiftParent;
        firstRepeatView = this.firstParent.findViewById(R.id.repeat_gift_layout);
        secondRepeatView = this.secondParent.findViewById(R.id.repeat_gift_layout);
        firstRepeatView.setVisibility(View.GONE);
        secondRepeatView.setVisibility(View.GONE);
        context = this.firstParent.getContext();
    }

    /**
     * The layout params are cast to FrameLayout.LayoutParams, so bigGiftParent must give its
     * children that type. When centered, the big gift sits in the middle; otherwise it is centred
     * horizontally 100dp below the top.
     */
    public void setCentered(boolean centered) {
        this.centered = centered;
        if (bigGiftLayout != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bigGiftLayout.getLayoutParams();
            if (this.centered) {
                params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                params.topMargin = 0;
            } else {
                params.gravity = Gravity.CENTER_HORIZONTAL;
                params.topMargin = DensityUtils.dp2px(100.0f);
            }
            bigGiftLayout.setLayoutParams(params);
        }


    }

    /**
     * Null messages and non-gift contents are ignored. Each item is stamped with the local receive
     * time, and its name and big-gift flag come from GiftManager; a gift id unknown there is
     * treated as a normal gift with a null name.
     */
    public void addGiftMessage(io.rong.imlib.model.Message message) {
        if (message == null || message.getContent() == null)
            return;

        MessageContent messageContent = message.getContent();

        if (messageContent instanceof LiveGiftMessage) {
            final LiveGiftMessage giftMessage = (LiveGiftMessage) messageContent;

            AnimItem animItem = new AnimItem();
            animItem.uid = giftMessage.getUid();
            animItem.header = giftMessage.getHeader();
            animItem.nickName = giftMessage.getNickname();
            animItem.giftId = giftMessage.getGift_id();
            animItem.timeStamp = System.currentTimeMillis();
            animItem.giftUrl = giftMessage.getLargeGiftImage();
            animItem.isVip = giftMessage.isSvip();
            animItem.level = giftMessage.getLevel();
            animItem.count = giftMessage.getLian_num();
            animItem.u_ext = giftMessage.getU_ext();

            GiftBean gift = GiftManager.getInstance().getGift(animItem.giftId);
            boolean bigGift = false;
            if (gift != null) {
                animItem.giftName = gift.getName();
                bigGift = gift.isBigGift();
            }
            // The item is queued first and then shown if possible; if the layout is busy, its
            // finish listener pulls the next queued item later.
            if (bigGift) {
                bigGiftQueue.add(animItem);
                if (bigGiftLayout == null) {
                    bigGiftLayout = (LiveBigGiftLayout) LayoutInflater.from(context).inflate(R.layout.live_big_gift_layout_2, bigGiftParent, false);
                    bigGiftParent.addView(bigGiftLayout);
                    setCentered(centered);
                    bigGiftLayout.setOnFinishListener(new BigGiftFinishListener() {
                        @Override
                        public void onFinish() {
                            showNextBigGift();
                        }
                    });

                }
                showNextBigGift();
            } else {
                // Same sender and gift as slot 0: while the slot is not exiting, the item joins
                // its queue. If the slot is idle between counts, the item plays now and the
                // pending fade-out is cancelled, so the banner stays up.
                if (firstUid == animItem.uid && firstGiftId == animItem.giftId) {

                    if (!firstExiting) {
                        firstQueue.add(animItem);
                        if (!firstAnimating) {
                            showFirstSlot();
                            handler.removeMessages(0);
                        }
                    } else {
                        // Joins the sender's gifts already waiting, if any.
                        List<AnimItem> animItems = pendingQueues.get(animItem.uid, new ArrayList<AnimItem>());
                        animItems.add(animItem);
                        // SparseArray.get with a default does not insert, so the put is needed
                        // when the list is new.
                        pendingQueues.put(animItem.uid, animItems);
                    }


                } else if (secondUid == animItem.uid && secondGiftId == animItem.giftId) {
                    if (!secondExiting) {
                        secondQueue.add(animItem);
                        if (!secondAnimating) {
                            showSecondSlot();
                            handler.removeMessages(1);
                        }
                    } else {
                        // Joins the sender's gifts already waiting, if any.
                        List<AnimItem> animItems = pendingQueues.get(animItem.uid, new ArrayList<AnimItem>());
                        animItems.add(animItem);
                        pendingQueues.put(animItem.uid, animItems);
                    }


                } else {
                    // A new sender, or a slot's sender with a different gift, waits under its uid;
                    // items from one uid share a list even when their gift ids differ.
                    List<AnimItem> animItems = pendingQueues.get(animItem.uid);
                    if (animItems != null) {
                        animItems.add(animItem);
                    } else {
                        animItems = new ArrayList<>();
                        animItems.add(animItem);
                        pendingQueues.put(animItem.uid, animItems);
                    }
                    // Starts the waiting sender at once if a slot is free.
                    showNextRepeatGift();
                }
            }
        }
    }

    private void showNextBigGift() {
        // Nothing starts while the layout reports busy; the finish listener calls back here to
        // chain the queue.
        if (bigGiftQueue.size() > 0 && !bigGiftLayout.isBusy()) {
            AnimItem item = bigGiftQueue.remove(0);
            bigGiftLayout.show(item);
            bigGiftLayout.startAnimation();
        }
    }

    private void showNextRepeatGift() {
        // A slot takes a sender only when it is free and not fading out. The sender's whole list
        // moves into the slot queue, its first item is bound and slid in, and the rest are counted
        // one by one after it. Example: pending {5:[a,b], 9:[c]} with both slots free gives slot 0
        // uid 5 showing a with b queued, and slot 1 uid 9 showing c.
        if (pendingQueues.size() > 0 && firstUid == -1 && !firstExiting) {
            firstUid = pendingQueues.keyAt(0);
            firstQueue = pendingQueues.get(firstUid);
            pendingQueues.remove(firstUid);
            AnimItem item = firstQueue.remove(0);
            firstGiftId = item.giftId;
            // A view is created only if the constructor found none in the parent.
            if (firstRepeatView == null) {
                firstRepeatView = createRepeatView(firstParent, item);
                firstParent.addView(firstRepeatView);
            } else {
                bindRepeatView(firstRepeatView, item);
            }
            slideInRepeatView(firstRepeatView, 0);
        }
        if (pendingQueues.size() > 0 && secondUid == -1 && !secondExiting) {
            secondUid = pendingQueues.keyAt(0);
            secondQueue = pendingQueues.get(secondUid);
            pendingQueues.remove(secondUid);
            AnimItem item = secondQueue.remove(0);
            secondGiftId = item.giftId;
            if (secondRepeatView == null) {
                secondRepeatView = createRepeatView(secondParent, item);
                secondParent.addView(secondRepeatView);
            } else {
                bindRepeatView(secondRepeatView, item);
            }
            slideInRepeatView(secondRepeatView, 1);
        }
    }

    /**
     * Called by the handler after 2 seconds without new counts. A 90px banner moves up 60px
     * (integer math, -90*2/3) while fading to 0.1 alpha over 200ms.
     */
    private void fadeOutRepeatView(final View repeatView, final int slot) {
        if (repeatView == null)
            return;
        if (slot == 0) {
            firstExiting = true;
        } else {
            secondExiting = true;
        }

        ObjectAnimator anim = ObjectAnimator.ofFloat(repeatView, "translationY", new float[]{
                0, -repeatView.getHeight() * 2 / 3
        });
        anim.setDuration(200);

        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(repeatView,
                "alpha", new float[]{1.0f, 0.1f}
        );
        alphaAnim.setDuration(200);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(anim, alphaAnim);
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // State is reset before hiding so the next slide-in starts at full opacity with no
                // offset; then the slot is freed and refilled from pendingQueues.
                resetViewState(repeatView);
                repeatView.setVisibility(View.GONE);

                if (slot == 0) {
                    firstExiting = false;
                    firstUid = -1;
                    firstGiftId = -1;
                } else {
                    secondExiting = false;
                    secondUid = -1;
                    secondGiftId = -1;
                }
                showNextRepeatGift();
            }
        });
    }

    private void resetViewState(View view) {
        view.setTranslationX(0);
        view.setTranslationY(0);
        view.setAlpha(1.0f);
    }

    /**
     * The slide-in starts from a one-shot layout listener because the widths it uses are known
     * only once the now visible view has been laid out.
     */
    private void slideInRepeatView(final View repeatView, final int slot) {
        repeatView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                repeatView.removeOnLayoutChangeListener(this);
                // The count stays hidden until the info panel lands, then pops in.
                repeatView.findViewById(R.id.count_container).setVisibility(View.GONE);
                final View infoLayout = repeatView.findViewById(R.id.info_layout);

                // The info panel slides in from one panel width to the left over 300ms,
                // accelerating.
                ObjectAnimator anim = ObjectAnimator.ofFloat(infoLayout, "translationX", new float[]{
                        -infoLayout.getWidth(),
                        0
                });
                anim.setDuration(300);
                anim.setInterpolator(slideInterpolator);
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        playCountAnimation(repeatView.findViewById(R.id.count_container), slot);
                    }
                });
                anim.start();

                // The gift image starts invisible. After the 300ms delay it slides from the
                // panel's left edge to its place while fading in; setDuration(100) on the set
                // overrides the 300ms given to both child animators.
                final View giftView = repeatView.findViewById(R.id.gift);
                giftView.setAlpha(0.0f);
                ObjectAnimator anim2 = ObjectAnimator.ofFloat(giftView, "translationX", new float[]{
                        -(infoLayout.getWidth() - giftView.getWidth()),
                        0
                });
                anim2.setDuration(300);
                anim2.setInterpolator(slideInterpolator);

                ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(giftView,
                        "alpha", new float[]{0.0f, 1.0f}
                );
                alphaAnim.setDuration(300);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(anim2, alphaAnim);
                animatorSet.setDuration(100);
                animatorSet.setStartDelay(300);
                animatorSet.start();
            }
        });
        repeatView.setVisibility(View.VISIBLE);
        // The slot is marked animating at once, so messages that arrive during the slide only
        // queue.
        setSlotAnimating(slot, true);
    }

    private void setSlotAnimating(int slot, boolean value) {
        if (slot == 0) {
            firstAnimating = value;
        } else {
            secondAnimating = value;
        }
    }

    /**
     * Scales the count from 2.5x to normal size around its centre with a bounce over 500ms. When
     * it ends, the slot plays its next queued item or, if none is left, schedules the fade-out 2
     * seconds later, which a new matching gift can still cancel.
     */
    private void playCountAnimation(final View countContainer, final int slot) {
        setSlotAnimating(slot, true);
        countContainer.setVisibility(View.VISIBLE);

        Animation anim = new ScaleAnimation(2.5f, 1.0f, 2.5f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        anim.setDuration(500);
        anim.setInterpolator(new BounceInterpolator());
        countContainer.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setSlotAnimating(slot, false);
                if (slot == 0) {
                    if (firstQueue.size() > 0) {
                        showFirstSlot();
                    } else {
                        handler.sendEmptyMessageDelayed(0, 2000);
                    }

                } else {
                    if (secondQueue.size() > 0) {
                        showSecondSlot();
                    } else {
                        handler.sendEmptyMessageDelayed(1, 2000);
                    }

                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Requires firstQueue to be non-empty. Rebinds the banner with the next item, whose count
     * replaces the digits, and replays only the count pop, not the slide.
     */
    private void showFirstSlot() {
        AnimItem item = firstQueue.remove(0);
        bindRepeatView(firstRepeatView, item);
        playCountAnimation(firstRepeatView.findViewById(R.id.count_container), 0);
    }

    private void showSecondSlot() {
        AnimItem item = secondQueue.remove(0);
        bindRepeatView(secondRepeatView, item);
        playCountAnimation(secondRepeatView.findViewById(R.id.count_container), 1);
    }

    private View createRepeatView(ViewGroup parent, AnimItem item) {
        View repeatView = LayoutInflater.from(context).inflate(R.layout.live_repeat_gift_layout, parent, false);
        bindRepeatView(repeatView, item);
        return repeatView;
    }

    /**
     * Without u_ext the avatar border is set to -1; giftName may be null when GiftManager did not
     * know the gift.
     */
    private void bindRepeatView(View repeatView, AnimItem item) {
        HeaderView headerView = (HeaderView) repeatView.findViewById(R.id.avatar);
        headerView.setHeaderUrl(item.header);
        headerView.setIsVip(item.isVip);
        if (item.u_ext != null) {
            headerView.setBorder(0, item.u_ext.getBiankuang().getUser_star_beauty_biankuang());
        } else {
            headerView.setBorder(0, -1);
        }

        TextView nickNameText = (TextView) repeatView.findViewById(R.id.name);
        nickNameText.setText(item.nickName);

        TextView giftDescText = (TextView) repeatView.findViewById(R.id.gift_text);
        giftDescText.setText(context.getString(R.string.live_send_a_gift, item.giftName));

        ImageView giftImage = (ImageView) repeatView.findViewById(R.id.gift);
        ImageLoader.getInstance().displayImage(item.giftUrl, giftImage, item.giftId);

        updateCountDigits(repeatView, item.count);
    }

    // first child shows the "x" sign, the rest one digit each
    private void updateCountDigits(View repeatView, int count) {

        // digits counts child views including the sign: 7 needs 2, 23 needs 3, and 128 needs 4
        // (three digits plus the sign).
        int digits;

        ViewGroup countContainer = (ViewGroup) repeatView.findViewById(R.id.count_container);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (count < 10) {
            digits = 2;
        } else if (count < 100) {
            digits = 3;
        } else {
            digits = String.valueOf(count).toCharArray().length + 1;
        }

        // Surplus children are dropped from the front and missing ones appended; every remaining
        // child gets its image reassigned below.
        while (countContainer.getChildCount() > digits) {
            countContainer.removeViewAt(0);
        }

        while (countContainer.getChildCount() < digits) {
            ImageView imageView = new ImageView(context);
            countContainer.addView(imageView, params);
        }

        // Below 50 the count is green, below 100 yellow, otherwise red. Example: 7 gives green
        // x,7, because the tens test a>0 skips child 1, which is the last child and gets the
        // units; 23 gives green x,2,3; 75 gives yellow x,7,5.
        if (count < 50) {

            ((ImageView) countContainer.getChildAt(0)).setImageResource(R.drawable.live_giftcout_green_x);

            int a = count / 10;
            if (a > 0) {
                ((ImageView) countContainer.getChildAt(1)).setImageResource(digitResIds[0][a]);
            }

            int b = count % 10;
            ((ImageView) countContainer.getChildAt(digits - 1)).setImageResource(digitResIds[0][b]);

        } else if (count < 100) {

            ((ImageView) countContainer.getChildAt(0)).setImageResource(R.drawable.live_giftcout_yellow_x);

            int a = count / 10;
            ((ImageView) countContainer.getChildAt(1)).setImageResource(digitResIds[1][a]);

            int b = count % 10;
            ((ImageView) countContainer.getChildAt(2)).setImageResource(digitResIds[1][b]);

        } else {
            ((ImageView) countContainer.getChildAt(0)).setImageResource(R.drawable.live_giftcout_red_x);

            // From 100 up, each character of the decimal string picks a red digit: 128 gives
            // x,1,2,8.
            char[] cs = String.valueOf(count).toCharArray();

            for (int i = 0; i < cs.length; i++) {
                char c = cs[i];
                int v = Integer.parseInt(String.valueOf(c));
                ((ImageView) countContainer.getChildAt(i + 1)).setImageResource(digitResIds[2][v]);
            }
        }
    }

    public void release() {

    }

    /**
     * One received gift event as shown in a banner or in the big-gift layout; count is the combo
     * number taken from the message, not a total computed here.
     */
    public class AnimItem implements IBean {

        public int uid;// 用户ID
        public String header;// 头像
        public String nickName;// 昵称
        public boolean isVip;// 是否是Vip
        public int giftId;// 礼物ID
        public String giftName;// 礼物名称
        public int count;// 礼物个数
        public int level;// 等级
        public long timeStamp;// 时间戳
        /**
         * Large image URL from the message, loaded into the banner's gift view.
         */
        public String giftUrl;
        /**
         * Supplies the avatar border; when null, bindRepeatView sets the border to -1.
         */
        public ExtInfo u_ext;

    }
}
