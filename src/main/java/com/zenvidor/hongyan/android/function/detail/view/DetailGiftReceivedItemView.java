/*
 * Builds, in code, a fixed 64dp-wide column that shows a received gift's image above its count.
 * The image is 64 by 50dp; the count sits 5dp below it in 9sp dark grey text on one line, cut off
 * with an ellipsis if too long. setData fills both from a gift; a null gift leaves them unchanged.
 */
package com.zenvidor.hongyan.android.function.detail.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.function.detail.bean.GiftBean;
import com.zenvidor.hongyan.android.utils.image.ImageLoader;
import com.zenvidor.hongyan.android.utils.DensityUtils;

public class DetailGiftReceivedItemView extends LinearLayout {

    private ImageView image;
    private TextView countText;
    private Context context;

    public DetailGiftReceivedItemView(Context context) {
        super(context);
        initView(context);
    }

    public DetailGiftReceivedItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DetailGiftReceivedItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView (Context context) {
        this.context = context;
        DensityUtils.init(getContext());
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // The column takes its parent's full height at a fixed 64dp width, so a row of these lines
        // up evenly.
        setLayoutParams(new LinearLayout.LayoutParams(DensityUtils.dp2px(64), LinearLayout.LayoutParams.MATCH_PARENT));
        image = new ImageView(this.context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dp2px(64), DensityUtils.dp2px(50));
        addView(image, params);
        countText = new TextView(this.context);
        countText.setGravity(Gravity.CENTER);
        params = new LinearLayout.LayoutParams(DensityUtils.dp2px(64), LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = DensityUtils.dp2px(5);
        countText.setTextColor(Color.parseColor("#4d4d4d"));
        countText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        countText.setSingleLine();
        countText.setEllipsize(TextUtils.TruncateAt.END);
        addView(countText, params);
    }

    public void setData(GiftBean gift) {
        if (gift != null) {
            // Uses the gift's img2 image, keyed by the gift id.
            ImageLoader.getInstance().displayImage(gift.getImg().getImg2(), image, gift.getId());
            countText.setText(gift.getCount() + "");
        }
    }
}
