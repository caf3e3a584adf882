/*
 * Reuses the grid adapter's data, state row and visibility rules. It changes only the layout, the
 * number of items per row, and what a beauty row shows.
 */
package com.zenvidor.hongyan.android.function.recommend.girl.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.GirlBean;
import com.zenvidor.hongyan.android.function.recommend.girl.view.GirlInfoTagLayout;

/**
 * The beauties one to a row: as in the grid, plus her tags (age, star, job) and signature.
 */
public class LinearGirlAdapter extends GridGirlAdapter {

    public LinearGirlAdapter(Context context) {
        // Set here, so onCreateViewHolder keeps this context instead of taking the parent's.
        this.context = context;
    }

    @Override
    public int getChildCount() {
        return 1;
    }

    @Override
    protected int getItemLayout() {
        return R.layout.near_girl_linear_item;
    }

    @Override
    protected void bindGirl(View view, GirlBean girl) {
        // The base class fills the avatar, nickname, distance and greeted mark first, so this
        // layout must hold those ids too.
        super.bindGirl(view, girl);
        ((GirlInfoTagLayout) view.findViewById(R.id.tag_layout)).setInfo(String.valueOf(girl.getAge()),
                girl.getStar(), girl.getJob());
        ((TextView) view.findViewById(R.id.tv_signature)).setText(girl.getSignature());
    }
}
