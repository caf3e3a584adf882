/*
 * Shows a pull-to-refresh, paged list of nearby profiles whose layout depends on the account's sex
 * value: a single-column list with dividers when it is 1, otherwise a three-column staggered grid.
 * onCreateView builds or reuses one cached root view, then creates a NearGirlPresenter whose
 * callbacks feed each result into the adapter and switch the loading bar, the list and the
 * adapter's paging state. A spacer header over the list is sized to the title bar plus the offline
 * tip and message banner when they show. Network and banner changes resize it at once while the
 * fragment is visible, or defer the resize to onVisible while it is hidden. Scrolling slides the
 * title, tip and banner up together, and a say-hello button greets the profiles currently on
 * screen.
 */
package com.zenvidor.hongyan.android.function.recommend.girl;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.BaseFragment;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.live.view.TimerFinishListener;
import com.zenvidor.hongyan.android.function.recommend.girl.adapter.BaseGirlAdapter;
import com.zenvidor.hongyan.android.function.recommend.girl.adapter.GridGirlAdapter;
import com.zenvidor.hongyan.android.function.recommend.girl.adapter.LinearGirlAdapter;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.TabGirlBean;
import com.zenvidor.hongyan.android.function.recommend.girl.request.NearGirlPresenter;
import com.zenvidor.hongyan.android.utils.NetworkUtils;
import com.zenvidor.hongyan.android.utils.ResUtils;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;
import com.zenvidor.hongyan.android.utils.network.RequestError;
import com.zenvidor.hongyan.android.view.CustomPtrFrameLayout;
import com.zenvidor.hongyan.android.view.CustomViewPager;
import com.zenvidor.hongyan.android.view.LoadMoreRecyclerView;
import com.zenvidor.hongyan.android.view.RecyclerViewHeader;
import com.zenvidor.hongyan.android.view.listener.UpDownScrollListener;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class NearGirlFragment extends BaseFragment implements View.OnClickListener {
    private LoadMoreRecyclerView listView;
    private CustomPtrFrameLayout refreshLayout;
    /**
     * Either a LinearGirlAdapter or a GridGirlAdapter, chosen in onCreateView; onDetach releases
     * it and sets it to null, which is why the callbacks check it first.
     */
    private BaseGirlAdapter adapter;

    private NearGirlPresenter presenter;

    private ProgressBar loadingBar;

    private RecyclerViewHeader header;
    private LinearLayout networkTipView;
    private View titleView;
    private View bannerView;

    /**
     * Pixel sizes read from dimension resources in onCreateView; updateHeaderLayout and the scroll
     * listener depend on them, so neither should run before onCreateView.
     */
    private int titleBarHeight;
    private int notNetworkTipHeight;
    private int msgBroadcastHeight;

    /**
     * Set when a header relayout is requested while the fragment is hidden. It is applied and
     * cleared in onVisible. visible starts true, so the first relayouts run at once.
     */
    private boolean pendingLayout = false;
    private boolean visible = true;
    /**
     * -1 means no successful load yet, which keeps the staleness check in onVisible from
     * firing before the first result.
     */
    private long lastRefreshTime = -1;


    private TabGirlBean girlData;
    /**
     * Kept across onCreateView calls so the inflated hierarchy and its adapter survive view
     * recreation; cleared in onDetach.
     */
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String getTitle() {
        return ResUtils.getString(R.string.tab_near_girl);
    }

    public void setTitleView(View titleView) {
        this.titleView = titleView;
    }

    public void setBannerView(View bannerView) {
        this.bannerView = bannerView;
        // Relayout happens only when the banner shows now, since its height then joins the header
        // offsets. The call reads networkTipView and header, so onCreateView must have run first.
        if (bannerView.getVisibility() == View.VISIBLE) {
            updateHeaderLayout();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When the greeting timer held by GreetHelper finishes, the adapter is refreshed; the null
        // check covers a timer that fires after onDetach.
        GreetHelper.getInstance(getActivity()).setTimerFinishListener(new TimerFinishListener() {
            @Override
            public void onTimerFinish() {
                if (adapter != null) {
                    adapter.refresh();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and adapter setup happen only the first time. Later calls reuse the cached
        // root and adapter, but still re-read dimensions, relayout the header and start a new load
        // below.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_neargirl, null);
            refreshLayout = (CustomPtrFrameLayout) rootView.findViewById(R.id.swipeRefreshLayout);
            refreshLayout.setEnabledRefresh(true);
            initRefreshHandler();

            listView = (LoadMoreRecyclerView) rootView.findViewById(R.id.recylerView);
            RecyclerView.LayoutManager layoutManager;
            // The account sex value picks both the layout manager and the adapter. Only the linear
            // branch adds the divider, and only a LinearLayoutManager lets collectVisibleUids find
            // visible items.
            boolean isMan = AccountManager.getInstance().getSex() == 1;
            if (isMan) {
                layoutManager = new LinearLayoutManager(getActivity());
                adapter = new LinearGirlAdapter(getActivity());
                listView.addItemDecoration(new ItemDivider());
            } else {
                layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
                adapter = new GridGirlAdapter();
            }
            listView.setLayoutManager(layoutManager);
            listView.setAdapter((RecyclerView.Adapter) adapter);
            // While the adapter asks that touches not be intercepted, pull-to-refresh is disabled
            // and the list tells its parents not to intercept, so a gesture inside an item is not
            // taken over by the refresh layout or the pager.
            adapter.setInterceptListener(new CustomViewPager.InterceptListener() {
                @Override
                public void onInterceptChanged(boolean disallowIntercept) {
                    refreshLayout.setEnabled(!disallowIntercept);
                    listView.requestDisallowInterceptTouchEvent(disallowIntercept);
                }
            });
            listView.setOnLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
                @Override
                public void onLoadMore() {
                    loadMore();
                }
            });

            loadingBar = (ProgressBar) rootView.findViewById(R.id.loading);
            networkTipView = (LinearLayout) rootView.findViewById(R.id.network_tip);
        }
        rootView.findViewById(R.id.say_hello_layout).setOnClickListener(this);
        // A view can have only one parent, so the cached root must be detached from the container
        // it was last added to before it is returned again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        titleBarHeight = getResources().getDimensionPixelSize(R.dimen.title_bar_height);
        notNetworkTipHeight = getResources().getDimensionPixelSize(R.dimen.not_network_tip_height);
        msgBroadcastHeight = getResources().getDimensionPixelSize(R.dimen.msg_broadcast_height);

        header = (RecyclerViewHeader) rootView.findViewById(R.id.header);
        updateHeaderLayout();

        listView.initLoadMore();
        listView.setOnUpDownScrollListener(new UpDownScrollListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldt) {
                float translationY = 0;
                if (titleView != null) {
                    // The shift is the title's current y, which already includes any earlier
                    // translation, minus t, clamped between -titleBarHeight and 0. With
                    // titleBarHeight 48 and y 0: t 20 gives -20, t 100 gives -48, and t -30 gives
                    // 0, so the bar never moves below its resting place.
                    translationY = Math.min(Math.max(titleView.getY() - t, -titleBarHeight), 0.0F);
                    titleView.setTranslationY(translationY);
                }
                if (networkTipView != null) {
                    // The tip and banner reuse the title's shift, so when titleView is null they
                    // are set back to 0.
                    networkTipView.setTranslationY(translationY);
                }
                if (bannerView != null) {
                    bannerView.setTranslationY(translationY);
                }
            }

            @Override
            public void onScrollEnd() {

            }
        });

        loadData();

        return rootView;
    }

    private void initRefreshHandler() {
        refreshLayout.setPtrHandler(new in.srain.cube.views.ptr.PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return in.srain.cube.views.ptr.PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // presenter stays null until loadData runs at the end of onCreateView.
                if (presenter != null) {
                    presenter.refresh();
                }
            }
        });
    }

    private void setRefreshing(boolean isRefreshing) {
        // The custom status is set at once, while the library's refreshComplete is posted 300 ms
        // later.
        refreshLayout.setRefreshStatu(isRefreshing);
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.refreshComplete();
            }
        }, 300);
    }

    private void loadData() {
        // A new presenter is created on every onCreateView, replacing the one made for any earlier
        // view.
        presenter = new NearGirlPresenter(new BaseJsonRequest.PositionedCallback<TabGirlBean>() {
            @Override
            public void onSuccess(TabGirlBean data, int position) {
                // Recorded before the adapter check, so a result that arrives after onDetach still
                // updates the time used by the staleness check in onVisible.
                lastRefreshTime = System.currentTimeMillis();
                if (adapter == null) {
                    return;
                }
                // True only while the first-load progress bar is still showing. Later results find
                // it hidden and, for position 0, end the pull-to-refresh through setRefreshing.
                boolean hadLoaded = loadingBar.getVisibility() == View.VISIBLE;
                loadingBar.setVisibility(View.INVISIBLE);
                refreshLayout.setVisibility(View.VISIBLE);
                // The adapter state becomes 3 when the result holds 1000 or more items or the
                // presenter reports no more pages, and 0 otherwise.
                if (data.getItemCount() >= 1000 || !presenter.hasMore()) {
                    adapter.setState(3);
                } else {
                    adapter.setState(0);
                }
                // Kept so that refreshAdapterData can feed it again and collectVisibleUids can
                // check it.
                girlData = data;
                adapter.setData(data);
                if (!hadLoaded) {
                    if (position == 0) {
                        setRefreshing(true);
                    }
                }
                // An empty result hides the list entirely, and the header is told how many
                // children the adapter has.
                listView.setVisibility(data.getItemCount() == 0 ? View.GONE : View.VISIBLE);
                header.setNumberOfChildren(adapter.getChildCount());
            }

            @Override
            public void onError(RequestError error, int position) {
                if (adapter == null) {
                    return;
                }
                boolean hadLoaded = loadingBar.getVisibility() == View.VISIBLE;
                loadingBar.setVisibility(View.INVISIBLE);
                // Only an error for position 1 sets adapter state 2; a position 0 error after the
                // first load just ends the refresh animation.
                if (position == 1) {
                    adapter.setState(2);
                }
                if (!hadLoaded) {
                    if (position == 0) {
                        setRefreshing(false);
                    }
                }
            }
        });
        presenter.refresh();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the adapter and drops the cached root so the next onCreateView inflates afresh;
        // presenter callbacks that arrive later return early on the null adapter.
        adapter.release();
        adapter = null;
        rootView = null;
    }

    private void loadMore() {
        // Does nothing when the presenter reports no more pages; otherwise state 1 is set before
        // the request starts.
        if (presenter.hasMore()) {
            adapter.setState(1);
            presenter.loadMore();
        }
    }


    @Override
    public void onReload() {
        super.onReload();
        // Skipped while a request is in flight, which also keeps the staleness check in onVisible
        // from stacking reloads.
        if (presenter.isLoading()) {
            return;
        }
        // Returns the bars to their rest position and scrolls to the top before the refresh
        // animation and the new request start; the tip is reset only when titleView is set.
        if (titleView != null) {
            titleView.setTranslationY(0);
            networkTipView.setTranslationY(0);
        }
        if (bannerView != null) {
            bannerView.setTranslationY(0);
        }
        listView.scrollToPosition(0);
        refreshLayout.autoRefresh();

        presenter.refresh();
    }

    /**
     * 当展示广播条时更新Header内容
     */
    public void updateTopMargin() {
        // Only the header relayout is deferred while hidden; the tip margin below is updated at
        // once.
        if (visible) {
            updateHeaderLayout();
        } else {
            pendingLayout = true;
        }
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) networkTipView.getLayoutParams();
        // The offline tip sits below the title bar, and also below the banner when it shows: with
        // a title of 48 and a banner of 30, its top margin is 78.
        if (bannerView == null || bannerView.getVisibility() != View.VISIBLE) {
            layoutParams.topMargin = titleBarHeight;
        } else {
            layoutParams.topMargin = titleBarHeight + msgBroadcastHeight;
        }
        networkTipView.setLayoutParams(layoutParams);
    }

    private void updateHeaderLayout() {
        // Each extra counts only when its view is VISIBLE. For example, a title of 48, a showing
        // tip of 32 and a hidden banner give a total of 80.
        int notNetworkTipExtra = networkTipView.getVisibility() == View.VISIBLE ? notNetworkTipHeight : 0;
        int msgBroadcastExtra = bannerView == null || bannerView.getVisibility() != View.VISIBLE ? 0 : msgBroadcastHeight;
        ViewGroup.MarginLayoutParams params = null;
        {
            ViewGroup.LayoutParams oldParams = refreshLayout.getCustomPtrHeader().getLayoutParams();
            params = new ViewGroup.MarginLayoutParams(oldParams);
            // The pull-to-refresh header is pushed down by the same total and given an equal
            // negative bottom margin, such as top 80 and bottom -80, so its two margins cancel out
            // in height.
            params.bottomMargin = -titleBarHeight - notNetworkTipExtra - msgBroadcastExtra;
            params.topMargin = titleBarHeight + notNetworkTipExtra + msgBroadcastExtra;
            refreshLayout.getCustomPtrHeader().setLayoutParams(params);
        }
        {
            ViewGroup.LayoutParams oldParams = header.getLayoutParams();
            // The list's header spacer gets the same height, so the first item starts below the
            // title, tip and banner; attachTo then ties it to listView again.
            oldParams.height = titleBarHeight + notNetworkTipExtra + msgBroadcastExtra;
            header.setLayoutParams(oldParams);
            header.attachTo(listView, true);
        }
    }

    @Override
    public void onNetworkStateChanged(boolean connected) {
        // Only the tip's visibility changes here; its height reaches the header through
        // updateHeaderLayout.
        networkTipView.setVisibility(connected ? View.GONE : View.VISIBLE);
        if (visible) {
            updateHeaderLayout();
        } else {
            pendingLayout = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Items are marked visible on resume only when this fragment is the one shown, while
        // onStop marks them hidden in every case.
        if (visible) {
            adapter.setVisible(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        adapter.setVisible(false);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        visible = true;
        if (adapter != null) {
            adapter.setVisible(true);
        }
        // The deferred relayout is posted to the view's queue, so getView() must be non-null here.
        if (pendingLayout) {
            pendingLayout = false;
            getView().post(new Runnable() {
                @Override
                public void run() {
                    updateHeaderLayout();
                }
            });
        }
        // 检测数据是否过期，是的话就刷新
        if (lastRefreshTime != -1 && System.currentTimeMillis() - lastRefreshTime >= 1000 * 60 * 2) {
            // Reloads once at least two minutes (120000 ms) have passed since the last successful
            // load.
            onReload();
        }
    }

    @Override
    public void onHidden() {
        super.onHidden();
        visible = false;
        if (adapter != null) {
            adapter.setVisible(false);
        }
    }

    public void refreshAdapterData() {
        // Applies the last loaded data again; girlData is still null if nothing has loaded.
        if (adapter != null) {
            adapter.setData(girlData);
        }
    }

    /**
     * Draws a one-pixel line in R.color.divider_color under every child; only the linear layout
     * uses it.
     */
    private class ItemDivider extends RecyclerView.ItemDecoration {
        private Drawable dividerDrawable;

        public ItemDivider() {
            dividerDrawable = new ColorDrawable(getResources().getColor(R.color.divider_color));
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Reserves one pixel below each item for the line drawn in onDraw.
            outRect.set(0, 0, 0, 1);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int dividerLeft = parent.getPaddingLeft();
            int dividerRight = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The line starts just below the child's bottom margin and spans the list width
                // between its paddings.
                int dividerTop = child.getBottom() + params.bottomMargin;
                int dividerBottom = dividerTop + 1;

                dividerDrawable.setBounds(dividerLeft, dividerTop, dividerRight, dividerBottom);
                dividerDrawable.draw(c);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.say_hello_layout) {
            // When offline, a failure toast shows and nothing is sent. Otherwise the success toast
            // shows before the greetings go out, and the adapter is refreshed whether or not any
            // uid was found.
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                ToastUtils.show(R.string.sayhello_failed);
                return;
            }
            ToastUtils.show(R.string.sayhello_success);
            List<String> allList = collectVisibleUids();
            if (allList != null && allList.size() > 0) {
                GreetHelper.getInstance(getActivity()).sendGreet(allList.toArray(new String[]{}));
            }
            if (adapter != null) {
                adapter.refresh();
            }
        }
    }

    private List<String> collectVisibleUids() {
        List<String> list = null;
        if (listView != null && listView.getLayoutManager() != null
                && listView.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) listView.getLayoutManager();
            if (girlData != null && girlData.getBeautyUids() != null && adapter != null &&
                    adapter.getItemCount() != 0 && listView.getChildCount() != 0) {
                try {
                    // 收集可见范围内主播条目的uid
                    int firstPosition = Math.max(0, layoutManager.findFirstVisibleItemPosition());
                    int lastPosition = layoutManager.findLastVisibleItemPosition();
					list = new ArrayList<>();
					for (int i = firstPosition; i <= lastPosition && i < adapter.getItemCount(); i++) {
						// Only items of the girl view type give a uid; other rows are skipped.
						if (adapter.getItemViewType(i) == GridGirlAdapter.TYPE_GIRL) {
							list.add(adapter.getItem(i).getUidStr());
						}
					}
                } catch (Exception e) {
                    // Any failure while reading items yields null, which onClick treats like an
                    // empty list.
                    list = null;
                }
            } else {
                list = null;
            }
        } else {
            list = null;
        }

        return list;
    }
}
