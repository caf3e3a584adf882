/*
 * A dialog with no title whose only content is a 160dp square ImageView. setMedal loads the lit or
 * dark image through ImageLoader, and a tap on the image or outside the dialog closes it.
 */
package com.zenvidor.hongyan.android.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.zenvidor.hongyan.android.common.bean.Medal;
import com.zenvidor.hongyan.android.utils.DensityUtils;
import com.zenvidor.hongyan.android.utils.image.ImageLoader;

/**
 * A medal shown large: lit when the user owns it, dark when not. A tap closes it.
 */
public class MedalDialog extends Dialog {

    private final ImageView image;

    public MedalDialog(Context context) {
        super(context);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        image = new ImageView(context);
        setContentView(image, new ViewGroup.LayoutParams(DensityUtils.dp2px(160), DensityUtils.dp2px(160)));
        setCanceledOnTouchOutside(true);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setMedal(Medal medal) {
        // have == 1 picks the lit image, and any other value, such as 0, picks the dark one.
        ImageLoader.getInstance().displayImage(medal.getHave() == 1 ? medal.getLight() : medal.getDark(), image);
    }
}
