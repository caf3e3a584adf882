package com.zenvidor.hongyan.android.function.message.view;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.zenvidor.hongyan.android.function.message.bean.UserYoupiaoInfo;
import com.zenvidor.hongyan.android.utils.image.ImageLoader;

/**
 * The beauty's self-introduction video in the chat header. No player is at hand, so it shows the
 * video's cover.
 */
public class ImVideoView extends ImageView {

    private UserYoupiaoInfo youpiaoInfo;

    public ImVideoView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setUserYoupiaoInfo(UserYoupiaoInfo youpiaoInfo) {
        this.youpiaoInfo = youpiaoInfo;
    }

    public void setVideo(String video, String img, Activity activity) {
        ImageLoader.getInstance().displayImage(img, this);
    }

    /** Stops the video; the cover stays. */
    public void stop() {
    }
}
