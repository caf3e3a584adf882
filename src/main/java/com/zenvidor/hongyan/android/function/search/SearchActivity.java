/*
 * Lets the user type a keyword and runs a paged search, listing the results in a swipe-menu list
 * with a loading footer for further pages. Each tap on the search button builds a new
 * SearchRequest, with a page size that fills the screen below the title bar. Its paging callback
 * feeds the adapter and calls showResult, which switches between the list, the empty tip and the
 * network tip. Reaching the end of the list asks for the next page only while the request has more
 * and at least ten rows are listed. Network state events toggle the network tip independently of
 * searches.
 */
package com.zenvidor.hongyan.android.function.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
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
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.view.LoadMoreListView;
import com.zenvidor.hongyan.android.view.swipelist.SwipeMenuListView;

import java.util.List;

public class SearchActivity extends IActivity implements View.OnClickListener {
    private EditText searchEdit;
    private SearchRequest searchRequest;
    private SearchAdapter adapter;
    private SwipeMenuListView resultList;
    private ProgressBar loadingBar;
    private TextView noDataTip;
    /**
     * The last non-empty, trimmed keyword that was searched.
     */
    private String keyword = null;
    /**
     * The latest list passed to showResult. On errors it is shown again, so earlier results still
     * count as data.
     */
    private List<GirlBean> girls;
    private ImageView loadingIcon;
    private TextView loadingText;
    private View footerView;
    private ImageView clearButton;
    private LinearLayout networkTip;
    private TextView searchResultTv;

    public static void start(Context context) {
        Intent intent = new Intent();
        // NEW_TASK allows starting from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, SearchActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sfApplication.unregister(this);
    }

    private void initViews() {
        searchEdit = (EditText) findViewById(R.id.search_edittext);
        // Focus goes to the input so typing can start at once.
        searchEdit.requestFocus();
        findViewById(R.id.back_button).setOnClickListener(this);
        findViewById(R.id.search_button).setOnClickListener(this);
        clearButton = (ImageView) findViewById(R.id.iv_clear_account);

        resultList = (SwipeMenuListView) findViewById(R.id.result_list);
        adapter = new SearchAdapter(this);

        // The footer starts hidden and is only shown while a further page is loading. It is added
        // here and again by each new search once an earlier one took it out.
        footerView = LayoutInflater.from(this).inflate(
                R.layout.loading_bar, null);
        footerView.setVisibility(View.GONE);
        footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.loading_bar_height)));

        loadingIcon = (ImageView) footerView.findViewById(R.id.icon);
        loadingText = (TextView) footerView.findViewById(R.id.text);
        ((AnimationDrawable) loadingIcon.getDrawable()).start();

        // The footer is added before the adapter is set, which older ListView releases require.
        resultList.addFooterView(footerView);
        resultList.setAdapter(adapter);
        // The adapter also handles item taps.
        resultList.setOnItemClickListener(adapter);

        resultList.setLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // With fewer than ten rows listed, no further page is requested, even when the
                // request reports more.
                if (searchRequest != null && searchRequest.hasMore() && adapter.getCount() >= 10) {
                    searchRequest.loadMore();
                    footerView.setVisibility(View.VISIBLE);
                    loadingText.setText(R.string.loading_more);
                }
            }
        });

        loadingBar = (ProgressBar) findViewById(R.id.loading);
        noDataTip = (TextView) findViewById(R.id.no_data_tip);
        networkTip = (LinearLayout) findViewById(R.id.network_tip);
        searchResultTv = (TextView) findViewById(R.id.search_result_tv);
        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text also hides this button, through the text watcher below.
                searchEdit.setText("");

            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is visible only while the field holds text.
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_button:
                InputMethodManager imm = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden before the keyword is checked, so it closes even when the
                // keyword is empty.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                String keywordText = searchEdit.getText().toString().trim();
                // Input of only whitespace counts as empty and just shows a toast; the previous
                // results stay on screen.
                if (TextUtils.isEmpty(keywordText)) {
                    ToastUtils.showLong(R.string.search_null);
                } else {
                    keyword = keywordText;
                    search();
                }
                break;
            case R.id.back_button:
                finish();
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(ConnectChangeReceiver.NetworkState state) {
        // Shows the network tip while disconnected and hides it once connected, whatever the
        // search state.
        networkTip.setVisibility(state.isConnected() ? View.GONE : View.VISIBLE);
    }

    private void search() {
        loadingBar.setVisibility(View.VISIBLE);
        // A previous search that ran out of pages removed the footer, so it is put back here.
        if (resultList.getFooterViewsCount() == 0) {
            resultList.addFooterView(footerView);
        }
        int topAreaHeight = getResources().getDimensionPixelSize(R.dimen.title_bar_height);
        int itemHeight = DensityUtils.dp2px(55.0f);
        // enough items to fill the screen below the title bar, plus one
        int pageSize = (int) (Math.ceil(((float) (DensityUtils.screenHeight - topAreaHeight)) / itemHeight) + 1);
        // A fresh request replaces the old one, so the load-more and hasMore checks follow the
        // latest search.
        searchRequest = new SearchRequest(this, null, keyword, new PagingCallback<GirlBean>(adapter, null) {
            @Override
            public void onSuccess(List<GirlBean> list, int isEnd) {
                super.onSuccess(list, isEnd);
                showResult(list, true);

            }

            @Override
            public void onError(String error) {
                super.onError(error);
                // On failure the previously shown list is passed again, so the network tip appears
                // only when nothing was shown before.
                showResult(girls, false);
            }

            @Override
            public void onLoadMoreSuccess(List<GirlBean> list, int isEnd) {
                super.onLoadMoreSuccess(list, isEnd);
                showResult(list, true);
            }

            @Override
            public void onLoadMoreError(String error) {
                super.onLoadMoreError(error);
                showResult(girls, false);
            }
        });
        searchRequest.setPageSize(pageSize);
        searchRequest.load();
    }

    private void showResult(List<GirlBean> list, boolean success) {
        girls = list;
        searchResultTv.setVisibility(View.VISIBLE);
        boolean hasData = girls != null && girls.size() > 0;
        // The network tip shows only when the call failed and no data is held.
        if (success || hasData) {
            networkTip.setVisibility(View.GONE);
        } else {
            networkTip.setVisibility(View.VISIBLE);
        }
        if (!hasData) {
            noDataTip.setText(R.string.search_no_relation_girl);
            noDataTip.setVisibility(View.VISIBLE);
        } else {
            noDataTip.setVisibility(View.GONE);
            resultList.setVisibility(View.VISIBLE);
            // The keyword is read from the field as it is now, which can differ from the searched
            // keyword if the user edited it afterwards.
            adapter.setKeyword(searchEdit.getText().toString());
        }
        loadingBar.setVisibility(View.INVISIBLE);
        footerView.setVisibility(View.GONE);
        // Once the request has no more pages the footer leaves the list; the next search adds it
        // back.
        if (!searchRequest.hasMore()) {
            resultList.removeFooterView(footerView);
        }
    }
}
