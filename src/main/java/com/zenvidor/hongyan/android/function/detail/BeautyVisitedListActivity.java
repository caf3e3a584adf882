/*
 * Shows a server-loaded list of visitor entries as a paged carousel, with an empty state when
 * there are none and a retry layout when the request fails. onCreate builds the views and starts
 * the first load. A successful response either fills a ViewPager adapter or reveals the no-data
 * layout. onStop cancels the current request and remembers whether it was still running; onResume
 * reloads when that happened or when the account's VIP status differs from the one last recorded.
 * While the user scrolls, the page-change listener rescales neighbouring page views so the page in
 * front stands out.
 */
package com.zenvidor.hongyan.android.function.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.buy.PurchaseActivity;
import com.zenvidor.hongyan.android.function.detail.adapter.BeautyVisitedListAdapter;
import com.zenvidor.hongyan.android.function.detail.bean.BeautyVisitedBean;
import com.zenvidor.hongyan.android.function.detail.request.BeautyVisitedRequest;
import com.zenvidor.hongyan.android.function.detail.view.SideViewPager;
import com.zenvidor.hongyan.android.utils.DensityUtils;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;
import com.zenvidor.hongyan.android.utils.network.RequestError;
import com.zenvidor.hongyan.android.view.SimpleActionBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONObject;

public class BeautyVisitedListActivity extends SystemBarTintActivity {

    private Button openVipButton;
    private TextView tagTextView;
    private TextView countTextView;
    private SideViewPager viewPager;
    private RelativeLayout containLayout;
    private Context context;
    private BeautyVisitedListAdapter visitedAdapter;

    private BeautyVisitedRequest visitedRequest;

    /**
     * VIP status as of construction; onResume compares against it and reloads the list when the
     * status has flipped since the last check.
     */
    private boolean wasVip = AccountManager.getInstance().getAccount().isVip();
    /**
     * Set when onStop cancels a load that had not answered yet, so onResume starts it again.
     */
    private boolean loadCancelled = false;
    /**
     * Total count from the response's "viewer_count", which can be larger than the number of
     * parsed entries; the end-of-pages toast only appears when it is above 20.
     */
    private int visitedCount;
    /**
     * Keeps the limit toast to one showing per drag gesture; onPageScrollStateChanged clears it
     * when scrolling goes idle.
     */
    private boolean limitToastShown = false;
    /**
     * Stays null until a response with a positive count arrives; onPageSelected and the adapter
     * both read from it.
     */
    private List<BeautyVisitedBean> visitedList;
    private View noNetworkLayout;
    private LinearLayout contentLayout;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a context that is not an
     * activity.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, BeautyVisitedListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beauty_visited_list);
        context = this;
        initViews();
        loadVisitedList();
    }

    private void initViews() {

        SimpleActionBar actionBar = (SimpleActionBar) findViewById(R.id.title_bar);
        actionBar.setTitle(R.string.title_who_visit_me);

        openVipButton = (Button) findViewById(R.id.btn_open_vip);
        tagTextView = (TextView) findViewById(R.id.tv_beauty_tag);
        countTextView = (TextView) findViewById(R.id.tv_beauty_count);
        containLayout = (RelativeLayout) findViewById(R.id.contain_layout);
        noNetworkLayout = findViewById(R.id.ll_no_network_layout);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        viewPager = (SideViewPager) findViewById(R.id.viewPager);

        // pageChangeListener is a field initializer, so it is already assigned when onCreate runs
        // after construction.
        viewPager.setOnPageChangeListener(pageChangeListener);
        viewPager.setOnSideListener(new SideViewPager.OnSideListener() {
            @Override
            public void onStartSide() {
                //do nothing
            }

            @Override
            public void onEndSide() {
                // Both conditions must hold: the toast has not shown during this drag, and the
                // count is above 20. For example, with visitedCount 35, the first end-side
                // callback shows the toast and later ones are ignored until the scroll goes idle.
                if (!limitToastShown && visitedCount > 20) {
                    ToastUtils.show(R.string.msg_20_beauty_visited_limited);
                    limitToastShown = true;
                }
            }
        });
        // Sets a 12dp gap between pages, converted to pixels for the current screen density.
        viewPager.setPageMargin(DensityUtils.dp2px(12.0F));
        // Forwards every touch on the surrounding container to the pager, so a swipe that starts
        // on the container outside the pager's own bounds still pages it.
        containLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return viewPager.dispatchTouchEvent(event);
            }
        });

        openVipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PurchaseActivity.start(context, 0, 32);
            }
        });
    }

    private void loadVisitedList() {
        // A new request is built on each call, including retries from the failure layout, so
        // visitedRequest always holds the latest one, which onStop checks and cancels.
        visitedRequest = new BeautyVisitedRequest(new BaseJsonRequest.SimpleCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Any success restores the content view, even one with a null body that returns
                // right after.
                noNetworkLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                if (jsonObject == null) {
                    return;
                }
                // optInt yields 0 when the key is missing, which sends the response to the
                // empty-state branch.
                visitedCount = jsonObject.optInt("viewer_count");
                if (visitedCount > 0) {
                    Gson gson = new Gson();
                    // Gson needs the TypeToken to keep the List element type, which is erased at
                    // runtime.
                    visitedList = gson.fromJson(jsonObject.optJSONArray("list").toString(), new TypeToken<List<BeautyVisitedBean>>() {
                    }.getType());
                    showVisitedInfo();
                } else {
                    // Empty state: reveals the no-data layout and fills in its text and icon for
                    // this screen.
                    View ob_nodata_layout = findViewById(R.id.layout_nodata);
                    ob_nodata_layout.setVisibility(View.VISIBLE);
                    TextView nodata_tag = (TextView) ob_nodata_layout.findViewById(R.id.tv_nodata_tag);
                    nodata_tag.setText(getString(R.string.title_no_beauty_visited));
                    ImageView imageView = (ImageView) ob_nodata_layout.findViewById(R.id.iv_nodata_icon);
                    imageView.setImageResource(R.drawable.icon_nodata_new);
                }
            }

            @Override
            public void onFailure(RequestError error) {
                ToastUtils.show(error.getFirstMessage());
                contentLayout.setVisibility(View.GONE);
                noNetworkLayout.setVisibility(View.VISIBLE);
                // The refresh area reruns loadVisitedList, which replaces visitedRequest and, on
                // success, hides this layout again.
                noNetworkLayout.findViewById(R.id.rl_no_network_refresh).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadVisitedList();
                    }
                });
            }
        });

        visitedRequest.post();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Example: the user buys VIP from the purchase screen and comes back. wasVip is false
        // while isVip() is now true, so the list reloads, and showVisitedInfo then hides the
        // open-VIP button.
        if (loadCancelled || wasVip != AccountManager.getInstance().getAccount().isVip()) {
            wasVip = AccountManager.getInstance().getAccount().isVip();
            loadCancelled = false;
            loadVisitedList();
        }

    }

    @Override
    protected void onStop() {
        // Cancels the pending request so its callbacks do not update views after the activity has
        // stopped; onResume loads again when it had not answered.
        loadCancelled = visitedRequest.isLoading();
        visitedRequest.cancel();
        super.onStop();
    }

    private void showVisitedInfo() {
        // The formatted string is parsed as HTML so that markup in the string resource is rendered
        // in the count text.
        countTextView.setText(Html.fromHtml(getString(R.string.str_beauty_visited_count, visitedCount)));
        if (AccountManager.getInstance().getAccount().isVip()) {
            openVipButton.setVisibility(View.GONE);
        }
        // Sets the offscreen limit to the list size so the pager keeps every page around instead
        // of releasing distant ones.
        viewPager.setOffscreenPageLimit(visitedList.size());
        // Builds a fresh adapter on each successful load, so a reload after a VIP change replaces
        // all pages.
        visitedAdapter = new BeautyVisitedListAdapter(this);
        visitedAdapter.setBeautyList(visitedList);
        viewPager.setAdapter(visitedAdapter);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            View leftView = visitedAdapter.getViews().get(position - 1);
            View currentView = visitedAdapter.getViews().get(position);
            View rightView = visitedAdapter.getViews().get(position + 1);
            View rightSideView = visitedAdapter.getViews().get(position + 2);

            // The current page shrinks from 1.0 toward 0.8 while its neighbours grow from 0.8
            // toward 1.0. Example: at offset 0.5, initScale = 1 - 0.1 = 0.9 and targetScale = 0.8
            // + 0.1 = 0.9. The view two places to the right takes initScale, the same as the
            // current page.
            if (positionOffset > 0) {
                float initScale = 1 - positionOffset / 5;
                float targetScale = 0.8f + positionOffset / 5;
                currentView.setScaleX(initScale);
                currentView.setScaleY(initScale);
                if (leftView != null) {
                    leftView.setScaleX(targetScale);
                    leftView.setScaleY(targetScale);
                }
                if (rightView != null) {
                    rightView.setScaleX(targetScale);
                    rightView.setScaleY(targetScale);
                }
                if (rightSideView != null) {
                    rightSideView.setScaleX(initScale);
                    rightSideView.setScaleY(initScale);
                }
            } else {
                if (leftView != null) {
                    leftView.setScaleX(0.8f);
                    leftView.setScaleY(0.8f);
                }
                if (rightView != null) {
                    rightView.setScaleX(0.8f);
                    rightView.setScaleY(0.8f);
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the tag text in step with the selected page by reading the entry at the same
            // index.
            tagTextView.setText(visitedList.get(position).getText());
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Clears the toast flag when scrolling stops, so the next drag to the end can show the
            // limit toast again.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                limitToastShown = false;
            }
        }
    };
}
