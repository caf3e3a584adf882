/*
 * Draws a round countdown button: a filled circle, a white ring, and a number above a hint line,
 * both centred. The ring shrinks clockwise from the top over a three-second animation.
 * startCountdown drives the ring angles and currentCount from one ValueAnimator. setCurrentCount
 * tells the TimerFinishListener when the count first reaches zero. onSizeChanged must run before
 * draw, because it builds the ring rectangle that draw uses, and detaching the view cancels the
 * animator.
 */
package com.zenvidor.hongyan.android.function.live.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.nineoldandroids.animation.ValueAnimator;
import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.utils.DensityUtils;
import com.zenvidor.hongyan.android.utils.TextMeasureUtils;

public class RepeatSendButton extends View {

    /**
     * Ring bounds, built in onSizeChanged and null until the view first gets a size.
     */
    private RectF arcRect;
    private int arcInset;
    /**
     * Angles are in degrees on the Android canvas, where 0 is three o'clock and angles grow
     * clockwise, so -90 starts at twelve o'clock and a 360 sweep is a full ring.
     */
    private int arcStartAngle;
    private int arcSweepAngle;
    private int textGap;

    private Paint backgroundPaint;
    private Paint arcPaint;
    private TextPaint hintPaint;
    private TextPaint countPaint;

    private String hintText;
    private String countText;

    /**
     * Ticks from 10 down to 0 during a countdown. It is never drawn; it only decides when the
     * finish callback fires.
     */
    private int currentCount = 10;

    private ValueAnimator countdownAnimator;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            currentCount--;
            setCurrentCount(currentCount);
            if (currentCount == 0) {
                cancelCountdown();
                if (timerFinishListener != null) {
                    timerFinishListener.onTimerFinish();
                }
            }
        }
    };
    private TimerFinishListener timerFinishListener;

    /**
     * Every constructor starts with an empty number and a full ring from twelve o'clock.
     */
    public RepeatSendButton(Context context) {
        super(context);

        countText = "";
        arcStartAngle = -90;
        arcSweepAngle = 360;

        initPaints();
    }

    public RepeatSendButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        countText = "";
        arcStartAngle = -90;
        arcSweepAngle = 360;

        initPaints();
    }

    public RepeatSendButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        countText = "";
        arcStartAngle = -90;
        arcSweepAngle = 360;

        initPaints();
    }

    public void setOnTimerFinishListener(TimerFinishListener listener) {
        timerFinishListener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Stops the animator so it no longer updates a view that has left the window.
        cancelCountdown();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Half the stroke width is added because a stroke is centred on its path. For example, a 6
        // px stroke with a 12 px arcInset puts the path 15 px in, so the ring's outer edge sits 12
        // px from the border.
        int inset = ((int) arcPaint.getStrokeWidth()) / 2;
        arcRect = new RectF(
                arcInset + inset,
                arcInset + inset,
                w - arcInset - inset,
                h - arcInset - inset);
    }

    private void initPaints() {
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(getResources().getColor(R.color.title_bar_background));

        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setAntiAlias(true);
        arcPaint.setColor(Color.WHITE);
        arcPaint.setStrokeWidth(DensityUtils.dpToPx(2.0F));
        arcPaint.setStyle(Paint.Style.STROKE);

        countPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        countPaint.setAntiAlias(true);
        countPaint.setTextSize(DensityUtils.dpToPx(16.0F));
        countPaint.setColor(Color.WHITE);

        hintPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        hintPaint.setAntiAlias(true);
        hintPaint.setTextSize(DensityUtils.dpToPx(12.0F));
        hintPaint.setColor(Color.WHITE);

        arcInset = DensityUtils.dpToPx(4.0F);
        textGap = DensityUtils.dpToPx(5.0F);

        hintText = getResources().getString(R.string.send_repeat);
    }

    /**
     * Only swaps the hint text; a running countdown keeps going.
     */
    public void showLimitReached() {
        hintText = getResources().getString(R.string.send_limit);
        invalidate();
    }

    /**
     * The number shown is count, set once here; only the ring and currentCount move. Resetting
     * currentCount to 10 first means the next drop to 0 counts as a change, so the listener can
     * fire again on a restart.
     */
    public void startCountdown(int count) {
        setCurrentCount(10);
        // Cancels any earlier run so only one animator updates the view.
        cancelCountdown();
        hintText = getResources().getString(R.string.send_repeat);
        countText = Integer.toString(count);

        countdownAnimator = ValueAnimator.ofFloat(0f, 1f);
        countdownAnimator.setDuration(3000L);
        countdownAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();

                // Example at value 0.25: extent 90, start 0 (three o'clock), sweep 270, and count
                // round(7.5) = 8. The count reaches 0 only near the end, once 10 × (1 − value)
                // drops below 0.5, since round(0.5) is 1.
                int extent = (int) (360 * value);
                arcStartAngle = extent - 90;
                arcSweepAngle = 360 - extent;
                setCurrentCount(Math.round(10 * (1 - value)));

                invalidate();
            }
        });
        countdownAnimator.setTarget(RepeatSendButton.this);
        countdownAnimator.start();
    }

    /**
     * Does nothing when no countdown has been started.
     */
    public void cancelCountdown() {
        if (countdownAnimator != null) {
            countdownAnimator.cancel();
        }
    }

    private void setCurrentCount(int count) {
        int oldCount = currentCount;
        currentCount = count;

        // Fires only on the change to 0, not on each later call with 0.
        if (count == 0 && oldCount != 0 && timerFinishListener != null) {
            timerFinishListener.onTimerFinish();
        }

        invalidate();
    }


    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        int width = getWidth();
        int height = getHeight();
        // Skips drawing before layout gives the view a size, when arcRect may still be null.
        if (width <= 0 || height <= 0) {
            return;
        }

        // Draw background
        canvas.drawCircle(width / 2, height / 2, width / 2, backgroundPaint);

        // Draw remaining-time arc
        canvas.drawArc(arcRect, arcStartAngle, arcSweepAngle, false, arcPaint);


        int hintHeight = (int) TextMeasureUtils.getTextHeight(hintPaint);
        int hintWidth = (int) TextMeasureUtils.getTextWidth(hintPaint, hintText);
        int countHeight = (int) TextMeasureUtils.getTextHeight(countPaint);
        int countWidth = (int) TextMeasureUtils.getTextWidth(countPaint, countText);
        // Count and hint form one block, centred vertically with textGap between them.
        int totalHeight = countHeight + hintHeight + textGap;

        // drawText takes a baseline, so each y adds that text's own height. For example, height
        // 100, count height 20, hint height 15 and gap 5 give a total of 40, a count baseline of
        // 50 and a hint baseline of 70.
        int countTop = (height - totalHeight) / 2 + countHeight;
        int countLeft = (width - countWidth) / 2;
        canvas.drawText(countText, countLeft, countTop, countPaint);

        int hintTop = countTop + textGap + hintHeight;
        int hintLeft = (width - hintWidth) / 2;
        canvas.drawText(hintText, hintLeft, hintTop, hintPaint);
    }
}
