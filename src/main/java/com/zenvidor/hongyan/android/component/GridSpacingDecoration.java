/*
 * Gives every cell the same offsets from one spacing, which is 10 dp until setSpacing changes it.
 */
package com.zenvidor.hongyan.android.component;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenvidor.hongyan.android.utils.DensityUtils;

/**
 * Even gaps between the cells of a grid: each cell gets half the spacing on every side.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public GridSpacingDecoration(Context context) {
        spacing = DensityUtils.dp2px(10.0f);
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int half = spacing / 2;
        // Two neighbours add up to the full spacing even when it is odd: 11 px gives 5 on one side
        // and 6 on the other, so 11 between cells, while the grid's outer edge gets only about
        // half.
        outRect.set(half, half, spacing - half, spacing - half);
    }
}
