/*
 * Builds the header banner of a detail screen: a pager of image or video items with a numeric page
 * indicator over its bottom edge, in one of two display modes. In typeOne each page shows one item
 * loaded through the image loader, and without svip only the first two pages can be reached;
 * swiping to the third opens an unlock dialog that leads to the purchase screen. In typeTwo each
 * page is a ThumbnailView grid of up to itemsPerPage items. initViews builds everything from
 * headVideoUrls, displayMode, itemCount, detailId and currentPage, so those must be set before it
 * runs. A purchase event received while the view is attached rebuilds the banner.
 */
package com.zenvidor.hongyan.android.function.detail.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.component.CustomBasePagerAdapter;
import com.zenvidor.hongyan.android.component.LoopViewPager;
import com.zenvidor.hongyan.android.component.NumericPageIndicator;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.buy.PurchaseActivity;
import com.zenvidor.hongyan.android.function.buy.BuyPlaceholder;
import com.zenvidor.hongyan.android.function.detail.GirlDetailActivity;
import com.zenvidor.hongyan.android.function.detail.data.GirlDetailCache;
import com.zenvidor.hongyan.android.function.detail.bean.GirlDetailBean;
import com.zenvidor.hongyan.android.function.detail.bean.HeadVideoUrlBean;
import com.zenvidor.hongyan.android.function.detail.fullscreen.FullscreenActivity;
import com.zenvidor.hongyan.android.log.AppLog;
import com.zenvidor.hongyan.android.utils.DensityUtils;
import com.zenvidor.hongyan.android.utils.LevelUtils;
import com.zenvidor.hongyan.android.utils.BitmapUtils;
import com.zenvidor.hongyan.android.utils.image.ImageLoaderManager;
import com.zenvidor.hongyan.android.view.CommonSlideOffRelativeLayout;
import com.zenvidor.hongyan.android.view.HackyViewPager;

import java.util.ArrayList;
import java.util.List;

public class DetailBannerItemView extends CommonSlideOffRelativeLayout {
    private DetailBannerAdapter adapter;
    private List<HeadVideoUrlBean> headVideoUrls;
    private ViewPager pager;
    private LayoutParams indicatorParams;
    private NumericPageIndicator pageIndicator;
    private int itemHeight;
    /**
     * Last page accepted in typeOne; a blocked swipe snaps the pager back here, and a rebuild
     * reopens on it.
     */
    private int currentPage = 0;
    private int displayMode;
    private int itemWidth;
    private int itemCount;

    private String logTag = "DetailBannerItemView";

    /**
     * Read once when the view is created; 1 lifts the two-page limit in paging and in image
     * display.
     */
    private int svipLevel = AccountManager.getInstance().getUserInfo().getSvip();

    public DetailBannerAdapter getAdapter() {
        return adapter;
    }

    /**
     * 每页显示几个item
     */
    private int itemsPerPage = 12;

    /**
     * 0：所有item显示在同一页；否则此页之前的每页显示itemsPerPage个item
     */
    private int pageThreshold;

    private String detailId;
    private Context context;

    /**
     * Last positive size of this view, 0 until the first layout; scaleBitmap leaves bitmaps
     * uncropped while either is 0.
     */
    private int imageWidth;
    private int imageHeight;

    public DetailBannerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        DensityUtils.init(getContext());
        this.context = context;
    }

    public DetailBannerItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        DensityUtils.init(getContext());
        this.context = context;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero-size pass, such as when hidden, keeps the earlier size so cropping still has a
        // target.
        if (w > 0 && h > 0) {
            this.imageWidth = w;
            this.imageHeight = h;
        }
    }

    private void initViews() {
        removeAllViews();
        // A fresh id is needed so the indicator can be aligned to the pager's bottom edge.
        int viewId = LevelUtils.generateViewId();

        if (displayMode == GirlDetailActivity.typeTwo) {
            // Four columns across the screen, less two 6dp edges and three 2dp gaps; at 1080px
            // wide and 3x density, (1080 - 36 - 18) / 4 = 256px per cell.
            itemWidth = (DensityUtils.screenWidth - DensityUtils.dp2px(6) * 2 - DensityUtils.dp2px(2) * 3) / 4;
            if (itemCount > 2) {
                // Three rows of cells with two gaps, plus 30dp and 44dp; the example above gives
                // 90 + 132 + 768 + 12 = 1002px.
                itemHeight = DensityUtils.dp2px(30) + DensityUtils.dp2px(44) + itemWidth * 3 + DensityUtils.dp2px(2) * 2;
            } else {
                // With two or fewer items the height fits exactly itemCount rows and the gaps
                // between them.
                itemHeight = DensityUtils.dp2px(30) + DensityUtils.dp2px(44) + itemWidth * itemCount + (itemCount - 1) * DensityUtils.dp2px(2);
            }
        } else {
            // typeOne pages are square, screen width by screen width, plus the same 30dp and 44dp.
            itemHeight = DensityUtils.screenWidth + DensityUtils.dp2px(30) + DensityUtils.dp2px(44);
        }
        LayoutParams rl = new
                LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
        setLayoutParams(rl);
        // The pager class follows the account's current svip, read here rather than from
        // svipLevel: 0 gets a HackyViewPager, anything else a LoopViewPager.
        if (AccountManager.getInstance().getUserInfo().getSvip()==0) {
            pager = new HackyViewPager(getContext());
        } else {
            pager = new LoopViewPager(getContext());
        }
        RelativeLayout.LayoutParams pagerRL = new
                RelativeLayout.LayoutParams(DensityUtils.screenWidth, LayoutParams.FILL_PARENT);
        pagerRL.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        pager.setLayoutParams(pagerRL);
        pager.setId(viewId);
        addView(pager);

        indicatorParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        indicatorParams.addRule(ALIGN_BOTTOM, viewId);
        indicatorParams.addRule(CENTER_HORIZONTAL, RelativeLayout.TRUE);
        pageIndicator = new NumericPageIndicator(getContext());
        int indicatorPadding = DensityUtils.dp2px(5);
        pageIndicator.setPadding(indicatorPadding, indicatorPadding,
                indicatorPadding, indicatorPadding);
        pageIndicator.setShowChangePageButtons(false);
        pageIndicator.setShowStartEndButtons(false);
        pageIndicator.setTextSize(DensityUtils.dp2px(15));
        pageIndicator.setTextColor(Color.WHITE);
        pageIndicator.setTextShadow(DensityUtils.dp2px(3), DensityUtils.dp2px(0.5f),
                DensityUtils.dp2px(1), 0x7F000000, true);
        addView(pageIndicator, indicatorParams);

        // The adapter gets its own copy of the list, so later changes to headVideoUrls do not
        // reach it until a rebuild.
        adapter = new DetailBannerAdapter(getContext(), new ArrayList<HeadVideoUrlBean>(headVideoUrls));
        pager.setAdapter(adapter);
        // Restores the last accepted page after a rebuild instead of starting over at the first.
        pager.setCurrentItem(currentPage);

        setOnSingleTapListener(new OnSingleTapListener() {

            @Override
            public void onSingleTap() {
                if (displayMode != GirlDetailActivity.typeTwo) {
                    // The item count passed to fullscreen comes from GirlDetailCache, not from
                    // this adapter; if the cache has no detail or no item list, the tap does
                    // nothing.
                    GirlDetailBean girlDetailBean = GirlDetailCache.getInstance().getGirlDetailBean();
                    if (null != girlDetailBean && null != girlDetailBean.getmHeadVideoUrlBeans()) {
                        int count = girlDetailBean.getmHeadVideoUrlBeans().size();
                        FullscreenActivity.start(context, detailId, pager.getCurrentItem(), count);
                    }
                }
            }
        });

        // The page listener is handed to the indicator, not set on the pager directly.
        pageIndicator.setOnPageChangeListener(pageChangeListener);
        pageIndicator.setViewPager(pager);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            if (displayMode == GirlDetailActivity.typeOne) {
                // Without svip only positions 0 and 1 are accepted; setCurrentItem back to
                // currentPage, which is at most 1, selects an allowed page again, so the snap-back
                // does not loop.
                if (svipLevel == 1 || position <= 1) {
                    currentPage = position;
                } else {
                    // Only a swipe that lands exactly on the third page shows the dialog; any
                    // later position snaps back silently.
                    if (position == 2) {//如果正好滑到第三张,弹出提示框
                        pager.setCurrentItem(currentPage);
                        showUnlockDialog();
                    } else {
                        pager.setCurrentItem(currentPage);
                    }
                }
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    private void showUnlockDialog() {
        Context context = this.context;
        final UnlockPicDialog dialog = new UnlockPicDialog(context);
        // The message counts the locked items, everything after the first two; 7 items give 5.
        String s = context.getString(R.string.str_unlook_pic,headVideoUrls.size()-2);
        dialog.setMessage(s);
        dialog.setCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PurchaseActivity.start(context, 0, 30);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * position records the latest binding so an image load still running for an earlier binding
     * can detect that the holder was reused.
     */
    public class BannerItemHolder extends RecyclerView.ViewHolder {
        ImageView icoImage;
        ImageView videoFlag;
        ImageView defaultImage;
        ProgressBar loadingBar;
        int position;

        public BannerItemHolder(View v) {
            super(v);
            icoImage = (ImageView) v.findViewById(R.id.iv_detail_banner_item_ico);
            videoFlag = (ImageView) v.findViewById(R.id.iv_detail_banner_item_is_video);
            loadingBar = (ProgressBar) v.findViewById(R.id.loading);
            defaultImage = (ImageView) v.findViewById(R.id.iv_detail_banner_item_default);
        }
    }

    /**
     * ViewPage适配器
     */
    public class DetailBannerAdapter extends CustomBasePagerAdapter {
        private List<HeadVideoUrlBean> items;

        public DetailBannerAdapter (Context context, List<HeadVideoUrlBean> items) {
            this.items = items;
            // Announces the initial item list to the pager.
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup container) {
            if (displayMode == GirlDetailActivity.typeOne) {
                // Start time for the timing logs written at each loading stage.
                final long startTime = System.currentTimeMillis();
                final BannerItemHolder holder;
                // A recycled view is reused only when its tag is this holder type; otherwise a new
                // layout is inflated and tagged.
                if (convertView != null && convertView.getTag() instanceof BannerItemHolder) {
                    holder = (BannerItemHolder) convertView.getTag();
                } else {
                    convertView = LayoutInflater.from(context).inflate(R.layout.detail_banner_item_view, null);
                    holder = new BannerItemHolder(convertView);
                    convertView.setTag(holder);
                }
                holder.position = position;

                final HeadVideoUrlBean item = items.get(position);
                final int type = item.getmType();
                // Type 1 items are videos: they show the video flag, and they never show the
                // default image or the loading bar.
                if (type == 1) {
                    holder.videoFlag.setVisibility(View.VISIBLE);
                } else {
                    holder.videoFlag.setVisibility(View.INVISIBLE);
                }

                // Without a URL nothing is loaded: non-video items show the default image and
                // videos show neither.
                if (TextUtils.isEmpty(item.getmUrl())) {
                    if (type == 1) {
                        holder.defaultImage.setVisibility(View.INVISIBLE);
                    } else {
                        holder.defaultImage.setVisibility(View.VISIBLE);
                    }
                    holder.icoImage.setVisibility(View.INVISIBLE);
                } else {
                    AppLog.logTime(logTag, "getView position=" + position + ",url=" + item.getmUrl(), startTime);
                    ImageLoaderManager.getInstance().loadImage(item.getmUrl(), new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            AppLog.logTime(logTag, "onLoadingStarted", startTime);
                            // The loading bar appears only for non-video items; the image views
                            // are hidden until the load ends.
                            if(type != 1) {
                                holder.loadingBar.setVisibility(View.VISIBLE);
                            }
                            holder.defaultImage.setVisibility(View.INVISIBLE);
                            holder.icoImage.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            holder.loadingBar.setVisibility(View.INVISIBLE);
                            if (type == 1) {
                                holder.defaultImage.setVisibility(View.INVISIBLE);
                            } else {
                                holder.defaultImage.setVisibility(View.VISIBLE);
                            }
                            holder.icoImage.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap b) {
                            // A holder bound to another position since then keeps its own image.
                            if (holder.position != position) {
                                return;
                            }
                            // Non-video images are cropped to the view's aspect ratio before
                            // display.
                            if(type != 1) {
                                b = scaleBitmap(b);
                            }
                            holder.loadingBar.setVisibility(View.INVISIBLE);
                            // Without svip, pages from index 2 on still download but show the
                            // default image, or nothing for videos, in place of the bitmap.
                            if (svipLevel == 1 || position <= 1) {
                                holder.defaultImage.setVisibility(View.INVISIBLE);
                                holder.icoImage.setVisibility(View.VISIBLE);
                                holder.icoImage.setImageBitmap(b);
                            } else {
                                //svip不足时显示默认图片
                                if (type == 1) {
                                    holder.defaultImage.setVisibility(View.INVISIBLE);
                                } else {
                                    holder.defaultImage.setVisibility(View.VISIBLE);
                                }
                                holder.icoImage.setVisibility(View.INVISIBLE);
                            }

                            AppLog.logTime(logTag, "onLoadingComplete", startTime);
                        }

                    });
                }
            } else if (displayMode == GirlDetailActivity.typeTwo) {
                ThumbnailView thumbnail;
                // The recycled view is itself the ThumbnailView, tagged with itself, so a view
                // inflated for typeOne is never reused here.
                if (convertView != null && convertView.getTag() instanceof ThumbnailView) {
                    thumbnail = (ThumbnailView) convertView.getTag();
                } else {
                    thumbnail = new ThumbnailView(context);
                    convertView = thumbnail;
                    thumbnail.setTag(convertView);
                }
                List<HeadVideoUrlBean> list = new ArrayList<HeadVideoUrlBean>();
                // With pageThreshold 0 one page holds every item; otherwise pages before it take
                // itemsPerPage items each and the rest take the remainder. For 30 items and a
                // threshold of 2: page 0 gets 0–11, page 1 gets 12–23, page 2 gets 30 % 12 = 6
                // items, 24–29.
                if (pageThreshold == 0) {
                    for (int i = 0; i < items.size(); i++) {
                        list.add(items.get(i));
                    }
                } else {
                    if (position < pageThreshold) {
                        for (int i = 0; i < itemsPerPage; i++) {
                            list.add(items.get(position * itemsPerPage + i));
                        }
                    } else {
                        for (int i = 0; i < items.size() % itemsPerPage; i++) {
                            list.add(items.get(position * itemsPerPage + i));
                        }
                    }
                }

                thumbnail.setData(list, position, detailId, svipLevel, GirlDetailActivity.nickname);
            }
            return convertView;
        }

        @Override
        public int getCount() {
            // A null list gives an empty pager.
            if (items == null) {
                return 0;
            }
            if (displayMode == GirlDetailActivity.typeOne) {
                return items.size();
            } else {
                // In typeTwo up to itemsPerPage items fit on one page; 30 items give 30 / 12 + 1 =
                // 3 pages.
                if (items.size() <= itemsPerPage) {
                    return 1;
                } else {
                    return items.size() / itemsPerPage + 1;
                }
            }
        }
    }

    /**
     * 对图片进行缩放，适配
     */
    private Bitmap scaleBitmap(Bitmap origin) {
        if (origin == null) {
            return null;
        }
        if (imageWidth <= 0 || imageHeight <= 0) {
            return origin;
        }
        int oriWidth = origin.getWidth();
        int oriHeight = origin.getHeight();
        // Crops only when the bitmap is taller than the view's aspect ratio allows, keeping full
        // width. For a 1080x1080 view and a 720x1280 bitmap, 1280 * 1080 > 1080 * 720, so height =
        // round(1080 * 720 / 1080) = 720 and a 720x720 area at offset 0, 0 is kept; wider bitmaps
        // come back unchanged.
        if (oriHeight * imageWidth > imageHeight * oriWidth) {
            int height = Math.round(imageHeight * oriWidth * 1.0f / imageWidth);
            return BitmapUtils.cropBitmap(origin, oriWidth, height, 0, 0);
        }
        return origin;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration pairs with unregistering on detach, so purchase events are received only
        // while the banner is on screen.
        sfApplication.registerEventBus(this);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        sfApplication.unregisterEventBus(this);
    }

    /**
     * A purchase unlocks every item, and rebuilding re-applies the pager class and the gating for
     * the new level. A banner never built has nothing to rebuild.
     */
    public void onEventMainThread(BuyPlaceholder event) {
        svipLevel = 1;
        if (pager != null) {
            initViews();
        }
    }

}
