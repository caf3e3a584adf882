/*
 * Rebuilds its children on each call. setInfo and setTags clear the row, then addTag creates one
 * styled TextView per non-empty text, placed left to right in argument order.
 */
package com.zenvidor.hongyan.android.function.recommend.girl.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;

/**
 * A row of small tags with a beauty's facts (age, height, job ...); empty facts get no tag.
 */
public class GirlInfoTagLayout extends LinearLayout {

    public GirlInfoTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setInfo(String age, String star, String job) {
        removeAllViews();
        // The age goes through the girl_age format string, so whether its tag shows depends on
        // that resource's text, not only on the age.
        addTag(getContext().getString(R.string.girl_age, age));
        addTag(star);
        addTag(job);
    }

    public void setTags(String age, String height, String job, String other) {
        removeAllViews();
        addTag(getContext().getString(R.string.girl_age, age));
        addTag(getContext().getString(R.string.girl_height, height));
        addTag(job);
        addTag(other);
    }

    private void addTag(String text) {
        // Null or zero-length text adds no tag, so the row can hold fewer views than there are
        // facts.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        TextView tag = new TextView(getContext());
        tag.setText(text);
        tag.setGravity(Gravity.CENTER);
        tag.setTextColor(getResources().getColor(R.color.girl_tag_text));
        tag.setBackgroundResource(R.drawable.girl_tag_background);
        int padding = getResources().getDimensionPixelSize(R.dimen.girl_tag_padding);
        tag.setPadding(padding, 0, padding, 0);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The same size serves as the side padding and as the gap to the next tag.
        params.rightMargin = padding;
        addView(tag, params);
    }
}
