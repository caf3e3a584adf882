/*
 * Stacks a center-cropped photo under a translucent review label pinned to the bottom edge.
 * setPhoto loads the image and shows or hides the label by the photo's verify status.
 */
package com.zenvidor.hongyan.android.function.mine.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.utils.image.ImageLoader;

/**
 * A photo tile of an album; a photo still under review (status 0) is marked so.
 */
public class MyPicItemView extends FrameLayout {

    /**
     * A tile of the user's own album (the mine tab).
     */
    public static final int TYPE_MINE = 1;

    private final ImageView image;
    private final TextView reviewText;

    public MyPicItemView(Context context) {
        super(context);
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        reviewText = new TextView(context);
        reviewText.setText(R.string.str_photo_verifying);
        reviewText.setTextColor(Color.WHITE);
        // The translucent backing keeps the label readable over any photo.
        reviewText.setBackgroundColor(Color.parseColor("#99000000"));
        reviewText.setGravity(Gravity.CENTER);
        // The BOTTOM gravity in the FrameLayout params pins the label to the lower edge at its own
        // height.
        addView(reviewText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /**
     * Only status 0 shows the label; 1, 2 or any other value hides it, matching
     * Photo.verify_status.
     */
    public void setPhoto(int status, String url, int type) {
        ImageLoader.getInstance().displayImage(url, image);
        reviewText.setVisibility(status == 0 ? View.VISIBLE : View.GONE);
    }
}
