/*
 * Fragment for the VIP purchase page. On first view creation it inflates the layout, wires the
 * views and posts a VipConfigPageRequest; the returned config fills the monthly plan grid, the
 * privilege grid and the banner. The chosen plan is kept in selectedConfig and mirrored in
 * CacheManager's selected index, which VipMonthlyAdapter reads to check its radio buttons. Tapping
 * purchase starts BuyActivity for a result with the plan's fields, the scene argument and the
 * default pay way. Non-VIP users also see a countdown driven by a Handler that ticks every second
 * until zero, and onDetach cancels the request, resets the stored index and stops the ticks.
 */
package com.zenvidor.hongyan.android.function.buy;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.BaseFragment;
import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.manager.CacheManager;
import com.zenvidor.hongyan.android.manager.CountdownManager;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.webview.WebviewActivity;
import com.zenvidor.hongyan.android.utils.CustomerServiceHelper;
import com.zenvidor.hongyan.android.utils.image.ImageLoader;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;
import com.zenvidor.hongyan.android.utils.network.RequestError;
import com.zenvidor.hongyan.android.view.CustomAdaptiveHGridView;

public class VipFragment extends BaseFragment {

    private ImageView bannerImage;
    private CustomAdaptiveHGridView monthlyGrid;
    private GridView privilegeGrid;
    private LinearLayout purchaseLayout;
    private VipMonthlyAdapter monthlyAdapter;
    private VIPConfigBean vipConfig;
    private VipConfigPageRequest configRequest;
    private Button serviceButton;
    private View countdownLayout;
    private TextView checkButton;

    private LinearLayout contentLayout;
    private ProgressBar loadingBar;
    /**
     * Seeded from CountdownManager and lowered by one on each one-second tick.
     */
    private long remainingTime;
    private Handler handler;
    private Activity activity;

    /**
     * Plan used by the purchase button. It stays null until the config arrives, so earlier taps do
     * nothing.
     */
    VIPConfigBean.VipConfig selectedConfig;

    /**
     * The scene argument is read back when purchase is tapped and forwarded to BuyActivity.
     */
    public static VipFragment newInstance(int type, int scene) {
        VipFragment vipFragment = new VipFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putInt("scene", scene);
        vipFragment.setArguments(bundle);
        return vipFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the listeners and adapters built later; cleared in onDetach.
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is built once and reused when the view is recreated, so initViews and
        // loadConfig run only once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_vip, null);
            initViews();
            loadConfig();
        }
        // The cached root may still be attached to its old container. It is removed first because
        // a view can have only one parent, and adding it again while attached throws
        // IllegalStateException.
        ViewGroup group = (ViewGroup) rootView.getParent();
        if (group != null) {
            group.removeView(rootView);
        }

        return rootView;
    }


    private void initViews() {
        privilegeGrid = (GridView) rootView.findViewById(R.id.vip_privilege_container);
        monthlyGrid = (CustomAdaptiveHGridView) rootView.findViewById(R.id.vip_monthly_container);
        bannerImage = (ImageView) rootView.findViewById(R.id.iv_advert);
        bannerImage.setOnClickListener(clickListener);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_content);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.loading);
        serviceButton = (Button) rootView.findViewById(R.id.btn_service);
        serviceButton.setOnClickListener(clickListener);
        // The adapter starts with zero rows until bindConfig passes in the config.
        monthlyAdapter = new VipMonthlyAdapter(activity);
        monthlyGrid.setAdapter(monthlyAdapter);
        monthlyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks can only arrive after bindConfig, since the grid is empty before that.
                // The position indexes the same svip_config list the adapter shows.
                selectedConfig = vipConfig.getSvip_config().get(position);
                // Stores the index for the adapter, whose getView checks the matching radio
                // button; the refresh that follows redraws every row.
                CacheManager.getInstance(view.getContext()).setSelectedIndex(position);
                monthlyAdapter.notifyDataSetChanged();
            }
        });
        purchaseLayout = (LinearLayout) rootView
                .findViewById(R.id.btn_purchase);
        purchaseLayout.setOnClickListener(clickListener);
        countdownLayout = rootView.findViewById(R.id.layout_countdown);
        if (!AccountManager.getInstance().getUser().isVip()) {
            CountdownManager.getInstance().init();
            handler = new Handler();
            countdownLayout.setVisibility(View.VISIBLE);
            remainingTime = CountdownManager.getInstance().getRemainingTime();
            // The first tick runs at once, so the display appears immediately and remainingTime
            // drops by one straight away.
            handler.post(countdownTask);
        } else {
            countdownLayout.setVisibility(View.GONE);
        }
        checkButton = (TextView) rootView.findViewById(R.id.btn_check);
        checkButton.setOnClickListener(clickListener);
    }


    // Ticks once per second and shows the remaining time split into hours, minutes and seconds
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // The decrement comes before display, so a starting value of 10 first shows 9.
            remainingTime--;
            String restTime = CountdownManager.getInstance().formatTime(remainingTime);
            // Splits on the full-width colon and expects at least three parts, used as hours,
            // minutes and seconds.
            String[] resultArray = restTime.split("：");
            ((TextView) rootView
                    .findViewById(R.id.tv_hour)).setText(resultArray[0]);
            ((TextView) rootView
                    .findViewById(R.id.tv_min)).setText(resultArray[1]);
            ((TextView) rootView
                    .findViewById(R.id.tv_second)).setText(resultArray[2]);
            // The tick that reaches 0 shows it and then hides the countdown, posting no further
            // ticks.
            if (remainingTime > 0) {
                handler.postDelayed(this, 1000);
            } else {
                countdownLayout.setVisibility(View.GONE);
            }
        }
    };


    private void loadConfig() {
        // Kept in a field so onDetach can cancel it.
        configRequest = new VipConfigPageRequest(new BaseJsonRequest.SimpleCallback<VIPConfigBean>() {
            @Override
            public void onSuccess(VIPConfigBean response) {
                bindConfig(response);
                contentLayout.setVisibility(View.VISIBLE);
                loadingBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(RequestError error) {
                // On failure the content stays hidden; only the spinner is removed and an error
                // toast is shown.
                loadingBar.setVisibility(View.GONE);
                ToastUtils.show(error.getErrorMessage());
            }
        });
        configRequest.post();
    }


    private void bindConfig(VIPConfigBean vipConfig) {
        this.vipConfig = vipConfig;
        // With more than one plan, the server's default index picks the initial plan; with exactly
        // one, index 0 is used. The list must hold at least one plan.
        if (this.vipConfig.getSvip_config().size() > 1) {
            selectedConfig = this.vipConfig.getSvip_config().get(this.vipConfig.getDefault_selected_index());
        } else {
            selectedConfig = this.vipConfig.getSvip_config().get(0);
        }
        if (!TextUtils.isEmpty(this.vipConfig.getBanner())) {
            ImageLoader.getInstance().displayBanner(this.vipConfig.getBanner(), bannerImage);
        }
        // setData refreshes the plan grid, while the privilege grid gets a new adapter on each
        // bind.
        monthlyAdapter.setData(this.vipConfig);
        privilegeGrid.setAdapter(new PrivilegeAdapter(activity, vipConfig.getSvip_instruction()));
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_purchase: {
                    if (selectedConfig != null) {
                        // The pay way passed is the element of getPay_way() at index
                        // getDefault_selected_pay_way(), not one the user picked here. The request
                        // code is 200.
                        activity.startActivityForResult(BuyActivity.createGoldIntent(activity, 1, selectedConfig.getIndex(),
                                selectedConfig.getMonth(),
                                selectedConfig.getMoney(),
                                selectedConfig.getGold(),
                                selectedConfig.getSonghuafei(),
                                getArguments().getInt("scene"),
                                vipConfig.getPay_way()[vipConfig.getDefault_selected_pay_way()],
                                vipConfig.getZhekou()
                        ), 200);
                    }
                    break;
                }
                // The banner and the check button open the same web page.
                case R.id.iv_advert:
                    WebviewActivity.start(activity, ServerUrls.buildWebUrl("huafeishuoming"));
                    break;
                case R.id.btn_service:
                    CustomerServiceHelper.openCustomerService(getActivity());
                    break;
                case R.id.btn_check:
                    WebviewActivity.start(activity, ServerUrls.buildWebUrl("huafeishuoming"));
                    break;
            }
        }
    };


    @Override
    public void onDetach() {
        configRequest.cancel();
        super.onDetach();
        // Resetting the index to -1 makes the adapter fall back to the server default the next
        // time the page is built.
        CacheManager.getInstance(context).setSelectedIndex(-1);
        activity = null;
        // handler exists only when the countdown was started. Removing the callbacks stops any
        // pending tick.
        if (handler != null) {
            handler.removeCallbacks(countdownTask);
            handler = null;
        }
    }

}
