/*
 * Holds its own copy of the beauties plus one trailing state row. setData and refresh redraw only
 * while the list is visible; while it is hidden they set changed, and setVisible(true) then
 * replays the refresh. setState redraws just the state row. Binding reads the greeted state from
 * GreetHelper, so a refresh after a greeting shows the mark. LinearGirlAdapter reuses all of this
 * with another layout and extra fields.
 */
package com.zenvidor.hongyan.android.function.recommend.girl.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.detail.GirlDetailActivity;
import com.zenvidor.hongyan.android.function.recommend.girl.GreetHelper;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.GirlBean;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.TabGirlBean;
import com.zenvidor.hongyan.android.utils.image.ImageLoader;
import com.zenvidor.hongyan.android.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * The beauties in a three-column grid: avatar, nickname, distance and whether she was greeted.
 * A tap on a beauty opens her profile.
 */
public class GridGirlAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements BaseGirlAdapter {

    public static final int TYPE_GIRL = 2;
    public static final int TYPE_STATE = 3;

    /**
     * Indexed by state: 0 more, 1 loading, 2 failed, 3 end. A value outside 0 to 3 throws when the
     * state row binds.
     */
    private static final int[] STATE_TEXTS = {R.string.load_state_more, R.string.load_state_loading,
            R.string.load_state_failed, R.string.load_state_end};

    /**
     * Set by a subclass constructor or, failing that, taken from the first parent in
     * onCreateViewHolder. bindGirl and the click listener both need it.
     */
    protected Context context;
    private List<GirlBean> girls = new ArrayList<>();
    private int state;
    private boolean visible = true;
    private boolean changed;

    @Override
    public void setData(TabGirlBean data) {
        // The list is copied, so later pages added to the same TabGirlBean do not change what the
        // adapter shows until setData is called again.
        girls = data != null ? new ArrayList<>(data.getGirls()) : new ArrayList<GirlBean>();
        refresh();
    }

    @Override
    public int getChildCount() {
        return 3;
    }

    @Override
    public void release() {
        girls = new ArrayList<>();
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
        if (visible && changed) {
            refresh();
        }
    }

    @Override
    public void refresh() {
        // While hidden, refresh only marks changed; while visible, it clears the mark and redraws.
        // For example, a refresh while hidden sets changed to true; setVisible(true) then calls
        // refresh again, which redraws and sets changed back to false.
        changed = !visible;
        if (visible) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void setState(int state) {
        this.state = state;
        // The state row sits at index girls.size(), right after the last beauty.
        notifyItemChanged(girls.size());
    }

    @Override
    public void setInterceptListener(CustomViewPager.InterceptListener listener) {
        // No row of these lists holds a swiping pager, so none claims the touch.
    }

    @Override
    public int getItemCount() {
        // One more than the number of beauties, for the state row: 5 beauties give 6 items, with
        // positions 0 to 4 for the beauties and 5 for the state.
        return girls.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < girls.size() ? TYPE_GIRL : TYPE_STATE;
    }

    @Override
    public GirlBean getItem(int position) {
        return girls.get(position);
    }

    protected int getItemLayout() {
        return R.layout.near_girl_grid_item;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (context == null) {
            context = parent.getContext();
        }
        int layout = viewType == TYPE_GIRL ? getItemLayout() : R.layout.near_girl_state_item;
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        if (getItemViewType(position) == TYPE_STATE) {
            // The state row spans the whole width of the grid.
            if (view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).setFullSpan(true);
            }
            ((TextView) view).setText(STATE_TEXTS[state]);
            return;
        }
        final GirlBean girl = girls.get(position);
        bindGirl(view, girl);
        // The listener is set again on every bind, so a recycled holder opens the profile of the
        // beauty it now shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GirlDetailActivity.start(context, girl.getUidStr());
            }
        });
    }

    protected void bindGirl(View view, GirlBean girl) {
        ImageLoader.getInstance().displayImage(girl.getHeader(), (ImageView) view.findViewById(R.id.iv_header));
        ((TextView) view.findViewById(R.id.tv_nickname)).setText(girl.getNickname());
        ((TextView) view.findViewById(R.id.tv_distance)).setText(girl.getDistance());
        // Shown only for uids that GreetHelper recorded after a successful greeting in this
        // process.
        view.findViewById(R.id.tv_greeted).setVisibility(
                GreetHelper.getInstance(context).isGreeted(girl.getUidStr()) ? View.VISIBLE : View.GONE);
    }
}
