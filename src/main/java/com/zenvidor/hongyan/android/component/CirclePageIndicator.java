/*
 * Draws one grey dot per page of the bound ViewPager, centred in a row, with a pink dot over the
 * current page. It follows the pager's callbacks: onPageSelected always moves the filled dot,
 * while onPageScrolled moves it only when snap is off, sliding it between two dots by the fraction
 * scrolled.
 */
package com.zenvidor.hongyan.android.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a ViewPager, one a page, the current one filled. With snap the filled dot
 * moves when a page settles, otherwise it follows the scroll.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;
    private int currentPage;
    private float pageOffset;
    private boolean snap;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is 3 dp, so 6 px at density 2.
        radius = 3 * getResources().getDisplayMetrics().density;
        pagePaint.setColor(Color.parseColor("#CCCCCC"));
        fillPaint.setColor(Color.parseColor("#E8455E"));
    }

    public void setViewPager(ViewPager view) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = view;
        // The view must not be null. The old pager's listener is removed first, so only one pager
        // drives the dots.
        viewPager.addOnPageChangeListener(this);
        invalidate();
    }

    public void setSnap(boolean snap) {
        this.snap = snap;
        invalidate();
    }

    public void setCurrentItem(int item) {
        // This needs setViewPager to have been called first.
        viewPager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    private int getPageCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is one dot plus padding: radius 6 with no padding gives 13 px. The width
        // takes what the parent offers.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (radius * 2 + getPaddingTop() + getPaddingBottom() + 1), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        // With one page or none, nothing is drawn.
        if (count <= 1) {
            return;
        }
        float step = radius * 4;
        // Dots sit 4 radii apart, centre to centre, and the row is centred: radius 6, width 200
        // and 3 pages give a step of 24 and centres at 76, 100 and 124.
        float left = (getWidth() - step * (count - 1)) / 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, y, radius, pagePaint);
        }
        // Without snap, page 0 scrolled halfway puts the filled dot at 88, between the first two.
        float position = snap ? currentPage : currentPage + pageOffset;
        canvas.drawCircle(left + position * step, y, radius, fillPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (!snap) {
            // position is the page on the left of the scroll, and positionOffset is how far, from
            // 0 to 1, it has moved towards the next page.
            currentPage = position;
            pageOffset = positionOffset;
            invalidate();
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        pageOffset = 0;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
