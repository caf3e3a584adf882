/*
 * Builds a vertical, horizontally centered tile in code: an image that takes the leftover height
 * sits over a small count label, and setGift fills both.
 */
package com.zenvidor.hongyan.android.function.mine.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.utils.image.ImageLoader;

/**
 * One gift the user has sent: its image over how many of it.
 */
public class GiftSendItemView extends LinearLayout {

    private final ImageView image;
    private final TextView numText;

    public GiftSendItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Height 0 with weight 1 lets the image fill whatever height the label leaves.
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        numText = new TextView(context);
        numText.setTextSize(10);
        addView(numText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setGift(String url, int num) {
        ImageLoader.getInstance().displayImage(url, image);
        // Shown as x followed by the count, so 3 gives x3.
        numText.setText("x" + num);
    }
}
