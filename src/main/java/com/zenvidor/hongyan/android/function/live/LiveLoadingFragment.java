/*
 * Shows a live-room loading screen: a blurred background picture, a topic title and a loading
 * text, with the loading row optionally hidden. onViewCreated reads the arguments "url", "title"
 * and "hide_loading", then loads the picture if a url is known. setLoadingPic can be called before
 * or after the view exists; before, it only stores the url, which onViewCreated then uses unless
 * an argument replaces it.
 */
package com.zenvidor.hongyan.android.function.live;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.BaseFragment;
import com.zenvidor.hongyan.android.utils.BlurUtils;
import com.zenvidor.hongyan.android.utils.image.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

public class LiveLoadingFragment extends BaseFragment {
    private String picUrl;
    private String title;
    private ImageView picView;
    private TextView topicView;
    private TextView percentView;
    private boolean hideLoading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_live_loading, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null){
            // Without a url argument, a url set earlier by setLoadingPic stays.
            picUrl = bundle.getString("url", picUrl);
            title = bundle.getString("title");
            hideLoading = bundle.getBoolean("hide_loading");
        }
        picView = (ImageView) view.findViewById(R.id.pic);
        topicView = (TextView) view.findViewById(R.id.topic);
        percentView = (TextView) view.findViewById(R.id.loading_percent);
        // With no arguments the title stays null and the topic view is empty.
        topicView.setText(title);
        percentView.setText(R.string.live_loading);
        if (hideLoading){
            view.findViewById(R.id.loading_layout).setVisibility(View.GONE);
        }
        if (picUrl != null){
            setLoadingPic(picUrl);
        }
    }

    /**
     * Caches in memory and on disk, shows nothing while loading, for an empty url or on failure,
     * and blurs each bitmap with radius 20 before it is displayed.
     */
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
                    // Blurs only while the fragment is attached to an activity; when detached, the
                    // processor returns null.
                    return getActivity() != null ? BlurUtils.blur(getActivity(), bitmap, 20):null;
                }
            })
            .displayer(new SimpleBitmapDisplayer()).build();


    /**
     * The url is stored even without a view so onViewCreated can load it once the view is created.
     */
    public void setLoadingPic(String pic){
        picUrl = pic;
        if (picView != null){
            ImageLoader.getInstance().displayImage(picUrl, picView, displayOptions);
        }
    }
}
