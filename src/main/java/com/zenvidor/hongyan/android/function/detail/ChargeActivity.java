/*
 * Lets the user choose a coin charge package and a payment way, then starts the payment. onCreate
 * reads the balance and needed-coin extras, fills in the shortfall text and requests the package
 * list. The list's success handler stores the response, asks for the available pay ways and posts
 * a message that makes the Handler build the package grid. updatePayWays shows the buttons for the
 * available ways and picks one. The charge button then routes on payWay: ways 0 and 1 go to
 * PurchaseHelper, and way 2 goes to a web order that opens in a WebView. selectedChargeIndex and
 * payWay are shared state: the radio listeners write them and the click handler reads them.
 */
package com.zenvidor.hongyan.android.function.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.IActivity;
import com.zenvidor.hongyan.android.common.DebouncedClickListener;
import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.function.buy.PayWayRequest;
import com.zenvidor.hongyan.android.function.buy.PurchaseHelper;
import com.zenvidor.hongyan.android.function.detail.view.FlowRadioGroup;
import com.zenvidor.hongyan.android.function.mine.bean.PayChargeBean;
import com.zenvidor.hongyan.android.function.mine.bean.PayChargeBeanV2;
import com.zenvidor.hongyan.android.function.mine.request.PayChargeRequest;
import com.zenvidor.hongyan.android.function.pay.alipay.AliPayHelper;
import com.zenvidor.hongyan.android.function.pay.web.WebPayRequest;
import com.zenvidor.hongyan.android.function.pay.wxpay.WxPayHelper;
import com.zenvidor.hongyan.android.function.webview.WebviewActivity;
import com.zenvidor.hongyan.android.utils.CustomerServiceHelper;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;
import com.zenvidor.hongyan.android.utils.network.RequestError;
import com.zenvidor.hongyan.android.view.CustomRadioButton;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ChargeActivity extends IActivity {

    /**
     * Message code that tells the Handler to build the package grid from chargeList.
     */
    private final int chargeLoadedWhat = 200;
    private Context context;
    private RelativeLayout rootLayout;
    private TextView needMoreCoinsText, chargeNowButton;
    private RadioGroup selectorGroup;
    private FlowRadioGroup flowGroup;
    private WxPayHelper wxPayHelper;
    private AliPayHelper aliPayHelper;
    private ProgressBar loadingBar;
    /**
     * Index of the chosen package in chargeList. Each package button's id is reset to its index,
     * so the checked id can be stored here directly. It starts at 1 to match the item checked by
     * default.
     */
    private int selectedChargeIndex;
    /**
     * Payment way code, 0, 1 or 2, matching the alipay, weixin and union buttons; 0 until a
     * selection changes it.
     */
    private int payWay = 0;
    private int balance;
    private int needCoin;
    private boolean showNeedCoin;
    private CustomRadioButton alipayButton, weixinButton, unionButton;
    /**
     * Stays null until loadChargeList succeeds, so a Handler message before then builds nothing.
     */
    private List<PayChargeBean> chargeList = null;
    private Handler handler;
    private DebouncedClickListener clickListener;
    private FlowRadioGroup.OnItemCheckedListener checkedListener;

    /**
     * Response of the package request; updatePayWays reads its default pay way, so it must be
     * assigned before the pay-way response is handled.
     */
    private PayChargeBeanV2 chargeInfo;

    public ChargeActivity() {
        // A Handler created with no looper argument binds to the looper of the thread running the
        // constructor.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case chargeLoadedWhat:
                        if (chargeList != null) {
                            LinearLayout linearLayout = null;
                            // Each row of packages fills the group's width and wraps its height.
                            ViewGroup.LayoutParams rowParams = new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            // Lays packages out two per row. An even index starts a new horizontal
                            // row with weightSum 2; an odd index appends to that row and then adds
                            // it to flowGroup. Example with 5 items: rows {0,1}, {2,3}, {4}. The
                            // last row is added by the i == size - 1 check because no odd index
                            // follows it.
                            for (int i = 0; i < chargeList.size(); i++) {
                                View chargeItem = LayoutInflater.from(context).inflate(
                                        R.layout.radiobutton_charge_item, null);
                                // Width 0 with weight 1 gives each item half of its row's width.
                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                        0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                                chargeItem.setLayoutParams(lp);
                                ((RadioButton) chargeItem.findViewById(R.id.rb_charge))
                                        .setText(chargeList.get(i).getGold());
                                // The return label is set only when the back value is present and
                                // greater than 0; otherwise the view keeps its layout default.
                                if (chargeList.get(i).getBack() != null
                                        && Integer.valueOf(chargeList.get(i).getBack()) > 0) {
                                    ((TextView) chargeItem.findViewById(R.id.tv_return))
                                            .setText(getString(R.string.paycharge_return,
                                                    chargeList.get(i).getBack()));
                                }
                                ((TextView) chargeItem.findViewById(R.id.tv_payNum))
                                        .setText(getString(R.string.paycharge_pay,
                                                chargeList.get(i).getMoney()));
                                // Pre-checks the second package, which matches the starting value
                                // of selectedChargeIndex.
                                if (i == 1) {
                                    ((RadioButton) chargeItem.findViewById(R.id.rb_charge))
                                            .setChecked(true);
                                }
                                // Replaces the button's id with its index, so onItemChecked
                                // receives the position in chargeList as checkedId.
                                chargeItem.findViewById(R.id.rb_charge).setId(i);
                                if (i % 2 == 0) {
                                    linearLayout = new LinearLayout(context);
                                    linearLayout.setWeightSum(2);
                                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                                    linearLayout.setLayoutParams(rowParams);
                                    linearLayout.addView(chargeItem);
                                    if (i == chargeList.size() - 1) {
                                        flowGroup.addView(linearLayout);
                                    }
                                } else {
                                    if (linearLayout != null) {
                                        linearLayout.addView(chargeItem);
                                        flowGroup.addView(linearLayout);
                                    }
                                }

                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        clickListener = new DebouncedClickListener() {
            @Override
            public void onClickDebounced(View v) {
                // A tap on the root layout closes the screen; only the charge button starts a
                // payment.
                if (v.getId() == R.id.rl_charge_layout) {
                    finish();
                } else if (v.getId() == R.id.tv_charge_now) {
                    // The loading bar stays visible until the chosen request's callback hides it.
                    loadingBar.setVisibility(View.VISIBLE);
                    switch (payWay) {
                        case 0:
                        case 1:
                            PurchaseHelper.setEnabled(false);
                            PurchaseHelper purchaseHelper = new PurchaseHelper(ChargeActivity.this);
                            // Passes the chosen pay way and package index to PurchaseHelper; the
                            // callbacks only hide the loading bar and, on failure, show the first
                            // error message.
                            purchaseHelper.requestBuy(0, payWay, selectedChargeIndex, 0,
                                new BaseJsonRequest.SimpleCallback<JSONObject>() {
                                    @Override
                                    public void onSuccess(JSONObject result) {
                                        loadingBar.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onFailure(RequestError error) {
                                        loadingBar.setVisibility(View.GONE);
                                        ToastUtils.show(error.getFirstMessage());
                                    }
                                });
                            break;
                        case 2:
                            // Way 2 sends a GET to the yeepayorder API with the package index as
                            // the charge parameter. The returned string is then opened in
                            // WebviewActivity.
                            WebPayRequest request = new WebPayRequest(ServerUrls.buildApiUrl("yeepayorder") + "?charge=" + selectedChargeIndex, new BaseJsonRequest.SimpleCallback<String>() {
                                @Override
                                public void onSuccess(String s) {
                                    loadingBar.setVisibility(View.GONE);
                                    WebviewActivity.start(context, s);
                                }

                                @Override
                                public void onFailure(RequestError requestError) {
                                    loadingBar.setVisibility(View.GONE);
                                    // On failure, shows the first error's message through
                                    // CustomerServiceHelper instead of a toast.
                                    CustomerServiceHelper.showError(requestError.getErrors().get(0).getMessage());
                                }
                            });
                            request.get();
                            break;
                        default:
                            break;
                    }


                }

            }
        };

        // Records the checked package index; the value is read only when the charge button is
        // pressed.
        checkedListener = new FlowRadioGroup.OnItemCheckedListener() {
            @Override
            public void onItemChecked(FlowRadioGroup group, int checkedId) {
                selectedChargeIndex = checkedId;
            }
        };
    }

    /**
     * Shows the needed-coin section by default.
     */
    public static void startCharge(Context context, int balance, int need_charge) {
        startCharge(context, balance, need_charge, true);
    }

    /**
     * The extra keys written here are the same ones onCreate reads, so both must change together.
     */
    public static void startCharge(Context context, int balance, int need_charge,
                                   boolean show_need_coin) {
        Intent intent = new Intent();
        intent.putExtra("girl_charge_balance", balance);
        intent.putExtra("girl_charge_needCoin", need_charge);
        intent.putExtra("girl_charge_is_show_needcoin", show_need_coin);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, ChargeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge);
        context = this;
        wxPayHelper = new WxPayHelper(context);
        aliPayHelper = new AliPayHelper(ChargeActivity.this);
        // Missing extras become 0 and false, so launching without startCharge hides the
        // needed-coin section.
        balance = getIntent().getIntExtra("girl_charge_balance", 0);
        needCoin = getIntent().getIntExtra("girl_charge_needCoin", 0);
        showNeedCoin = getIntent().getBooleanExtra("girl_charge_is_show_needcoin", false);
        initViews();
        loadChargeList();
    }

    /**
     * 初始化界面以及数据显示
     */
    private void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.rl_charge_layout);
        needMoreCoinsText = (TextView) findViewById(R.id.tv_need_more_coins);
        chargeNowButton = (TextView) findViewById(R.id.tv_charge_now);
        selectorGroup = (RadioGroup) findViewById(R.id.rg_charge_selector);
        flowGroup = (FlowRadioGroup) findViewById(R.id.frg_charge_layout);
        // Example: balance 30 and needCoin 100 give -70, so the text shows 70 more coins. Balance
        // 120 gives 50, so the text shows 0 and the section is hidden.
        int shouldChargeCount = balance - needCoin;
        if (shouldChargeCount < 0) {
            needMoreCoinsText.setText(Html.fromHtml(String.format(getResources().getString(
                    R.string.charge_hongyan_coin_need_more), "" + (-shouldChargeCount))));
        } else {
            needMoreCoinsText.setText(Html.fromHtml(String.format(
                    getResources().getString(R.string.charge_hongyan_coin_need_more), "" + 0)));
            findViewById(R.id.ll_charge_need_coin_layout).setVisibility(View.GONE);
        }
        // This overrides the visibility set just above: with showNeedCoin true, the section shows
        // even when the balance already covers the need.
        if (showNeedCoin) {
            findViewById(R.id.ll_charge_need_coin_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_charge_need_coin_layout).setVisibility(View.GONE);
        }
        // Default package index, matching the item checked by default when the grid is built.
        selectedChargeIndex = 1;
        loadingBar = (ProgressBar) findViewById(R.id.loading);
        // Must run after rootLayout, chargeNowButton and both groups are found. The pay-way
        // buttons below are first used in updatePayWays, after a network response.
        bindListeners();
        alipayButton = (CustomRadioButton) findViewById(R.id.rb_alipay);
        weixinButton = (CustomRadioButton) findViewById(R.id.rb_weixin);
        unionButton = (CustomRadioButton) findViewById(R.id.rb_union);
    }

    /**
     * 初始化监听事件
     */
    private void bindListeners() {
        rootLayout.setOnClickListener(clickListener);
        chargeNowButton.setOnClickListener(clickListener);
        flowGroup.setOnCheckedChangeListener(checkedListener);
        selectorGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked button to a way code by its position among the group's first
                // three children, so reordering them in the layout changes which code each one
                // sends.
                if (checkedId == group.getChildAt(0).getId()) {
                    payWay = 0;
                } else if (checkedId == group.getChildAt(1).getId()) {
                    payWay = 1;
                } else if (checkedId == group.getChildAt(2).getId()) {
                    payWay = 2;
                }
            }
        });
    }

    /**
     * The response maps way codes to strings, and a non-empty string marks a way as available.
     */
    public void loadPayWays() {
        PayWayRequest request = new PayWayRequest(new BaseJsonRequest.SimpleCallback<Map<Integer, String>>() {
            @Override
            public void onSuccess(Map<Integer, String> integerStringMap) {
                updatePayWays(integerStringMap);
            }

            @Override
            public void onFailure(RequestError error) {
                ToastUtils.show(error.getFirstMessage());
            }
        });
        request.post();
    }

    private void updatePayWays(Map<Integer, String> integerStringMap) {
        // Example: a map holding only {1: non-empty} hides alipay and union, shows weixin and
        // selects it because the map size is 1.
        if (!TextUtils.isEmpty(integerStringMap.get(0))) {
            alipayButton.setVisibility(View.VISIBLE);
            if (integerStringMap.size() == 1) {
                selectPayWay(0);
            }
        } else {
            alipayButton.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(integerStringMap.get(1))) {
            weixinButton.setVisibility(View.VISIBLE);
            if (integerStringMap.size() == 1) {
                selectPayWay(1);
            }
        } else {
            weixinButton.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(integerStringMap.get(2))) {
            unionButton.setVisibility(View.VISIBLE);
            if (integerStringMap.size() == 1) {
                selectPayWay(2);
            }
        } else {
            unionButton.setVisibility(View.GONE);
        }
        // When several ways exist, the server's default is selected; when it has no entry, the
        // first visible button wins, in the order alipay, weixin, union.
        if (integerStringMap.size() > 1 && TextUtils.isEmpty(integerStringMap.get(chargeInfo.getDefault_selected_pay_way()))) {
            if (alipayButton.getVisibility() == View.VISIBLE) {
                selectPayWay(0);
            } else if (weixinButton.getVisibility() == View.VISIBLE) {
                selectPayWay(1);
            } else if (unionButton.getVisibility() == View.VISIBLE) {
                selectPayWay(2);
            }
        } else if (integerStringMap.size() > 1) {
            // The server's default way has an entry here, so it is selected directly.
            selectPayWay(chargeInfo.getDefault_selected_pay_way());
        }
    }

    /**
     * Checks the matching button and also writes payWay directly, so payWay is set even if
     * checking the button does not trigger the group listener. Codes outside 0 to 2 change
     * nothing.
     */
    private void selectPayWay(int position) {
        switch (position) {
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
            default:
                break;
        }
    }

    public void loadChargeList() {
        PayChargeRequest request = new PayChargeRequest(ServerUrls.buildApiUrl("paycharge"), new BaseJsonRequest.SimpleCallback<PayChargeBeanV2>() {

            @Override
            public void onSuccess(PayChargeBeanV2 payChargeBeanV2) {
                // This must be assigned before loadPayWays, because updatePayWays reads the
                // default pay way from it.
                chargeInfo = payChargeBeanV2;
                // Kept for the Handler, which builds the grid from this list on the main thread.
                chargeList = payChargeBeanV2.getPayChargeBeanList();
                // Starting the pay-way request only here means its response cannot arrive before
                // chargeInfo is assigned.
                loadPayWays();
                // 显示金额,完成赋值
                handler.sendEmptyMessage(chargeLoadedWhat);
            }

            @Override
            public void onFailure(RequestError error) {
                // On failure, no grid is built and no pay ways are requested; chargeList stays
                // null.
                ToastUtils.show(error.getFirstMessage());
            }
        });
        request.post();
    }
}
