/*
 * Acts as the list updater for paged live lists, replacing its data wholesale on each update, and
 * binds each live into item_live: cover through ImageLoader, topic, host nickname, a live or
 * replay label from isLive, and a viewer count. reorder returns a new list and leaves the
 * adapter's data as it is.
 */
package com.zenvidor.hongyan.android.function.live.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.common.BaseRecyclerAdapter;
import com.zenvidor.hongyan.android.common.paging.ListUpdater;
import com.zenvidor.hongyan.android.function.live.activity.LivePlayActivity;
import com.zenvidor.hongyan.android.function.live.bean.LiveBean;
import com.zenvidor.hongyan.android.utils.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The live list's rows: cover, topic, host and how many watch, live or replay. A tap opens the
 * room.
 */
public class LiveAdapter extends BaseRecyclerAdapter<LiveBean> implements ListUpdater<LiveBean> {

    public LiveAdapter(Context context, List<LiveBean> lives) {
        super(context, lives);
    }

    @Override
    public void updateList(List<LiveBean> list) {
        // Replaces rather than appends, so the list passed must hold every row to show.
        setData(list);
    }

    /**
     * The same lives, those live now first, each group in its order.
     */
    public List<LiveBean> reorder(List<LiveBean> lives) {
        // Two passes keep the order within each group. Example: [replay A, live B, replay C, live
        // D] becomes [B, D, A, C].
        List<LiveBean> ordered = new ArrayList<>();
        for (LiveBean live : lives) {
            if (live.isLive()) {
                ordered.add(live);
            }
        }
        for (LiveBean live : lives) {
            if (!live.isLive()) {
                ordered.add(live);
            }
        }
        // A new list; the input is left unchanged.
        return ordered;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_live, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Final so the listener below opens the live bound now; a fresh listener on each bind
        // keeps a recycled row from opening a former live.
        final LiveBean live = getItem(position);
        View view = holder.itemView;
        ImageLoader.getInstance().displayImage(live.getImg(), (ImageView) view.findViewById(R.id.live_cover));
        ((TextView) view.findViewById(R.id.live_topic)).setText(live.getTopic());
        ((TextView) view.findViewById(R.id.live_nickname)).setText(live.getNickname());
        ((TextView) view.findViewById(R.id.live_state)).setText(live.isLive() ? R.string.title_living : R.string.title_splend_replay);
        ((TextView) view.findViewById(R.id.watch_count)).setText(context.getString(R.string.people_watch_count, live.getPerson_num()));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LivePlayActivity.startWithBean(context, live);
            }
        });
    }
}
