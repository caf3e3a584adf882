/*
 * Offers the live-room loading screen as a view that can be placed directly in a layout instead of
 * as a fragment. Each constructor inflates the same layout into this frame and binds the picture,
 * topic and percent views. Callers then drive it with setters for the blurred picture, the title
 * and the loading percent, and can show or hide the loading row at any time.
 */
package com.zenvidor.hongyan.android.function.live;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.utils.BlurUtils;
import com.zenvidor.hongyan.android.utils.image.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

public class LiveLoadingView extends FrameLayout {
    private String picUrl;
    private String title;
    private ImageView picView;
    private TextView topicView;
    private TextView percentView;

    private boolean hideLoading = false;
    private int percent;

    public LiveLoadingView(Context context) {
        super(context);
        initViews();
    }

    public LiveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LiveLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Runs from every constructor after field initializers, when title and picUrl are still null
     * and hideLoading is false, so the view starts with an empty topic, the plain loading text and
     * no picture until the setters are called.
     */
    private void initViews() {
        // Inflated with this frame as parent so the layout's root params apply, then added
        // explicitly.
        View container = LayoutInflater.from(getContext()).inflate(R.layout.fragment_live_loading, this, false);
        addView(container);

        picView = (ImageView) container.findViewById(R.id.pic);
        topicView = (TextView) container.findViewById(R.id.topic);
        percentView = (TextView) container.findViewById(R.id.loading_percent);
        topicView.setText(title);
        percentView.setText(R.string.live_loading);
        if (hideLoading){
            container.findViewById(R.id.loading_layout).setVisibility(View.GONE);
        }
        if (picUrl != null){
            setLoadingPic(picUrl);
        }
    }

    /**
     * Looks the row up in this view's tree each time, so it works whenever called after
     * construction.
     */
    public void hideLoadingLayout(){
        findViewById(R.id.loading_layout).setVisibility(View.GONE);
    }

    public void showLoadingLayout(){
        findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
    }

    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .resetViewBeforeLoading(true)
            .showImageOnLoading((Drawable) null)
            .showImageForEmptyUri((Drawable) null)
            .showImageOnFail((Drawable) null)
            .preProcessor(new BitmapProcessor(){
                @Override
                public Bitmap process(Bitmap bitmap) {
                    // Uses the view's own context, so blurring does not depend on an activity
                    // being attached; radius 20 as in the fragment version.
                    return BlurUtils.blur(getContext(), bitmap, 20);
                }
            })
            .displayer(new SimpleBitmapDisplayer()).build();

    /**
     * Each call starts a new load into picView; repeated calls with the same url can be served
     * from the memory or disk cache.
     */
    public void setLoadingPic(String pic){
        picUrl = pic;
        if (picView != null){
            ImageLoader.getInstance().displayImage(picUrl, picView, displayOptions);
        }
    }

    public void setTitle(String title){
        this.title = title;
        if (topicView != null){
            topicView.setText(title);
        }
    }

    /**
     * Replaces the initial loading text with the formatted percent string. Example: setPercent(45)
     * formats live_loading_percent with 45.
     */
    public void setPercent(int percent){
        this.percent = percent;
        if (percentView != null){
            percentView.setText(getContext().getString(R.string.live_loading_percent, this.percent));
        }
    }
}
