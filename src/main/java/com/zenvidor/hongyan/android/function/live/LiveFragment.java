/*
 * Shows a pull-to-refresh, load-more list of live broadcasts whose title bar slides away as the
 * list scrolls, with an empty view inflated on demand. LiveListPresenter loads pages through a
 * ListCallback that feeds the adapter, stores the result in liveList, timestamps it and toggles
 * the empty or error state. LivePresenter is handed a provider of the ids now on screen and
 * liveInfoCallback, which merges returned live status, duration and viewer counts into liveList
 * and reorders the adapter when a live flag flips. Hiding, stopping and destroying stop
 * LivePresenter; becoming visible, resuming after a stop and scroll end reactivate it, and
 * becoming visible refreshes once 60 s have passed since the last successful load.
 */
package com.zenvidor.hongyan.android.function.live;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.BaseFragment;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.common.LoadingFrame;
import com.zenvidor.hongyan.android.common.list.ListCallback;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.buy.VIPActivity;
import com.zenvidor.hongyan.android.function.common.VisibleIdsProvider;
import com.zenvidor.hongyan.android.function.live.adapter.LiveAdapter;
import com.zenvidor.hongyan.android.function.live.presenter.LivePresenter;
import com.zenvidor.hongyan.android.function.live.bean.LiveBean;
import com.zenvidor.hongyan.android.function.live.bean.ShowLiveListEvent;
import com.zenvidor.hongyan.android.function.live.request.GetLiveSomeInfoRequest;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.http.ApiCallbacks;
import com.zenvidor.hongyan.android.utils.network.RequestError;
import com.zenvidor.hongyan.android.view.CustomPtrFrameLayout;
import com.zenvidor.hongyan.android.view.CustomPtrHeader;
import com.zenvidor.hongyan.android.view.LoadMoreRecyclerView;
import com.zenvidor.hongyan.android.view.RecyclerViewHeader;
import com.zenvidor.hongyan.android.view.listener.UpDownScrollListener;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class LiveFragment extends BaseFragment {
    private CustomPtrFrameLayout ptrLayout;
    private LoadMoreRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private LiveAdapter adapter;
    private LiveListPresenter presenter;
    private LoadingFrame loadingFrame;
    /**
     * Last list delivered by the load callback; read by the visible-id provider and updated in
     * place by liveInfoCallback.
     */
    private List<LiveBean> liveList;
    private ViewStub emptyStub;
    /**
     * Null until the first empty result inflates emptyStub; after that it is only shown or hidden.
     */
    private View emptyView;
    private int actionBarHeight;
    private LivePresenter livePresenter;
    private boolean hasLoaded = false;
    /**
     * Set by onStop so that onResume reactivates LivePresenter only after a real stop, not on the
     * first resume.
     */
    private boolean needResume = false;
    /**
     * Time of the last successful load in milliseconds; 0 means no load has succeeded yet, which
     * onVisible treats as no refresh due.
     */
    private long lastRefreshTime = 0;

    @Override
    protected String getTitle() {
        return AccountManager.getInstance().isMainAccount() ? getString(R.string.tab_xiuse) : getString(R.string.tab_live);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_live, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // LivePresenter is built here, before any view exists, so the id provider below must cope
        // with a null recyclerView and an empty list.
        livePresenter = new LivePresenter(activity);
        livePresenter.setIdsProvider(new VisibleIdsProvider() {
            @Override
            public List<String> getVisibleIds() {
                // Stays null when there is no list, no laid-out child, or any exception, so
                // callers get null rather than an empty or partial list.
                List<String> ids = null;
                if (liveList != null && liveList.size() > 0 && recyclerView != null && recyclerView.getChildCount() != 0) {
                    try {
                        // The first visible position can be negative when nothing is laid out, so
                        // it is clamped to 0.
                        int start = Math.max(0, layoutManager.findFirstVisibleItemPosition());
                        int end = layoutManager.findLastVisibleItemPosition();
                        ids = new ArrayList<String>();
                        // Also stops at the end of liveList even if the layout reports a later
                        // last position. Example: first 2, last 5, list size 4 gives the ids of
                        // items 2 and 3.
                        while (start <= end && start < liveList.size()) {
                            ids.add(String.valueOf(liveList.get(start).getId()));
                            start++;
                        }
                    } catch (Exception e){
                        ids = null;
                    }
                }
                return ids;
            }
        });

        livePresenter.setCallback(liveInfoCallback);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Cleared before this fragment adds its own icon so icons from other tabs do not remain.
        titleBar.clear();

        actionBarHeight = getResources().getDimensionPixelSize(R.dimen.actionbar_height);

        if (AccountManager.getInstance().isMainAccount()) {
            titleBar.addIcon(R.drawable.ic_home_vip, R.id.ic_vip);
            View vipView = titleBar.findViewById(R.id.ic_vip);
            vipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        VIPActivity.start(LiveFragment.this.getActivity());
                    }
                }
            });
        }

        emptyStub = (ViewStub) view.findViewById(R.id.view_stub_empty);
        loadingFrame = (LoadingFrame) view.findViewById(R.id.loading_frame);
        loadingFrame.setOnRetryListener(new LoadingFrame.OnRetryListener() {
            @Override
            public void onRetry() {
                if (presenter != null){
                    presenter.load();
                }
            }
        });
        ptrLayout = (CustomPtrFrameLayout) view.findViewById(R.id.swipeRefreshLayout);
        ptrLayout.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pulling is allowed only when recyclerView itself cannot scroll further up, so a
                // pull mid-list scrolls instead of refreshing.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frameLayout) {
                presenter.load();
            }
        });

        recyclerView = (LoadMoreRecyclerView) view.findViewById(R.id.recylerView);

        ptrLayout.getCustomPtrHeader().setOnPositionChangeListener(new CustomPtrHeader.OnPositionChangeListener() {
            @Override
            public void onPositionChanged(int position) {
                // The empty view follows the header's drag offset so it moves with the pull
                // instead of being covered by the header.
                if (emptyView != null && emptyView.getVisibility() == View.VISIBLE){
                    emptyView.setTranslationY(position);
                }
            }
        });

        // 修改header进入界面的下移距离为 actionBarHeight
        ViewGroup.LayoutParams oldLayoutParams = ptrLayout.getCustomPtrHeader().getLayoutParams();
        // Copies the existing header params and sets a top margin of actionBarHeight with a
        // matching negative bottom margin, pushing the header below the title bar that overlaps
        // the list.
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(oldLayoutParams);
        layoutParams.bottomMargin = -actionBarHeight;
        layoutParams.topMargin = actionBarHeight;
        ptrLayout.getCustomPtrHeader().setLayoutParams(layoutParams);

        recyclerView.setOnLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (presenter != null) {
                    presenter.loadMore();
                }
            }
        });
        // Starts with no data; the ListCallback below fills it on each load.
        adapter = new LiveAdapter(getActivity(), null);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // 添加悬浮
        RecyclerViewHeader header = (RecyclerViewHeader) view.findViewById(R.id.header);
        header.attachTo(recyclerView, true);
        // super.onSuccess and super.onFailure run first so the base ListCallback handles the
        // adapter before the local state below is updated.
        presenter = new LiveListPresenter(getActivity(), new ListCallback<LiveBean>(adapter, null) {
            @Override
            public void onSuccess(List list, int nextPage) {
                super.onSuccess(list, nextPage);
                liveList = list;
                lastRefreshTime = System.currentTimeMillis();
                loadingFrame.showContent();
                // The refresh outcome is recorded before refreshComplete so the header can show
                // success here and failure in onFailure.
                ptrLayout.setRefreshStatu(true);
                ptrLayout.refreshComplete();
                if (liveList == null || liveList.size() == 0) {
                    if (emptyView == null) {
                        // A ViewStub can be inflated only once, which is why the inflated view is
                        // kept and reused on later empty results.
                        emptyView = emptyStub.inflate();
                        // Non-main accounts get a different empty text; the button posts a
                        // ShowLiveListEvent on sfApplication for whoever listens.
                        if (!AccountManager.getInstance().isMainAccount()){
                            ((TextView)emptyView.findViewById(R.id.live_empty_text)).setText(R.string.live_list_empty_beauty);
                        }
                        emptyView.findViewById(R.id.tv_look).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ShowLiveListEvent event = new ShowLiveListEvent();
                                sfApplication.post(event);
                            }
                        });
                    }
                    // Shown again when an earlier load hid it.
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    if (emptyView != null) {
                        emptyView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                super.onFailure(errorMsg);
                // With nothing shown yet the full-screen error frame appears; once a list exists,
                // only a toast is shown and the old list stays.
                if (liveList == null || liveList.size() == 0){
                    loadingFrame.showError();
                } else {
                    ToastUtils.show(R.string.network_unavailable);
                }
                ptrLayout.setRefreshStatu(false);
                ptrLayout.refreshComplete();
            }
        });
        recyclerView.initLoadMore();
        recyclerView.setOnUpDownScrollListener(new UpDownScrollListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldt) {
                // Positive when the content moves down (scrolling toward the top) and negative
                // when scrolling further into the list.
                float delta = oldt - t;
                // The title bar moves opposite to the scroll (t - oldt), clamped to
                // [-actionBarHeight, 0]. Example: y -10, scroll 20, height 48 gives -30; 60 gives -48.
                float nextY = Math.min(Math.max(titleBar.getY() + delta, -actionBarHeight), 0);
                titleBar.setY(nextY);
            }

            @Override
            public void onScrollEnd() {
                // When scrolling ends, livePresenter stays active, so it polls the lives now on
                // screen.
                setPresenterActive(true);
            }
        });
        // Initial load shows the loading frame; onSuccess or onRetry takes it from there.
        loadingFrame.showLoading();
        presenter.load();
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Example: a load succeeded at t and the tab returns at t + 61000 ms, so 61000 >= 60000
        // and the list reloads; at t + 30000 only LivePresenter is reactivated. With
        // lastRefreshTime still 0 no reload is forced.
        if (lastRefreshTime!=0 && System.currentTimeMillis() - lastRefreshTime >= 60000) {
            refresh();
        } else {
            setPresenterActive(true);
        }
    }

    @Override
    public void onHidden() {
        super.onHidden();
        stopPresenter();
    }

    private void setPresenterActive(boolean active){
        if (livePresenter != null){
            livePresenter.setActive(active);
        }
    }

    private void stopPresenter(){
        if (livePresenter != null){
            livePresenter.stop();
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        // Skipped while a load is in progress so repeated calls do not start parallel loads; the
        // title bar and list are reset to the top first so the refresh header is visible.
        if (!presenter.isLoading()) {
            titleBar.setY(0);
            recyclerView.scrollToPosition(0);
            ptrLayout.autoRefresh();
            presenter.load();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPresenter();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needResume) {
            setPresenterActive(true);
            needResume = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Polling stops whenever the fragment is no longer shown, and needResume lets onResume
        // restart it.
        stopPresenter();
        needResume = true;
    }

    /**
     * Merges per-live status from LivePresenter into liveList in place, then chooses the cheapest
     * adapter update that covers the change.
     */
    private ApiCallbacks.RequestCallback<List<GetLiveSomeInfoRequest.LiveSomeInfo>> liveInfoCallback = new ApiCallbacks.RequestCallback<List<GetLiveSomeInfoRequest.LiveSomeInfo>>() {
        @Override
        public void onSuccess(List<GetLiveSomeInfoRequest.LiveSomeInfo> result) {
            boolean needNotify = false;
            boolean needSwapList = false;
            // Before the first successful load liveList is null and the result is ignored.
            if (liveList != null && result != null) {
                // Once an item matches, the labelled continue moves on to the next result, so each
                // result updates at most the first item with its id.
                next_result:
                for (GetLiveSomeInfoRequest.LiveSomeInfo info : result) {
                    for (LiveBean item : liveList) {
                        if (item.getId() == info.getId()) {
                            // Set when the server's live flag differs from the item's current one,
                            // which later forces a reorder.
                            needSwapList |= info.isLive() != item.isLive();
                            // End is 0 for live and 1 for ended. The branch below reads
                            // item.isLive() after this call: live items take the duration as their
                            // diff, ended items as their duration, and both get the viewer count.
                            item.setEnd(info.isLive() ? 0 : 1);
                            if (item.isLive()) {
                                item.setDiff(info.getDuration());
                                item.setPerson_num(info.getPerson_num());
                            } else {
                                item.setDuration(info.getDuration());
                                item.setPerson_num(info.getPerson_num());
                            }
                            needNotify = true;
                            continue next_result;
                        }
                    }
                }
            }
            // Example: A was live and the result says it ended, so needSwapList is true and the
            // list is reordered and reset on the adapter. Matches with unchanged flags only
            // notify, and no match does nothing.
            if (needSwapList) {
                liveList = adapter.reorder(liveList);
                adapter.setData(liveList);
            } else if (needNotify) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onError(RequestError error) {
            // Failures are ignored
        }

    };
}
