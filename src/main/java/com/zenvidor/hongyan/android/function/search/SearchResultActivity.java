/*
 * Runs one paged search as soon as the screen opens, using the search type and content from the
 * starting intent, and lists the results with a loading footer for further pages. Type 1 reads the
 * content as an int tag id; any other type reads it as a keyword string. The paging callback feeds
 * the adapter and calls showResult, which picks between the list, a type-specific empty tip and
 * the network tip. Reaching the end of the list loads the next page whenever the request reports
 * more.
 */
package com.zenvidor.hongyan.android.function.search;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.IActivity;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.common.ConnectChangeReceiver;
import com.zenvidor.hongyan.android.common.paging.PagingCallback;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.GirlBean;
import com.zenvidor.hongyan.android.function.search.request.SearchRequest;
import com.zenvidor.hongyan.android.function.search.adapter.SearchAdapter;
import com.zenvidor.hongyan.android.utils.DensityUtils;
import com.zenvidor.hongyan.android.view.LoadMoreListView;

import java.util.List;

public class SearchResultActivity extends IActivity {

    private SearchRequest searchRequest;
    private SearchAdapter adapter;
    private LoadMoreListView resultList;
    private ProgressBar loadingBar;
    private TextView noDataTip;
    private View footerView;
    private ImageView loadingIcon;
    private TextView loadingText;
    private LinearLayout networkTip;
    private String tagId = null;
    private String keyword = null;
    /**
     * The latest list passed to showResult. It is reused on errors, so earlier results still count
     * as data.
     */
    private List<GirlBean> results;
    /**
     * Search type from the intent, defaulting to 2. It is kept to choose the empty-result text.
     */
    private int searchType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        initViews();
        // The views must exist before loading, because the callbacks update the footer, the tips
        // and the list.
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sfApplication.unregister(this);
        adapter.release();
        adapter = null;
        results = null;
    }

    private void initViews() {
        resultList = (LoadMoreListView) findViewById(R.id.result_list);
        adapter = new SearchAdapter(this);

        footerView = LayoutInflater.from(this).inflate(
                R.layout.loading_bar, null);
        footerView.setVisibility(View.GONE);
        footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.loading_bar_height)));

        loadingIcon = (ImageView) footerView.findViewById(R.id.icon);
        loadingText = (TextView) footerView.findViewById(R.id.text);
        ((AnimationDrawable) loadingIcon.getDrawable()).start();

        // The footer starts hidden and is shown only while a further page loads.
        resultList.addFooterView(footerView);
        resultList.setAdapter(adapter);
        resultList.setOnItemClickListener(adapter);
        loadingBar = (ProgressBar) findViewById(R.id.loading);
        noDataTip = (TextView) findViewById(R.id.no_data_tip);
        networkTip = (LinearLayout) findViewById(R.id.network_tip);

        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
        resultList.setLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // Unlike the keyword search screen, no minimum row count is required here.
                if (searchRequest != null && searchRequest.hasMore()) {
                    searchRequest.loadMore();
                    footerView.setVisibility(View.VISIBLE);
                    loadingText.setText(R.string.loading_more);
                }
            }
        });
    }

    private void loadData() {
        Intent intent = getIntent();
        searchType = intent.getIntExtra("search_type", 2);
        // type 1 searches by tag id, anything else by keyword
        if (searchType == 1) {
            // A missing int extra becomes the tag id "-1".
            tagId = String.valueOf(intent.getIntExtra("search_content", -1));
        } else {
            keyword = intent.getStringExtra("search_content");
        }
        int topAreaHeight = getResources().getDimensionPixelSize(R.dimen.title_bar_height);
        int itemHeight = DensityUtils.dp2px(55.0f);
        // Same sizing as the keyword search: enough rows to fill the screen below the title bar,
        // plus one. For example, a 1920 px screen, a 144 px bar and 165 px rows give 12.
        int pageSize = (int) (Math.ceil(((float) (DensityUtils.screenHeight - topAreaHeight)) / itemHeight) + 1);
        // Only one of tagId and keyword is set; the other stays null.
        searchRequest = new SearchRequest(this, tagId, keyword, new PagingCallback<GirlBean>(adapter, null) {
            @Override
            public void onSuccess(List<GirlBean> list, int isEnd) {
                super.onSuccess(list, isEnd);
                showResult(list, true);

            }

            @Override
            public void onError(String error) {
                super.onError(error);
                // Reuses the last shown list, so the network tip appears only if nothing was shown
                // yet.
                showResult(results, false);
            }

            @Override
            public void onLoadMoreSuccess(List<GirlBean> list, int isEnd) {
                super.onLoadMoreSuccess(list, isEnd);
                showResult(list, true);
            }

            @Override
            public void onLoadMoreError(String error) {
                super.onLoadMoreError(error);
                showResult(results, false);
            }
        });
        searchRequest.setPageSize(pageSize);
        searchRequest.load();
    }

    private void showResult(List<GirlBean> list, boolean success) {
        results = list;
        boolean hasData = results != null && results.size() > 0;
        // The network tip shows only when the call failed and no data is held.
        if (success || hasData) {
            networkTip.setVisibility(View.GONE);
        } else {
            networkTip.setVisibility(View.VISIBLE);
        }
        if (!hasData) {
            // The empty text names tags for a tag search and girls for any other type.
            if(searchType == 1){
                noDataTip.setText(R.string.search_no_relation_tag);
            }else{
                noDataTip.setText(R.string.search_no_relation_girl);
            }
            noDataTip.setVisibility(View.VISIBLE);
        } else {
            resultList.setVisibility(View.VISIBLE);
        }
        loadingBar.setVisibility(View.INVISIBLE);
        footerView.setVisibility(View.GONE);
        // This screen never starts another search, so once the footer is removed it stays gone.
        if (!searchRequest.hasMore()) {
            resultList.removeFooterView(footerView);
        }
    }

    public void onEventMainThread(ConnectChangeReceiver.NetworkState state) {
        // Shows the network tip while disconnected, independent of the search.
        networkTip.setVisibility(state.isConnected() ? View.GONE : View.VISIBLE);
    }
}
