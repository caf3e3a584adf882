/*
 * Two-tab purchase screen: a ViewPager shows a VIP fragment and a stamp fragment, both built with
 * the payment scene passed to start, and the intent's type picks the opening tab. A ticker above
 * the tabs loads a list of HTML messages once in onCreate and shows them one at a time; each
 * scroll end advances to the next message and wraps at the end. Results from child screens with
 * request codes 200 or 300 close this screen.
 */
package com.zenvidor.hongyan.android.function.buy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.SparseArray;
import android.view.View;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.component.PagerSlidingTabStrip;
import com.zenvidor.hongyan.android.function.buy.callcharge.CallChargeHistoryRequest;
import com.zenvidor.hongyan.android.function.buy.stamp.MyStampFragment;
import com.zenvidor.hongyan.android.utils.DensityUtils;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;
import com.zenvidor.hongyan.android.utils.network.RequestError;
import com.zenvidor.hongyan.android.view.ScrollForeverTextView;
import com.zenvidor.hongyan.android.view.SimpleActionBar;

import java.util.List;

/**
 * 开通VIP界面
 */
public class PurchaseActivity extends SystemBarTintActivity {

    /**
     * 界面入口
     */
    private int entryType;
    private ViewPager viewPager = null;
    /**
     * Parallel to pageTypes by position; its length is the page count the adapter reports.
     */
    private int[] pageTitleIds = new int[]{R.string.title_vip_privilege, R.string.title_my_stamp};
    private int[] pageTypes = new int[]{0, 1};
    private PurchasePagerAdapter pagerAdapter = null;
    private PagerSlidingTabStrip tabStrip;

    private ScrollForeverTextView scrollText;
    private List<String> messages;

    private int messageIndex = 0;

    /**
     * Position to fragment, so repeated getItem calls return the same instance instead of building
     * a new one.
     */
    private SparseArray<Fragment> fragmentCache;

    // 支付场景值
    private int scene;

    /**
     * 启动开通vip界面
     *
     * @param context   context
     * @param type      type
     * @param scene 支付场景值
     */
    public static void start(Context context, int type, int scene) {
        // FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a non-Activity context.
        Intent i = new Intent();
        i.putExtra("type", type);
        i.putExtra("scene", scene);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setClass(context, PurchaseActivity.class);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);

        entryType = getIntent().getIntExtra("type", 0);
        scene = getIntent().getIntExtra("scene", 31);

        initViews();

        loadMessages();
    }

    private void initViews() {
        SimpleActionBar titleBar = (SimpleActionBar) findViewById(R.id.title_bar);
        titleBar.setBackgroundDrawable(null);
        titleBar.hideDivider();

        titleBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        titleBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.purchase_tabs);
        viewPager = (ViewPager) findViewById(R.id.purchase_pager);
        pagerAdapter = new PurchasePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);

        // Any type other than 0 opens the stamp tab.
        if (entryType == 0) {
            viewPager.setCurrentItem(0);
        } else {
            viewPager.setCurrentItem(1);
        }


        scrollText = (ScrollForeverTextView) findViewById(R.id.msg_text);
        // The width is the screen width minus 24dp and is used as both the maximum and the
        // minimum, so the ticker keeps a fixed width.
        int maxWidth = getResources().getDisplayMetrics().widthPixels - DensityUtils.dp2px(24.0F);
        scrollText.setMaxViewWidth(maxWidth);
        scrollText.setMinWidth(maxWidth);
        // Each finished scroll triggers the next message, which makes the rotation endless once
        // messages are loaded.
        scrollText.setOnScrollEndListener(new ScrollForeverTextView.OnScrollEndListener() {
            @Override
            public void onScrollEnd() {
                showNextMessage();
            }
        });
    }


    private class PurchasePagerAdapter extends FragmentPagerAdapter {
        public PurchasePagerAdapter(FragmentManager fm) {
            super(fm);
            // Created only once and sized to the number of tabs.
            if (fragmentCache == null) {
                fragmentCache = new SparseArray<Fragment>(pageTitleIds.length);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(pageTitleIds[position]);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // Only positions 0 and 1 exist because getCount returns the two titles.
            if (fragmentCache.indexOfKey(position) > -1) {
                fragment = fragmentCache.get(position);
            } else {
                if (position == 0) {
                    fragment = VipFragment.newInstance(pageTypes[position], scene);
                } else if (position == 1) {
                    fragment = MyStampFragment.newInstance(pageTypes[position], scene);
                }

                fragmentCache.append(position, fragment);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return pageTitleIds.length;
        }
    }

    /**
     * load messages
     */
    private void loadMessages() {
        // Resets the index so the rotation starts from the first message.
        messageIndex = 0;
        CallChargeHistoryRequest callChargeHistoryRequest = new CallChargeHistoryRequest(new BaseJsonRequest.SimpleCallback<List<String>>() {
            @Override
            public void onSuccess(List<String> strings) {
                // On failure, messages stays null, the ticker remains empty and only a toast
                // appears.
                messages = strings;
                showNextMessage();
            }

            @Override
            public void onFailure(RequestError requestError) {
                ToastUtils.show(requestError.getErrorMessage());
            }
        });
        callChargeHistoryRequest.post();
    }

    /**
     * show next message
     */
    private void showNextMessage() {
        if (messages != null && messages.size() > 0) {
            // Wrapping example: with 3 messages, showing index 2 leaves the index at 3, so the
            // next call shows message 0.
            if (messageIndex >= messages.size()) {
                messageIndex = 0;
            }

            String msg = messages.get(messageIndex);
            scrollText.setScrollText(Html.fromHtml(msg));
            scrollText.startScroll();
            messageIndex ++;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than OK are ignored. Code 200 passes OK upward before closing; code 300
        // closes without setting a result.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 200:
                    setResult(RESULT_OK);
                    finish();
                    break;

                case 300:
                    finish();
                    break;
            }
        }
    }
}
