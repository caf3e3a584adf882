/*
 * Shows the YouPiao purchase page. On the first view creation it binds the views, starts a
 * per-second countdown for non-VIP users, and fires two independent requests, one for
 * UserYoupiaoInfo and one for the StampConfigRequest config. The config callback picks the default
 * item, fills the item and privilege grids and reveals the content, while the user info only gates
 * purchase. A purchase tap needs both results and starts BuyActivity on the host activity with the
 * selected item, pay ways and discount. onDetach cancels both requests, resets the selected
 * position in CacheManager and stops the countdown.
 */
package com.zenvidor.hongyan.android.function.buy.stamp;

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
import com.zenvidor.hongyan.android.cache.CacheManager;
import com.zenvidor.hongyan.android.manager.CountdownManager;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.buy.BuyActivity;
import com.zenvidor.hongyan.android.function.buy.PrivilegeAdapter;
import com.zenvidor.hongyan.android.function.message.bean.UserYoupiaoInfo;
import com.zenvidor.hongyan.android.function.message.request.UserYoupiaoRequest;
import com.zenvidor.hongyan.android.function.webview.WebviewActivity;
import com.zenvidor.hongyan.android.utils.image.ImageLoader;
import com.zenvidor.hongyan.android.utils.CustomerServiceHelper;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;
import com.zenvidor.hongyan.android.utils.network.RequestError;
import com.zenvidor.hongyan.android.view.CustomAdaptiveHGridView;

public class MyStampFragment extends BaseFragment {
    private Activity activity;
    private View rootView;
    private LinearLayout contentLayout;
    private ProgressBar loadingView;
    private GridView privilegeGrid;
    private CustomAdaptiveHGridView itemGrid;
    private StampItemAdapter itemAdapter;
    /**
     * Package-visible. It is set from the config default in bindConfig and replaced on each grid
     * tap, and purchase does nothing while it is null.
     */
    YouPiaoConfigBean.YouPiaoItem selectedItem;
    private LinearLayout purchaseButton;
    private ImageView bannerView;
    private YouPiaoConfigBean configBean;
    private Button serviceButton;
    private TextView checkButton;

    /**
     * Stays null until UserYoupiaoRequest succeeds, and remains null after a failure, so purchase
     * taps are ignored in both cases.
     */
    private UserYoupiaoInfo userInfo;
    private UserYoupiaoRequest userInfoRequest;
    private StampConfigRequest configRequest;

    private View countdownLayout;
    private Handler handler;
    /**
     * Seeded from CountdownManager and decremented by countdownTask before each display.
     */
    private long remainingSeconds;

    // Ticks once per second and shows the remaining time split into hours, minutes and seconds
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // Decrementing first means a seed of 5 shows 4 on the first tick. At a seed of 1 the
            // first tick shows 0 and hides the layout.
            remainingSeconds -= 1;
            // formatTime's text is split on the full-width colon, and indexes 0 to 2 are read, so
            // that text must yield at least three parts.
            String[] array = CountdownManager.getInstance().formatTime(remainingSeconds).split("：");
            ((TextView) rootView.findViewById(R.id.tv_hour)).setText(array[0]);
            ((TextView) rootView.findViewById(R.id.tv_min)).setText(array[1]);
            ((TextView) rootView.findViewById(R.id.tv_second)).setText(array[2]);
            // The task re-posts itself every 1000 ms until the count drops to zero or below;
            // onDetach removes any pending post.
            if (remainingSeconds > 0) {
                handler.postDelayed(this, 1000);
            } else {
                countdownLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Stores type and scene in the arguments bundle, which Android keeps when it recreates the
     * fragment.
     */
    public static MyStampFragment newInstance(int type, int scene) {
        MyStampFragment fragment = new MyStampFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putInt("scene", scene);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity ac) {
        super.onAttach(ac);
        // Used for the adapters and the activity launches below, and cleared in onDetach.
        activity = ac;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating, binding and loading happen once per fragment instance. A later onCreateView
        // returns the same view without restarting the requests or the countdown.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_mystamp, null);
            initViews();/*初始化view*/

            loadConfig();

        }
        // The cached view may still be attached to a previous container, and a view can have only
        // one parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initViews() {
        privilegeGrid = (GridView) rootView.findViewById(R.id.privilege_container);
        itemGrid = (CustomAdaptiveHGridView) rootView.findViewById(R.id.item_container);
        bannerView = (ImageView) rootView.findViewById(R.id.iv_advert);
        bannerView.setOnClickListener(clickListener);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_content);
        loadingView = (ProgressBar) rootView.findViewById(R.id.loading);
        serviceButton = (Button) rootView.findViewById(R.id.btn_service);
        serviceButton.setOnClickListener(clickListener);

        itemAdapter = new StampItemAdapter(activity);
        itemGrid.setAdapter(itemAdapter);
        itemGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped grid position indexes configBean's item list directly. The position
                // is also stored in CacheManager, and the adapter is told to redraw.
                selectedItem = configBean.getItem().get(position);
                CacheManager.getInstance(view.getContext()).setSelectedPosition(position);
                MyStampFragment.this.itemAdapter.notifyDataSetChanged();
            }
        });
        purchaseButton = (LinearLayout) rootView.findViewById(R.id.btn_purchase);
        purchaseButton.setOnClickListener(clickListener);

        countdownLayout = rootView.findViewById(R.id.layout_countdown);
        // Only non-VIP users get the countdown and a Handler. For VIP users handler stays null,
        // which onDetach checks before removing callbacks.
        if (!AccountManager.getInstance().getCurrentUser().isVip()) {
            CountdownManager.getInstance().init();
            handler = new Handler();
            countdownLayout.setVisibility(View.VISIBLE);
            remainingSeconds = CountdownManager.getInstance().getRemainingTime();
            // post runs the first tick at once rather than one second later.
            handler.post(countdownTask);
        } else {
            countdownLayout.setVisibility(View.GONE);
        }

        checkButton = (TextView) rootView.findViewById(R.id.btn_check);
        checkButton.setOnClickListener(clickListener);
    }

    private void loadConfig() {
        // User info is requested first, but the two requests are independent, so either callback
        // may arrive first.
        loadUserInfo();
        configRequest = new StampConfigRequest(new BaseJsonRequest.SimpleCallback<YouPiaoConfigBean>() {
            @Override
            public void onSuccess(YouPiaoConfigBean config) {
                bindConfig(config);
                contentLayout.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(RequestError error) {
                loadingView.setVisibility(View.GONE);
                ToastUtils.show(error.getFirstMessage());
            }
        });
        configRequest.post();
    }

    private void loadUserInfo() {
        userInfoRequest = new UserYoupiaoRequest(new BaseJsonRequest.SimpleCallback<UserYoupiaoInfo>() {
            @Override
            public void onSuccess(UserYoupiaoInfo userYoupiaoInfo) {
                userInfo = userYoupiaoInfo;
            }

            @Override
            public void onFailure(RequestError error) {
                ToastUtils.show(error.getFirstMessage());
            }
        });
        userInfoRequest.post();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The banner and the check button open the same huafeishuoming web page.
                case R.id.iv_advert:
                    WebviewActivity.start(activity, ServerUrls.buildWebUrl("huafeishuoming"));
                    break;
                case R.id.btn_purchase:
                    // Both the selected item and the user info must have loaded; otherwise the tap
                    // does nothing.
                    if (selectedItem != null && userInfo != null) {
                        // When userInfo reports isChatForever, a toast is shown and no purchase
                        // screen opens.
                        if (userInfo.isChatForever()) {
                            ToastUtils.show(R.string.msg_has_purchase_stamp);
                            return;
                        }
                        // The request is started on the host activity, so that activity's
                        // onActivityResult receives request code 300, not this fragment.
                        activity.startActivityForResult(BuyActivity.createYouPiaoIntent(activity, 2, configBean.getPay_way(), selectedItem, 51, configBean.getDefault_selected_pay_way(), configBean.getZhekou()), 300);
                    }
                    break;
                case R.id.btn_check:
                    WebviewActivity.start(activity, ServerUrls.buildWebUrl("huafeishuoming"));
                    break;
                case R.id.btn_service:
					CustomerServiceHelper.openCustomerService(getActivity());
                    break;
                default:
                    break;
            }
        }
    };

    private void bindConfig(YouPiaoConfigBean config) {
        this.configBean = config;
        // With more than one item, the server's default index picks the selection; with one item,
        // index 0 is used. For example, three items with default_selected_index 1 select the
        // second item.
        if (configBean.getItem().size() > 1) {
            selectedItem = configBean.getItem().get(configBean.getDefault_selected_index());
        } else {
            selectedItem = configBean.getItem().get(0);
        }

        // The banner image is loaded only when a URL is present.
        if (!TextUtils.isEmpty(configBean.getBanner())) {
            ImageLoader.getInstance().loadImage(configBean.getBanner(), bannerView);
        }
        itemAdapter.setConfig(configBean);
        privilegeGrid.setAdapter(new PrivilegeAdapter(activity, configBean.getSvip_instruction()));
    }

    @Override
    public void onDetach() {
        // Cancels both requests, which the first onCreateView created.
        configRequest.cancel();
        userInfoRequest.cancel();
        super.onDetach();
        // Resets the selected position shared through CacheManager to -1.
        CacheManager.getInstance(context).setSelectedPosition(-1);
        activity = null;
        if (handler != null) {
            // Removing the pending tick stops the countdown from re-posting itself after detach.
            handler.removeCallbacks(countdownTask);
            handler = null;
        }
    }
}
