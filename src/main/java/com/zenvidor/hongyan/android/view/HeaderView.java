/*
 * A CircleImageView avatar whose border is recomputed by updateRing whenever the VIP flag, the
 * frame or the stroke width changes. setFrame and setBorderFrame are aliases of setBorder, and
 * images load through the shared ImageLoader.
 */
package com.zenvidor.hongyan.android.view;

import android.content.Context;
import android.util.AttributeSet;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.utils.DensityUtils;
import com.zenvidor.hongyan.android.utils.image.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * A round avatar. A VIP's avatar gets a gold ring; a frame earned as a star beauty (type 1) or as
 * a beauty's top fan (type 0) gets a ring of that type's colour, which wins over the VIP ring.
 */
public class HeaderView extends CircleImageView {

    private boolean vip;
    /**
     * -1 means no frame; only 0 and 1 give a ring colour.
     */
    private int frameType = -1;
    private int strokeWidth = DensityUtils.dp2px(2);

    public HeaderView(Context context) {
        super(context);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeaderUrl(String url) {
        ImageLoader.getInstance().displayImage(url, this);
    }

    public void setIsVip(boolean vip) {
        this.vip = vip;
        updateRing();
    }

    /**
     * @param type  0 a top fan's frame, 1 a star beauty's frame, -1 none
     * @param frame the frame earned; below 1 means none
     */
    public void setBorder(int type, int frame) {
        // For example setBorder(1, 3) keeps type 1, while setBorder(1, 0) clears it to -1 so that
        // only the VIP ring can show.
        frameType = frame > 0 ? type : -1;
        updateRing();
    }

    public void setFrame(int type, int frame) {
        setBorder(type, frame);
    }

    public void setBorderFrame(int type, int frame) {
        setBorder(type, frame);
    }

    public void setStrokeWidth(int width) {
        strokeWidth = width;
        updateRing();
    }

    private void updateRing() {
        // Order of priority is type 1, then type 0, then VIP, and 0 means no ring; any other type
        // value, such as 2, counts as none.
        int color = frameType == 1 ? R.color.header_frame_beauty : frameType == 0 ? R.color.header_frame_user
                : vip ? R.color.header_vip : 0;
        // A width of 0 hides the ring, and the colour then stays as it was.
        setBorderWidth(color == 0 ? 0 : strokeWidth);
        if (color != 0) {
            setBorderColor(getResources().getColor(color));
        }
    }
}
