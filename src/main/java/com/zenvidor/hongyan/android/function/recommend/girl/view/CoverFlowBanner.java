package com.zenvidor.hongyan.android.function.recommend.girl.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenvidor.hongyan.android.function.recommend.girl.bean.AdvertBean;
import com.zenvidor.hongyan.android.utils.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner of advert images, one page each, as wide as it is laid out and high by the image ratio
 * (width over height). With autoplay on it turns to the next page every few seconds while shown.
 */
public class CoverFlowBanner extends ViewPager {

    private static final long PAGE_TIME = 3000;

    private final List<AdvertBean.Advert> adverts = new ArrayList<>();
    private float ratio = 1;
    private boolean autoPlay;
    private String origin;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            if (adverts.size() > 1) {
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
                ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoader.getInstance().displayBanner(adverts.get(position).getSrc(), image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        });
    }

    /**
     * Where the banner is shown (for the adverts' statistics).
     */
    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setData(List<AdvertBean.Advert> adverts, boolean autoPlay, float ratio) {
        this.adverts.clear();
        this.adverts.addAll(adverts);
        this.ratio = ratio;
        getAdapter().notifyDataSetChanged();
        requestLayout();
        setAutoPlay(autoPlay);
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        schedule();
    }

    private void schedule() {
        removeCallbacks(nextPage);
        if (autoPlay) {
            postDelayed(nextPage, PAGE_TIME);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) (width / ratio), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(nextPage);
        super.onDetachedFromWindow();
    }
}
