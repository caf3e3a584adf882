/*
 * A caller fills and shows the layout with show, then plays it with startAnimation. busy is set by
 * show and cleared only when the animation set ends, so isBusy tells whether a gift holds the
 * layout.
 */
package com.zenvidor.hongyan.android.function.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.live.LiveAnimationController2;
import com.zenvidor.hongyan.android.utils.image.ImageLoader;

/**
 * Plays one big gift at a time over a live room: the gift's large image with who sent it fades in,
 * stays 2 s and fades out; then the finish listener is told.
 */
public class LiveBigGiftLayout extends FrameLayout {

    private BigGiftFinishListener finishListener;
    private boolean busy;

    public LiveBigGiftLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnFinishListener(BigGiftFinishListener listener) {
        finishListener = listener;
    }

    public boolean isBusy() {
        return busy;
    }

    public void show(LiveAnimationController2.AnimItem item) {
        // busy turns true before anything loads, so a gift arriving now finds the layout taken
        // even before startAnimation is called.
        busy = true;
        ImageLoader.getInstance().displayImage(item.giftUrl, (ImageView) findViewById(R.id.big_gift_image));
        ((TextView) findViewById(R.id.big_gift_text)).setText(getContext().getString(R.string.live_big_gift, item.nickName, item.giftName));
        // Alpha 0 keeps the now visible layout transparent until fadeIn raises it, so it never
        // appears at full opacity first.
        setAlpha(0);
        setVisibility(VISIBLE);
    }

    public void startAnimation() {
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
        fadeIn.setDuration(300);
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
        fadeOut.setDuration(300);
        // The delay counts from the end of fadeIn because the set plays the two in sequence, so
        // one run lasts 300 + 2000 + 300 = 2600 ms.
        fadeOut.setStartDelay(2000);
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(fadeIn, fadeOut);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // GONE and busy=false are set before the listener runs, so the listener may call
                // show on this layout again.
                setVisibility(GONE);
                busy = false;
                if (finishListener != null) {
                    finishListener.onFinish();
                }
            }
        });
        set.start();
    }
}
