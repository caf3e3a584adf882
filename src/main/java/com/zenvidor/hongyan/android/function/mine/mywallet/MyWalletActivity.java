/*
 * Drives the wallet screen: it shows the coin balance, an advert banner and a grid of charge
 * packages, lets the user pick a package and a payment way, and starts the payment. onCreate
 * requests the advert and the charge list. The charge-list reply stores the config, then requests
 * the available payment ways, and posts a message to the handler, which builds the package grid on
 * the main thread. The listeners write payWay and selectedCharge, and the charge button reads both
 * when it starts a payment. The balance is reloaded on every resume and whenever a
 * BalanceChangedEvent reports a change.
 */
package com.zenvidor.hongyan.android.function.mine.mywallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.common.DebouncedClickListener;
import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.function.buy.PayWayRequest;
import com.zenvidor.hongyan.android.function.buy.PurchaseHelper;
import com.zenvidor.hongyan.android.function.detail.view.FlowRadioGroup;
import com.zenvidor.hongyan.android.function.mine.bean.PayChargeBean;
import com.zenvidor.hongyan.android.function.mine.bean.PayChargeBeanV2;
import com.zenvidor.hongyan.android.function.mine.request.AdvertRequest;
import com.zenvidor.hongyan.android.function.mine.request.PayChargeRequest;
import com.zenvidor.hongyan.android.function.mine.request.WalletBalanceRequest;
import com.zenvidor.hongyan.android.function.mine.mywallet.tradequery.TradeQueryActivity;
import com.zenvidor.hongyan.android.function.pay.alipay.AliPayHelper;
import com.zenvidor.hongyan.android.function.pay.web.WebPayRequest;
import com.zenvidor.hongyan.android.function.pay.wxpay.WxPayHelper;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.AdvertBean;
import com.zenvidor.hongyan.android.function.recommend.girl.view.CoverFlowBanner;
import com.zenvidor.hongyan.android.function.webview.WebviewActivity;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.CustomerServiceHelper;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;
import com.zenvidor.hongyan.android.utils.network.RequestError;
import com.zenvidor.hongyan.android.view.CustomRadioButton;
import com.zenvidor.hongyan.android.view.SimpleActionBar;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的钱包
 */
public class MyWalletActivity extends SystemBarTintActivity {
    private final String tag;
    private Context context;
    private TextView chargeNowButton;
    private RadioGroup chargeSelector;
    private FlowRadioGroup chargeLayout;
    private WxPayHelper wxPay;
    private AliPayHelper aliPay;
    /**
     * Uses 0 for alipay, 1 for weixin and 2 for union, matching selectPayWay and the switch in the
     * charge button; it stays 0 until a way is selected.
     */
    private int payWay;//已选择的充值方式
    /**
     * Message code that makes the handler build the package grid.
     */
    private final int chargeListWhat = 200;
    /**
     * Message code that makes the handler show the advert banner.
     */
    private final int advertWhat = 201;
    private List<PayChargeBean> payCharges;
    private ProgressBar loadingBar;
    /**
     * Position of the checked package in payCharges, sent as the charge parameter; initViews sets
     * it to 1 to match the item the handler checks by default.
     */
    private int selectedCharge;
    private LinearLayout advertLayout;
    /**
     * Width-to-height ratio passed to the banner; the 0.4 default is replaced in showAdvert once
     * an advert arrives.
     */
    private float advertRatio;
    private int balance;
    private TextView balanceView;
    private AdvertBean advert;
    private CustomRadioButton alipayButton, weixinButton, unionButton;
    /**
     * Stays null until the charge list loads; updatePayWays reads its default pay way, so pay ways
     * are requested only after this is set.
     */
    private PayChargeBeanV2 chargeConfig;
    {
        // Runs during construction, before onCreate.
        tag = this.getClass().getSimpleName();
        payWay = 0;
        payCharges = null;
        advertRatio = 0.4f;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        context = this;
        // The payment helpers are created before any listener can start a payment.
        wxPay = new WxPayHelper(context);
        aliPay = new AliPayHelper(this);
        initViews();
        bindListeners();
        // The advert and charge-list requests run independently, and each reply is rendered
        // through its own handler message.
        loadAdvert();
        loadChargeList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the balance refreshes after a payment flow or
        // the trade query screen.
        loadBalance();
    }

    /**
     * Must run before bindListeners, which attaches listeners to the views stored here.
     */
    public void initViews() {
        SimpleActionBar actionBar = (SimpleActionBar) findViewById(R.id.title_bar);
        actionBar.setTitle(R.string.title_mywallet);
        actionBar.setOnBackClickListener(backClickListener);

        chargeNowButton = (TextView) findViewById(R.id.tv_charge_now);
        chargeSelector = (RadioGroup) findViewById(R.id.rg_charge_selector);
        chargeLayout = (FlowRadioGroup) findViewById(R.id.frg_charge_layout);
        balanceView = (TextView) findViewById(R.id.tv_hongyanbiBanlance);
        loadingBar = (ProgressBar) findViewById(R.id.loading);
        selectedCharge = 1;
        advertLayout = (LinearLayout) findViewById(R.id.ll_advert);
        alipayButton = (CustomRadioButton) findViewById(R.id.rb_alipay);
        weixinButton = (CustomRadioButton) findViewById(R.id.rb_weixin);
        unionButton = (CustomRadioButton) findViewById(R.id.rb_union);
    }

    /*调用后台接口,获取用户支持的支付方式*/
    public void loadPayWays() {
        // Called only from the charge-list success callback, so chargeConfig is already set when
        // updatePayWays runs.
        new PayWayRequest(new BaseJsonRequest.SimpleCallback<Map<Integer, String>>() {
            @Override
            public void onSuccess(Map<Integer, String> body) {
                updatePayWays(body);
            }

            @Override
            public void onFailure(RequestError error) {
                ToastUtils.show(error.getErrorMessage());
            }
        }).post();
    }

    /**
     * Keys 0, 1 and 2 map to alipay, weixin and union; a button is hidden when its key is absent
     * or has an empty name. For example, with {1: name}, alipay and union are hidden, weixin is
     * shown, and the size-1 check selects way 1.
     */
    private void updatePayWays(Map<Integer, String> payWays) {
        //只有一种方式的时候直接选中它,有可能是支付宝或微信或易宝
        if (TextUtils.isEmpty(payWays.get(0))) {
            alipayButton.setVisibility(View.GONE);
        } else {
            alipayButton.setVisibility(View.VISIBLE);
            if (payWays.size() == 1) {
                selectPayWay(0);   //0 为支付宝
            }
        }
        if (TextUtils.isEmpty(payWays.get(1))) {
            weixinButton.setVisibility(View.GONE);
        } else {
            weixinButton.setVisibility(View.VISIBLE);
            if (payWays.size() == 1) {
                selectPayWay(1);   //1 为微信
            }
        }
        if (TextUtils.isEmpty(payWays.get(2))) {
            unionButton.setVisibility(View.GONE);
        } else {
            unionButton.setVisibility(View.VISIBLE);
            if (payWays.size() == 1) {
                selectPayWay(2);   //2 为易宝
            }
        }

        // Runs only when several ways are offered. When the configured default key has no name, it
        // checks alipay, weixin and union in that order and selects the first visible one;
        // otherwise it selects the default.
        if (payWays.size() > 1 && TextUtils.isEmpty(payWays.get(chargeConfig.getDefault_selected_pay_way()))) { //默认支付方式不可用时选中第一个可见的方式
            if (alipayButton.getVisibility() == View.VISIBLE) {
                selectPayWay(0);
            } else if (weixinButton.getVisibility() == View.VISIBLE) {
                selectPayWay(1);
            } else if (unionButton.getVisibility() == View.VISIBLE) {
                selectPayWay(2);
            }
        } else if (payWays.size() > 1) {
            // The default is passed straight through; a value outside 0–2 matches no case in
            // selectPayWay and leaves payWay unchanged.
            selectPayWay(chargeConfig.getDefault_selected_pay_way());
        }
    }

    /**
     * Checks the matching button and records the way; any other value does nothing.
     */
    private void selectPayWay(int type) {
        switch (type) {
            case 0:
                alipayButton.setChecked(true);
                payWay = 0;
                break;
            case 1:
                weixinButton.setChecked(true);
                payWay = 1;
                break;
            case 2:
                unionButton.setChecked(true);
                payWay = 2;
                break;
        }
    }

    public void loadAdvert() {
        // The result is kept in the advert field, and rendering is deferred to the handler through
        // advertWhat.
        new AdvertRequest(ServerUrls.buildApiUrl("useradvertrecharge")
                , new BaseJsonRequest.SimpleCallback<AdvertBean>() {
            @Override
            public void onSuccess(AdvertBean result) {
                advert = result;
                handler.sendEmptyMessage(advertWhat);
            }

            @Override
            public void onFailure(RequestError error) {
                ToastUtils.show(error.getErrorMessage());
            }
        }).post();
    }

    public void loadBalance() {
        // Sent as a GET; unlike the other loaders, it updates the balance text directly inside the
        // callback.
        new WalletBalanceRequest(new BaseJsonRequest.SimpleCallback<Integer>() {
            @Override
            public void onSuccess(Integer data) {
                balance = data;
                balanceView.setText(balance + "");
            }

            @Override
            public void onFailure(RequestError error) {
                ToastUtils.show(error.getErrorMessage());
            }
        }).get();
    }

    public void loadChargeList() {
        new PayChargeRequest(ServerUrls.buildApiUrl("paycharge")
                , new BaseJsonRequest.SimpleCallback<PayChargeBeanV2>() {
            @Override
            public void onSuccess(PayChargeBeanV2 result) {

                // Stored before loadPayWays is called, because updatePayWays reads the default pay
                // way from it.
                chargeConfig = result;
                payCharges = result.getPayChargeBeanList();
                loadPayWays();
                // Grid building is posted to the handler rather than done inline.
                handler.sendEmptyMessage(chargeListWhat);
            }

            @Override
            public void onFailure(RequestError error) {
                ToastUtils.show(error.getErrorMessage());
            }

        }).post();
    }

    public void showAdvert() {
        // The float cast avoids integer division; for example, w 750 and h 300 give 2.5. The ratio
        // is computed even when the advert list is empty.
        advertRatio = (float) advert.getRatio().getW() / advert.getRatio().getH();
        // With no adverts the whole advert area is hidden; otherwise one banner is added.
        if (advert.getAdvert().size() < 1) {
            advertLayout.setVisibility(View.GONE);
        } else {
            CoverFlowBanner coverFlowBanner = new CoverFlowBanner(this);
            coverFlowBanner.setData(advert.getAdvert(), true, advertRatio);
            coverFlowBanner.setOrigin("mywallet");
            advertLayout.addView(coverFlowBanner);
        }
    }

    private void bindListeners() {
        chargeNowButton.setOnClickListener(chargeNowClickListener);
        chargeLayout.setOnCheckedChangeListener(chargeCheckedListener);
        findViewById(R.id.tv_trade_query).setOnClickListener(queryClickListener);
        // Maps the checked id to payWay by child position, so the order of the children must stay
        // alipay, weixin, union; an id matching none of them leaves payWay unchanged.
        chargeSelector.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == radioGroup.getChildAt(0).getId()) {
                    payWay = 0;
                } else if (i == radioGroup.getChildAt(1).getId()) {
                    payWay = 1;
                } else if (i == radioGroup.getChildAt(2).getId()) {
                    payWay = 2;
                }
            }
        });

    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    /**
     * 订单查询
     */
    private View.OnClickListener queryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Logs an analytics event before opening the trade query screen.
            MobclickAgent.onEvent(context, "my_wallet_query");
            Intent intent = new Intent(MyWalletActivity.this, TradeQueryActivity.class);
            startActivity(intent);
        }
    };

    /**
     * 渲染价格列表
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case chargeListWhat:
                    // Does nothing if the charge list has not arrived.
                    if (payCharges != null) {
                        LinearLayout linearLayout = null;
                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams
                                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Places packages two per row: an even index starts a new horizontal row,
                        // and an odd index fills it and attaches it. For example, 5 packages give
                        // rows (0,1), (2,3) and (4).
                        for (int i = 0; i < payCharges.size(); i++) {
                            View view = LayoutInflater.from(context).inflate(
                                    R.layout.radiobutton_charge_item, null);
                            LinearLayout.LayoutParams layoutParams =
                                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                            view.setLayoutParams(layoutParams);
                            ((RadioButton) view.findViewById(R.id.rb_charge))
                                    .setText(payCharges.get(i).getGold());
                            // The bonus line is filled only when back is present and parses to a
                            // number above zero.
                            if (payCharges.get(i).getBack() != null && Integer.valueOf(payCharges.get(i).getBack()) > 0) {
                                ((TextView) view.findViewById(R.id.tv_return))
                                        .setText(getString(R.string.paycharge_return, payCharges.get(i).getBack()));
                            }
                            ((TextView) view.findViewById(R.id.tv_payNum))
                                    .setText(getString(R.string.paycharge_pay, payCharges.get(i).getMoney()));
                            // Index 1 is checked by default, matching the initial selectedCharge
                            // of 1.
                            if (i == 1) {
                                ((RadioButton) view.findViewById(R.id.rb_charge)).setChecked(true);
                            }
                            // The radio button's id is replaced by its list position, so ids in
                            // the grid run 0, 1, 2 and so on.
                            view.findViewById(R.id.rb_charge).setId(i);
                            if (i % 2 == 0) {
                                linearLayout = new LinearLayout(context);
                                linearLayout.setWeightSum(2.0f);
                                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                                linearLayout.setLayoutParams(params);
                                linearLayout.addView(view);
                                // A final package at an even index would otherwise sit in a row
                                // that never gets attached.
                                if (i == payCharges.size() - 1) {
                                    chargeLayout.addView(linearLayout);
                                }
                            } else if (linearLayout != null) {
                                // The null check covers an odd index reached without a started
                                // row.
                                linearLayout.addView(view);
                                chargeLayout.addView(linearLayout);
                            }
                        }
                    }
                    break;
                case advertWhat:
                    showAdvert();
                    break;
                default:
                    break;
            }
        }
    };


    private FlowRadioGroup.OnItemCheckedListener chargeCheckedListener = new FlowRadioGroup.OnItemCheckedListener() {
        @Override
        public void onItemChecked(FlowRadioGroup group, int index) {
            // Records the package position reported by the grid, which the charge button sends.
            selectedCharge = index;
        }
    };

    /*对充值进行点击监听*/
    private DebouncedClickListener chargeNowClickListener = new DebouncedClickListener() {
        @Override
        public void onClickDebounced(View v) {
            // Starts a payment only for the charge button's own id.
            if (v.getId() == R.id.tv_charge_now) {
                MobclickAgent.onEvent(context, "my_wallet_chongzhi");

                // Shown before the request; every success and failure callback below hides it
                // again.
                loadingBar.setVisibility(View.VISIBLE);
                switch (payWay) {
                    case 0:
                    // Alipay and weixin share the purchase helper path, which receives payWay and
                    // selectedCharge.
                    case 1:
                        new PurchaseHelper(MyWalletActivity.this)
                                .requestBuy(0, payWay, selectedCharge, 0,
                                        new BaseJsonRequest.SimpleCallback<JSONObject>() {
                                            @Override
                                            public void onSuccess(JSONObject result) {
                                                loadingBar.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onFailure(RequestError error) {
                                                loadingBar.setVisibility(View.GONE);
                                                ToastUtils.show(error.getErrorMessage());
                                            }
                                        });
                        break;

                    case 2:
                        // The package position goes in the query string; for example, position 3
                        // gives "?charge=3".
                        new WebPayRequest(ServerUrls.buildApiUrl("yeepayorder") + "?charge=" + selectedCharge
                                , new BaseJsonRequest.SimpleCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                loadingBar.setVisibility(View.GONE);
                                // Opens the returned string in the in-app web view.
                                WebviewActivity.start(context, result);
                            }

                            @Override
                            public void onFailure(RequestError error) {
                                loadingBar.setVisibility(View.GONE);
                                // Shows only the first error's message.
                                CustomerServiceHelper.showMessage(error.getErrors().get(0).getMessage());
                            }
                        }).get();
                        break;
                }
            }
        }
    };

    /**
     * Reloads the balance only when the event reports a change.
     */
    public void onEventMainThread(BalanceChangedEvent event) {
        if (event.changed) {
            loadBalance();
        }
    }

}
