package com.zenvidor.hongyan.android.function.detail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.common.DebouncedClickListener;
import com.zenvidor.hongyan.android.function.buy.PurchaseActivity;
import com.zenvidor.hongyan.android.function.detail.cache.GirlDetailCache;
import com.zenvidor.hongyan.android.function.detail.bean.GirlDetailBean;
import com.zenvidor.hongyan.android.function.detail.bean.HeadVideoUrlBean;
import com.zenvidor.hongyan.android.function.detail.fullscreen.FullscreenActivity;
import com.zenvidor.hongyan.android.utils.DensityUtils;
import com.zenvidor.hongyan.android.utils.image.ImageLoader;

import java.util.List;

public class ThumbnailView extends LinearLayout {
    private Context context;

    private GridView gridView;
    private int thumbSize;
    private LinearLayout.LayoutParams gridParams = null;
    private AbsListView.LayoutParams itemParams = null;

    private String girlId;
    /**
     * Only the value 1 unlocks every thumbnail; any other value limits normal handling to absolute
     * indexes 0 and 1.
     */
    private int unlockState = 0;
    /**
     * Turns page-relative positions into absolute ones, so it must match the number of items the
     * caller puts on each page.
     */
    private int pageSize = 12;
    private String sourceId;
    private ThumbnailAdapter adapter;

    public ThumbnailView(Context context) {
        super(context);
        init(context);
    }

    public ThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ThumbnailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Must run before screenWidth and dpToPx are read below.
        DensityUtils.init(getContext());
        setClickable(true);

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);

        // margin
        int margin = DensityUtils.dpToPx(6);
        setPadding(margin, 0, margin, 0);

        // calculate item's width
        thumbSize = (DensityUtils.screenWidth - margin * 2 - DensityUtils.dpToPx(2) * 3) / 4;

        // layout height: screen width minus one item row
        setLayoutParams(new LinearLayout.LayoutParams(DensityUtils.screenWidth,
                DensityUtils.screenWidth - (thumbSize + 2)));

        // -1 is MATCH_PARENT in both directions; the 46dp top margin leaves room above the grid.
        gridParams = new LinearLayout.LayoutParams(-1, -1);
        gridParams.topMargin = DensityUtils.dpToPx(46);

        itemParams = new AbsListView.LayoutParams(thumbSize, thumbSize);

        // set grid
        gridView = new GridView(this.context);
        gridView.setNumColumns(4);
        // These spacings are raw pixel values, not converted from dp.
        gridView.setHorizontalSpacing(2);
        gridView.setVerticalSpacing(2);

        addView(gridView, gridParams);
    }

    /**
     * The stored id, unlock state and source are read later by getView and by the click listener,
     * so they are set before the adapter is created or refreshed.
     */
    public void setData(List<HeadVideoUrlBean> items, int pageIndex, String girlId, int unlockState, String sourceId) {
        this.girlId = girlId;
        this.unlockState = unlockState;
        this.sourceId = sourceId;

        if (adapter == null) {
            adapter = new ThumbnailAdapter(items, pageIndex);
            gridView.setAdapter(adapter);
        } else {
            adapter.update(items, pageIndex);
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * The debounced listener reads the absolute index from the cell's ViewHolder tag, which
     * getView sets on every bind.
     */
    private OnClickListener itemClickListener = new DebouncedClickListener() {
        @Override
        public void onClickDebounced(View view) {
            int position = ((ThumbnailAdapter.ViewHolder) view.getTag()).position;

            GirlDetailBean girlDetailBean = GirlDetailCache.getInstance().getBean();

            // A locked cell past absolute index 1 opens the unlock dialog only when the cached
            // bean and its list exist; otherwise the fullscreen path is tried.
            if (position > 1 && unlockState != 1 && girlDetailBean != null
                    && girlDetailBean.getmHeadVideoUrlBeans() != null) {
                showUnlockDialog();
            } else {
                if (girlDetailBean != null && girlDetailBean.getmHeadVideoUrlBeans() != null) {
                    int length = girlDetailBean.getmHeadVideoUrlBeans().size();
                    // Passes the absolute index and the total count from the cache, not from the
                    // current page, and does nothing when the cache has no list.
                    FullscreenActivity.start(context, girlId,
                            position, length);
                }
            }
        }
    };

    public class ThumbnailAdapter extends BaseAdapter {
        /**
         * Holds the caller's list reference, so update followed by notifyDataSetChanged is what
         * refreshes the grid.
         */
        private List<HeadVideoUrlBean> items;

        private int pageIndex;

        public ThumbnailAdapter(List<HeadVideoUrlBean> items, int pageIndex) {
            this.items = items;
            this.pageIndex = pageIndex;
        }

        public void update(List<HeadVideoUrlBean> items, int pageIndex) {
            this.items = items;
            this.pageIndex = pageIndex;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.layout_thumbnail_item, null);
                // Inflated with no parent, so the square thumbSize layout params are set
                // explicitly on each new cell.
                convertView.setLayoutParams(itemParams);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            HeadVideoUrlBean item = items.get(position);
            // Same lock rule as clicks, applied to the absolute index: on page 1, position 0
            // becomes 12, which is above 1, so it uses the display call with 8 unless unlockState
            // is 1.
            if (pageSize * pageIndex + position > 1 && unlockState != 1) {
                ImageLoader.getInstance().display(item.getmList(), holder.thumbImage,
                        8);
            } else {
                ImageLoader.getInstance().loadImage(item.getmList(), holder.thumbImage);
            }
            // Type 1 shows the video badge; INVISIBLE keeps its space in the layout.
            if (item.getmType() == 1) {
                holder.videoIcon.setVisibility(View.VISIBLE);
            } else {
                holder.videoIcon.setVisibility(View.INVISIBLE);
            }
            
            // Example: pageIndex 2 and position 3 store 27, the index used by the click listener.
            holder.position = pageSize * pageIndex + position;
            
            // The same listener instance is attached on every bind, including to recycled views.
            convertView.setOnClickListener(itemClickListener);
            
            return convertView;
        }

        public class ViewHolder {
            ImageView thumbImage;
            ImageView videoIcon;

            int position;

            public ViewHolder(View view) {
                thumbImage = (ImageView) view.findViewById(R.id.tiv_thumbnail_item_ico);
                videoIcon = (ImageView) view
                        .findViewById(R.id.iv_thumbnail_item_is_video);
            }
        }
    }
    
    private void showUnlockDialog() {
    	final GirlDetailBean girlDetailBean = GirlDetailCache.getInstance().getBean();
    	
    	final UnlockPicDialog dialog = new UnlockPicDialog(context);
        // The count in the message is the total number of items minus the two that are always
        // open.
        dialog.setMessage(context
                .getString(R.string.str_unlook_pic, girlDetailBean.getmHeadVideoUrlBeans().size() - 2));
        dialog.setNegativeListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The positive button opens PurchaseActivity and dismisses the dialog.
            	PurchaseActivity.start(context, 0 , 30);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
