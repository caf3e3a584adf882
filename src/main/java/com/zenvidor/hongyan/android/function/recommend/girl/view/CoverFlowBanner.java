/*
 * Holds its own copy of the adverts and builds one ImageView per page through an inline
 * PagerAdapter. setData swaps the adverts, rebuilds every page, lays the view out again for the
 * new ratio and sets autoplay. schedule is the one place that posts or cancels the page-turn
 * runnable, and nextPage calls it again after each turn, so the loop runs until autoplay is off or
 * the view is detached.
 */
package com.zenvidor.hongyan.android.function.recommend.girl.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenvidor.hongyan.android.function.buy.PurchaseActivity;
import com.zenvidor.hongyan.android.function.detail.GirlDetailActivity;
import com.zenvidor.hongyan.android.function.live.activity.LivePlayActivity;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.AdvertBean;
import com.zenvidor.hongyan.android.function.webview.WebviewActivity;
import com.zenvidor.hongyan.android.utils.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner of advert images, one page each, as wide as it is laid out and high by the image ratio
 * (width over height). With autoplay on it turns to the next page every few seconds while shown.
 * A tap on a page opens what its advert names.
 */
public class CoverFlowBanner extends ViewPager {

    /**
     * The delay in milliseconds, as View.postDelayed takes it.
     */
    private static final long PAGE_TIME = 3000;

    private final List<AdvertBean.Advert> adverts = new ArrayList<>();
    /**
     * Width over height. It starts at 1, giving a square banner until setData sets another ratio.
     */
    private float ratio = 1;
    private boolean autoPlay;
    private String origin;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            if (adverts.size() > 1) {
                // Wraps to the first page after the last: with 3 adverts, page 2 goes to (2+1)%3 =
                // 0. With one advert nothing turns, but the loop keeps running.
                setCurrentItem((getCurrentItem() + 1) % adverts.size());
            }
            schedule();
        }
    };

    public CoverFlowBanner(Context context) {
        super(context);
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return adverts.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page gets a fresh view, which destroyItem removes when the pager drops that
                // page.
                ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                final AdvertBean.Advert advert = adverts.get(position);
                ImageLoader.getInstance().displayBanner(advert.getSrc(), image);
                image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        open(v.getContext(), advert);
                    }
                });
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes the pager drop and rebuild every page on
                // notifyDataSetChanged, so new adverts never show an old image.
                return POSITION_NONE;
            }
        });
    }

    /**
     * Opens what the advert's action names, with the value getActionUrl() gives for it: the
     * profile, the live room, the web page, or the VIP or stamp tab of the purchase centre.
     */
    private static void open(Context context, AdvertBean.Advert advert) {
        switch (advert.getAction()) {
            case AdvertBean.ACTION_TYPE_SPACE:
                GirlDetailActivity.start(context, advert.getActionUrl());
                break;
            case AdvertBean.ACTION_TYPE_ACTIVITY:
            case AdvertBean.ACTION_TYPE_THIRD_PARTY:
                WebviewActivity.start(context, advert.getActionUrl());
                break;
            case AdvertBean.ACTION_TYPE_VIP_CLICK:
                PurchaseActivity.start(context, 0, 31);
                break;
            case AdvertBean.ACTION_TYPE_YOUPIAO_CLICK:
                PurchaseActivity.start(context, 1, 31);
                break;
            default:
                // Any other action, including an unknown one, is treated as a live room id.
                LivePlayActivity.startWithId(context, advert.getActionUrl());
        }
    }

    /**
     * Where the banner is shown (for the adverts' statistics).
     */
    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setData(List<AdvertBean.Advert> adverts, boolean autoPlay, float ratio) {
        this.adverts.clear();
        // The given list is copied, so later changes the caller makes to it do not reach the
        // banner.
        this.adverts.addAll(adverts);
        this.ratio = ratio;
        getAdapter().notifyDataSetChanged();
        // Needed because onMeasure derives the height from the ratio.
        requestLayout();
        setAutoPlay(autoPlay);
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        schedule();
    }

    private void schedule() {
        // Removing first keeps at most one turn pending, however often schedule runs.
        removeCallbacks(nextPage);
        if (autoPlay) {
            postDelayed(nextPage, PAGE_TIME);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The given height spec is ignored, and the height is set exactly to width / ratio. For
        // example, a width of 1080 and a ratio of 2 give 540.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) (width / ratio), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the turn loop once the view leaves the window; the loop starts again only through
        // setAutoPlay or setData.
        removeCallbacks(nextPage);
        super.onDetachedFromWindow();
    }
}
