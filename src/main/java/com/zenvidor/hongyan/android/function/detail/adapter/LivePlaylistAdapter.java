/*
 * Feeds a RecyclerView grid of live-replay thumbnails whose list is replaced wholesale through
 * updateList. Each cell is sized to a quarter of the screen width and loads a 150x150 cover
 * thumbnail. The first cell can carry a "new replay" badge, driven by a per-live flag in
 * SharedPrefs. Tapping a cell clears that flag for the first item and, for logged-in accounts
 * without svip, shows a watch-limit VIP dialog.
 */
package com.zenvidor.hongyan.android.function.detail.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.common.DebouncedClickListener;
import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.common.paging.ListUpdater;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.buy.VipDialogHelper;
import com.zenvidor.hongyan.android.function.live.bean.LiveBean;
import com.zenvidor.hongyan.android.preference.SharedPrefs;
import com.zenvidor.hongyan.android.utils.DensityUtils;
import com.zenvidor.hongyan.android.utils.ImageLoader;

import java.util.List;

/**
 * 播放列表适配器
 */
public class LivePlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ListUpdater<LiveBean>{

    private List<LiveBean> liveList;
    private Context context;

    private int itemHeight,itemWidth;

    public LivePlaylistAdapter(Context context){
        this.context = context;
        // Cells are square: a quarter of the screen width less 7 px, e.g. 1080 / 4 - 7 = 263 px.
        // DensityUtils.screenWidth must already be set when the adapter is built.
        itemHeight = DensityUtils.screenWidth / 4 - 7;
        itemWidth = DensityUtils.screenWidth / 4 - 7;
    }

    @Override
    public void updateList(List<LiveBean> list) {

        this.liveList = list;
        notifyDataSetChanged();    //刷新
    }

    @Override
    public int getItemCount() {
        return liveList != null ? liveList.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(context).inflate(R.layout.girldetail_playlist_item,parent,false);
        PlaylistViewHolder playlistViewHolder = new PlaylistViewHolder(itemView);

        // The cast requires the RecyclerView to use a GridLayoutManager, whose params the inflater
        // attaches because the parent is passed with attachToRoot false.
        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) playlistViewHolder.itemView.getLayoutParams();
        params.width = itemWidth;
        params.height = itemHeight;
        playlistViewHolder.itemView.setLayoutParams(params);

        return playlistViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        LiveBean live = liveList.get(position);
        PlaylistViewHolder playlistViewHolder = (PlaylistViewHolder) holder;

        // The view's tag holds the image key it last loaded, so a recycled cell showing the same
        // cover skips reloading; a null tag or a different key triggers a new load.
        if (!live.getImg().equals(playlistViewHolder.coverImage.getTag())){
            playlistViewHolder.coverImage.setTag(live.getImg());
            ImageLoader.loadImage(ServerUrls.buildThumbnailUrl(live.getImg(), 150, 150), playlistViewHolder.coverImage);
        }

        // Only the first item can show the badge, and only while SharedPrefs still marks its live
        // id as new.
        if (position == 0 && SharedPrefs.getInstance(sfApplication.getContext()).isReplayNew(liveList.get(0).getLive_id())){
            playlistViewHolder.replayBadge.setVisibility(View.VISIBLE);
        }else{
            playlistViewHolder.replayBadge.setVisibility(View.GONE);
        }

        // The position is stored as the item view's tag for the shared click listener to read
        // back.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(itemClickListener);
    }

    private DebouncedClickListener itemClickListener = new DebouncedClickListener() {
        @Override
        public void onClickDebounced(View view) {
            int position = (int) view.getTag();
            LiveBean live = liveList.get(position);
            // Tapping the first item while it is marked new hides the badge in place and clears
            // the flag, so later binds keep it hidden.
            if (position == 0 && SharedPrefs.getInstance(sfApplication.getContext()).isReplayNew(liveList.get(0).getLive_id())){
                view.findViewById(R.id.live_replay_new).setVisibility(View.GONE);
                SharedPrefs.getInstance(sfApplication.getContext()).setReplayNew(liveList.get(0).getLive_id(),false);
            }

            // 观看受限时弹出提示
            if (AccountManager.getInstance().isLoggedIn() && !AccountManager.getInstance().isSvip()){
                // The context must be an Activity for this cast. The dialog is shown only for
                // logged-in non-svip accounts.
                VipDialogHelper.showNeedVipDialog((Activity) context, R.string.watch_live_limit, 31);
            }

        }
    };

    /**
     * Holds the cover image, replay badge and item layout, found once per inflated cell.
     */
    private static class PlaylistViewHolder extends RecyclerView.ViewHolder {
        ImageView coverImage,replayBadge;
        RelativeLayout itemLayout;

        public PlaylistViewHolder(View itemView) {
            super(itemView);
            coverImage = (ImageView) itemView.findViewById(R.id.iv_item_replay);
            replayBadge = (ImageView) itemView.findViewById(R.id.live_replay_new);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.rl_item);
        }
    }
}
