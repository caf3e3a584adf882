/*
 * Shows a fixed list of recommended beauties, one card per item, with no click handling; setData
 * swaps in a new list and redraws every card.
 */
package com.zenvidor.hongyan.android.function.recommend.girl.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.NewUserRecommendGirlBean;
import com.zenvidor.hongyan.android.utils.image.ImageLoader;

import java.util.List;

/**
 * The recommended beauties as cards: photo and nickname.
 */
public class GirlCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * Must not be null, since getItemCount calls size() on it. The adapter keeps the caller's list
     * itself, not a copy.
     */
    private List<NewUserRecommendGirlBean> girls;

    public GirlCardAdapter(Context context, List<NewUserRecommendGirlBean> girls) {
        this.context = context;
        this.girls = girls;
    }

    public void setData(List<NewUserRecommendGirlBean> girls) {
        this.girls = girls;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return girls.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An empty anonymous subclass is needed because RecyclerView.ViewHolder is abstract. The
        // card's views are looked up by id on each bind instead of being held.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.girl_card_item, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        NewUserRecommendGirlBean girl = girls.get(position);
        ImageLoader.getInstance().displayImage(girl.getHeader(), (ImageView) view.findViewById(R.id.iv_header));
        ((TextView) view.findViewById(R.id.tv_nickname)).setText(girl.getNickname());
    }
}
