/*
 * Checkout screen for either a VIP plan (buyType 1) or a stamp package (buyType 2). The static
 * factories pack the order into Intent extras, and onCreate unpacks them into fields. For VIP
 * orders, each onResume fetches the wallet balance and the available channels from the server,
 * then showPayWays reveals and preselects the Alipay, weixin and hongyanbi radios. Stamp orders
 * take their channels from the intent through setupPayWays instead. selectPayWay keeps the radios,
 * currentPayWay and the price label in step; the pay button then either spends wallet coins
 * through payWithGold after a balance check or passes the chosen channel to PurchaseHelper, and
 * bus events show a success dialog or finish with RESULT_OK.
 */
package com.zenvidor.hongyan.android.function.buy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.common.bean.Discount;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.buy.stamp.YouPiaoConfigBean;
import com.zenvidor.hongyan.android.function.common.NotEnoughGoldDialog;
import com.zenvidor.hongyan.android.function.message.bean.ToggleBean;
import com.zenvidor.hongyan.android.function.message.bean.ToggleSettingBean;
import com.zenvidor.hongyan.android.function.mine.request.WalletBalanceRequest;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;
import com.zenvidor.hongyan.android.utils.network.RequestError;
import com.zenvidor.hongyan.android.view.SimpleActionBar;

import java.util.Map;

import org.json.JSONObject;

public class BuyActivity extends SystemBarTintActivity{
    private RelativeLayout rootLayout;
    private Button payButton;
    private RadioButton hongyanbiRadio;
    private RadioButton weixinRadio;
    private RadioButton alipayRadio;
    private SimpleActionBar titleBar;
    private View noNetworkLayout;
    private TextView priceText;
    private ProgressBar loadingBar;

    private LinearLayout contentLayout;

    private TextView productNameText;

    private TextView giftFeeText;

    private TextView discountText1;
    private TextView discountText2;
    private TextView discountText3;

    /**
     * Number of VIP months used in the product name and the success dialog; falls back to 3 when
     * the extra is absent, as it is in intents built by createYouPiaoIntent.
     */
    private int month;
    private int price;
    /**
     * Item id sent with every purchase request; for buyType 2 bindYouPiaoItem overwrites it with
     * the stamp item's index.
     */
    private int buyItemId;
    /**
     * Coin cost of a hongyanbi payment, compared against walletBalance before payWithGold runs and
     * shown as the price when that channel is selected.
     */
    private int goldAmount;
    private String giftFee;

    // 1: VIP, 2: 邮票
    private int buyType;

    private Context context;

    private int scene;

    /**
     * Channel code to channel name, as returned by PayWayForBuyVipRequest; stays null until that
     * request succeeds, which never happens for stamp orders because onResume only loads it for
     * buyType 1.
     */
    private Map<Integer, String> payChannels;

    /**
     * Channel codes passed in by createYouPiaoIntent; only setupPayWays reads them.
     */
    private int[] payWays;

    /**
     * Read two ways: showPayWays compares it with a channel code, while setupPayWays uses it as an
     * index into payWays.
     */
    private int selectedPayWay;

    /**
     * Per-channel price multipliers where 1 means no discount; a value of 0.8 is shown as 80
     * through (int)(0.8 * 100).
     */
    private float[] discounts;

    private YouPiaoConfigBean.YouPiaoItem youPiaoItem;

    /**
     * Channel codes; they are also the keys of payChannels and the values carried in payWays.
     */
    private final int payWayAlipay = 0;
    private final int payWayWeixin = 1;
    private final int payWayHongyanbi = 10;
    /**
     * Decides which branch the pay button takes; stays weixin until selectPayWay picks another
     * channel.
     */
    private int currentPayWay = payWayWeixin;

    /**
     * Stays 0 until the balance request succeeds, so for any positive goldAmount a coin payment
     * opens the not-enough-gold dialog until then.
     */
    private int walletBalance = 0;



    /**
     * The extra keys written here must match the ones onCreate reads; discount may be null, which
     * leaves every discount label hidden.
     */
    public static Intent createGoldIntent(Context context, int buyType,
                                          int buyItemId, int month,
                                          int price, int goldAmount,
                                          String giftFee, int scene,
                                          int selectedPayWay, Discount discount){
        Intent intent = new Intent(context, BuyActivity.class);
        intent.putExtra("buyType", buyType);
        intent.putExtra("month", month);
        intent.putExtra("price", price);
        intent.putExtra("buy_item", buyItemId);
        intent.putExtra("gold", goldAmount);
        intent.putExtra("songhuafei", giftFee);
        intent.putExtra("scene", scene);
        intent.putExtra("selected_payway", selectedPayWay);
        intent.putExtra("discount", discount);

        return intent;
    }

    /** Checkout of one VIP plan, weixin preselected. */
    public static void start(Context context, int buyItemId, int month, int price, int goldAmount) {
        context.startActivity(createGoldIntent(context, 1, buyItemId, month, price, goldAmount, "", 31, 1, null));
    }


    /**
     * Writes no price, month or gold extras, so onCreate falls back to 0, 3 and 0 for them.
     * payways must be non-null whenever youPiaoItem is set, because setupPayWays iterates over it.
     */
    public static Intent createYouPiaoIntent(Context context, int buyType, int[] payways,
                                             YouPiaoConfigBean.YouPiaoItem youPiaoItem,
                                          int scene, int selectedPayWay, Discount discount){
        Intent intent = new Intent(context, BuyActivity.class);
        intent.putExtra("buyType", buyType);
        intent.putExtra("youpiao_item", youPiaoItem);
        intent.putExtra("payway", payways);
        intent.putExtra("scene", scene);
        intent.putExtra("selected_payway", selectedPayWay);
        intent.putExtra("discount", discount);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy2);

        context = this;

        // 获取month/price等信息
        month = getIntent().getIntExtra("month", 3);
        price = getIntent().getIntExtra("price", 0);
        buyItemId = getIntent().getIntExtra("buy_item", 0);
        goldAmount = getIntent().getIntExtra("gold", 0);
        giftFee = getIntent().getStringExtra("songhuafei");
        buyType = getIntent().getIntExtra("buyType", 1);
        youPiaoItem = (YouPiaoConfigBean.YouPiaoItem) getIntent().getSerializableExtra("youpiao_item");
        payWays = getIntent().getIntArrayExtra("payway");
        selectedPayWay = getIntent().getIntExtra("selected_payway", 0);
        Discount discount = (Discount) getIntent().getSerializableExtra("discount");
        // A missing discount leaves discounts null, and every discount check treats null as no
        // discount at all.
        if(discount != null){
            discounts = discount.getAndroid();
        }

        // Must run before bindYouPiaoItem, which writes into the views looked up here.
        initViews();

        if(buyType == 2){
            bindYouPiaoItem();
        }

        // Only read when the pay button sends a purchase request, so reading it after the views
        // are bound has no effect on the display; defaults to 31, the same value start passes.
        scene = getIntent().getIntExtra("scene", 31);
    }


    private void initViews() {
        rootLayout = (RelativeLayout)findViewById(R.id.activity_buy2);
        payButton = (Button) findViewById(R.id.btn_pay);
        hongyanbiRadio = (RadioButton) findViewById(R.id.btn_hongyanbi);
        weixinRadio = (RadioButton) findViewById(R.id.btn_weixin);
        alipayRadio = (RadioButton) findViewById(R.id.btn_alipay);
        titleBar = (SimpleActionBar) findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.title_recharge_online));
        noNetworkLayout = findViewById(R.id.ll_no_network_layout);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        loadingBar = (ProgressBar) findViewById(R.id.loading);

        //初始化价格和其它属性
        productNameText = (TextView) findViewById(R.id.tv_productName);
        giftFeeText = (TextView) findViewById(R.id.tv_songhuafei);
        priceText = (TextView) findViewById(R.id.tv_price);

        titleBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        alipayRadio.setOnClickListener(clickListener);
        weixinRadio.setOnClickListener(clickListener);
        payButton.setOnClickListener(clickListener);
        hongyanbiRadio.setOnClickListener(clickListener);
        noNetworkLayout.setOnClickListener(clickListener);

        // Checked by default to match the initial currentPayWay, until a server or intent channel
        // list selects something else.
        weixinRadio.setChecked(true);

        discountText1 = (TextView) findViewById(R.id.tv_discount1);
        discountText2 = (TextView) findViewById(R.id.tv_discount2);
        discountText3 = (TextView) findViewById(R.id.tv_discount3);
    }


    /**
     * 拉取支付信息
     */
    private void loadPayInfo() {
        // 获取钱包余额
        WalletBalanceRequest request = new WalletBalanceRequest(new BaseJsonRequest.SimpleCallback<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                walletBalance = integer;
                hongyanbiRadio.setText(Html.fromHtml(String.format(getString(R.string.mywallet_ballance),walletBalance)));
            }

            @Override
            public void onFailure(RequestError requestError) {
                ToastUtils.show(requestError.getErrorMessage());
            }
        });
        // The balance request and the channel request run independently, so the balance label may
        // update before or after the channel radios appear.
        request.post();

        // On success this hides the spinner, stores the map, fills in the order fields, then
        // reveals the channels. On failure it shows the no-network layout, and tapping that layout
        // retries loadPayInfo.
        PayWayForBuyVipRequest payWayForBuyVipRequest = new PayWayForBuyVipRequest(new BaseJsonRequest.SimpleCallback<Map<Integer,String>>() {
            @Override
            public void onSuccess(Map<Integer, String> integerStringMap) {
                loadingBar.setVisibility(View.GONE);
                payChannels = integerStringMap;
                showOrderInfo();
                showPayWays(integerStringMap);
            }

            @Override
            public void onFailure(RequestError requestError) {
                loadingBar.setVisibility(View.GONE);
                noNetworkLayout.setVisibility(View.VISIBLE);
            }
        });
        payWayForBuyVipRequest.post();
    }

    /**
     * 显示支付方式
     */
    private void showPayWays(Map<Integer, String> integerStringMap) {
        // A channel is shown only when the map has a non-empty name for its code. It is
        // preselected when it is the only entry or matches selectedPayWay; for example, {0:a, 1:b}
        // with selectedPayWay 1 shows both and selects weixin. If nothing matches, currentPayWay
        // keeps its previous value.
        if(!TextUtils.isEmpty(integerStringMap.get(payWayAlipay))){
            alipayRadio.setVisibility(View.VISIBLE);
            if(discounts != null && discounts[0] != 1){
                discountText1.setVisibility(View.VISIBLE);
                discountText1.setText(getString(R.string.msg_discount, (int)(discounts[0] * 100)));
            }

            if(integerStringMap.size() == 1 || selectedPayWay == payWayAlipay){
                selectPayWay(payWayAlipay);
                alipayRadio.setChecked(true);
            }
        }else{
            alipayRadio.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(integerStringMap.get(payWayWeixin))){
            weixinRadio.setVisibility(View.VISIBLE);
            if(discounts != null && discounts[1] != 1){
                discountText2.setVisibility(View.VISIBLE);
                discountText2.setText(getString(R.string.msg_discount, (int)(discounts[1] * 100)));
            }

            if(integerStringMap.size() == 1 || selectedPayWay == payWayWeixin) {
                selectPayWay(payWayWeixin);
                weixinRadio.setChecked(true);
            }
        }else{
            weixinRadio.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(integerStringMap.get(payWayHongyanbi))){
            hongyanbiRadio.setVisibility(View.VISIBLE);
            // Only this index is length-checked, so a two-entry discount array still works when
            // the wallet channel is offered.
            if(discounts != null && discounts.length >= 3 && discounts[2] != 1){
                discountText3.setVisibility(View.VISIBLE);
                discountText3.setText(getString(R.string.msg_discount, (int)(discounts[2] * 100)));
            }

            if(integerStringMap.size() == 1 || selectedPayWay == payWayHongyanbi) {
                selectPayWay(payWayHongyanbi);
                hongyanbiRadio.setChecked(true);
            }
        }else{
            hongyanbiRadio.setVisibility(View.GONE);
        }
    }

    /**
     * 显示订单
     */
    private void showOrderInfo() {
        productNameText.setText(getString(R.string.str_vip_month, month));
        giftFeeText.setText(giftFee + "");
        priceText.setText(getString(R.string.str_rmb_id, price));
        // The order details become visible only after the channel list has arrived.
        contentLayout.setVisibility(View.VISIBLE);
    }


    /**
     * bind youpiao item to ui
     */
    private void bindYouPiaoItem() {
        // With a null item, the content stays hidden and the spinner keeps running.
        if(youPiaoItem != null){
            buyItemId = youPiaoItem.getIndex();
            // A stamp count of 0 shows the forever-chat title instead of a count; a huafei of 0
            // leaves the gift-fee text as the layout defines it.
            if(youPiaoItem.getYoupiao() == 0){
                productNameText.setText(getString(R.string.title_forever_chat));
            }else{
                productNameText.setText(getString(R.string.title_stamp_num_name, youPiaoItem.getYoupiao()));
            }

            if(youPiaoItem.getHuafei() != 0){
                giftFeeText.setText(getString(R.string.msg_songhuafei_num, youPiaoItem.getHuafei()));
            }

            priceText.setText(getString(R.string.str_rmb_id, youPiaoItem.getMoney()));

            // 显示可用的支付方式
            setupPayWays();

            loadingBar.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * setup pay ways
     */
    private void setupPayWays(){
        // Only the Alipay and weixin codes are handled here, and discounts are indexed by position
        // in payWays, not by channel code. For example, payWays {1, 0} with selectedPayWay 0 gives
        // payWays[0] = 1, so weixin is preselected and takes discounts[0].
        for(int i = 0; i < payWays.length;i++){
            if(payWays[i] == payWayAlipay) {
                alipayRadio.setVisibility(View.VISIBLE);
                if(discounts != null && discounts[i] != 1){
                    discountText1.setVisibility(View.VISIBLE);
                    discountText1.setText(getString(R.string.msg_discount, (int)(discounts[i] * 100)));
                }

                if(payWays.length == 1 || payWays[i] == payWays[selectedPayWay]) {
                    selectPayWay(payWayAlipay);
                    alipayRadio.setChecked(true);
                }
            }

            if(payWays[i] == payWayWeixin){
                weixinRadio.setVisibility(View.VISIBLE);
                if(discounts != null && discounts[i] != 1){
                    discountText2.setVisibility(View.VISIBLE);
                    discountText2.setText(getString(R.string.msg_discount, (int)(discounts[i] * 100)));
                }

                if(payWays.length == 1 || payWays[i] == payWays[selectedPayWay]){
                    selectPayWay(payWayWeixin);
                    weixinRadio.setChecked(true);
                }
            }
        }
    }

    /**
     * 选择支付方式
     */
    private void selectPayWay(int payWay){
        // Each case sets all three radios explicitly, so the checked state does not depend on how
        // the radios are grouped in the layout.
        switch (payWay){
            case payWayAlipay:
                alipayRadio.setChecked(true);
                weixinRadio.setChecked(false);
                hongyanbiRadio.setChecked(false);
                currentPayWay = payWayAlipay;

                // For buyType 2 this reads youPiaoItem, so a stamp order needs a non-null item
                // before any RMB channel is selected.
                if (buyType == 1) {
                    priceText.setText(getString(R.string.str_rmb_id, price));
                }else if (buyType == 2) {
                    priceText.setText(getString(R.string.str_rmb_id, youPiaoItem.getMoney()));
                }
                break;

            case payWayWeixin:
                alipayRadio.setChecked(false);
                weixinRadio.setChecked(true);
                hongyanbiRadio.setChecked(false);
                currentPayWay = payWayWeixin;
                priceText.setText(getString(R.string.str_rmb_id, price));

                if (buyType == 1) {
                    priceText.setText(getString(R.string.str_rmb_id, price));
                }else if (buyType == 2) {
                    priceText.setText(getString(R.string.str_rmb_id, youPiaoItem.getMoney()));
                }
                break;

            case payWayHongyanbi:
                alipayRadio.setChecked(false);
                weixinRadio.setChecked(false);
                hongyanbiRadio.setChecked(true);
                currentPayWay = payWayHongyanbi;
                // The coin price uses goldAmount for both buy types.
                priceText.setText(getString(R.string.str_hongyanbi_vip, String.valueOf(goldAmount)));
                break;
        }
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_no_network_layout:
                    noNetworkLayout.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.VISIBLE);
                    loadPayInfo();
                    break;
                case R.id.btn_alipay:
                    selectPayWay(payWayAlipay);
                    break;
                case R.id.btn_weixin:
                    selectPayWay(payWayWeixin);
                    break;
                case R.id.btn_hongyanbi:
                    selectPayWay(payWayHongyanbi);
                    break;
                case R.id.btn_pay:
                    // This blocks payment only when a loaded channel map is empty; a null map,
                    // meaning it is not loaded yet or this is a stamp order, passes through.
                    if(payChannels != null && payChannels.size() <= 0){
                        ToastUtils.show(R.string.msg_cannot_pay);
                        break;
                    }

                    loadingBar.setVisibility(View.VISIBLE);

                    if(currentPayWay == payWayHongyanbi){
                        // For example, a balance of 50 and a cost of 100 opens the dialog and
                        // sends no request.
                        if(walletBalance < goldAmount){
                            loadingBar.setVisibility(View.GONE);
                            NotEnoughGoldDialog dialog = new NotEnoughGoldDialog(BuyActivity.this, walletBalance, goldAmount);
                            dialog.show();
                        }else {
                            payWithGold();
                        }
                    }else{
                        // 获取支付参数
                        PurchaseHelper helper = new PurchaseHelper(BuyActivity.this);
                        // currentPayWay is 0 or 1 here. The success callback only hides the
                        // spinner; the success dialog comes from the BuyPlaceholder event handler.
                        helper.requestBuy(buyType, currentPayWay, buyItemId, scene, new BaseJsonRequest.SimpleCallback<JSONObject>() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                loadingBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onFailure(RequestError requestError) {
                                loadingBar.setVisibility(View.GONE);
                                ToastUtils.show(requestError.getErrorMessage());
                            }
                        });
                    }
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        // VIP orders reload on every resume, so returning from an external payment app refreshes
        // both the balance and the channels; stamp orders rely only on intent data.
        if (buyType == 1) {
            loadPayInfo();
        }

        super.onResume();
    }

    private void payWithGold() {
        VipInfoRequest request = new VipInfoRequest(buyItemId, new BaseJsonRequest.SimpleCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                loadingBar.setVisibility(View.GONE);
                // The balance is reduced locally rather than re-requested; the next onResume
                // fetches the server value again.
                walletBalance -= goldAmount;
                hongyanbiRadio.setText(Html.fromHtml(String.format(getString(R.string.mywallet_ballance),walletBalance)));

                // Once the account refresh completes, a disabled ToggleSettingBean is broadcast
                // through sfApplication.post.
                AccountManager.getInstance().refresh(new Runnable() {
                    @Override
                    public void run() {
                        ToggleSettingBean toggleSettingBean = new ToggleSettingBean();
                        toggleSettingBean.setEnabled(false);
                        sfApplication.post(toggleSettingBean);
                    }
                });
            }

            @Override
            public void onFailure(RequestError requestError) {
                loadingBar.setVisibility(View.GONE);
                ToastUtils.show(requestError.getErrorMessage());
            }
        });

        request.post();
    }

    /**
     * Bus callback for a completed purchase; it only shows the success dialog and leaves the
     * screen open.
     */
    public void onEventMainThread(BuyPlaceholder event){
        // 购买成功，显示提示框
        showBuySuccessDialog();
    }

    /**
     * Closes the checkout with RESULT_OK so the launching screen can react.
     */
    public void onEventMainThread(ToggleBean event){
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 显示购买成功dialog
     */
    private void showBuySuccessDialog(){
        // Skips the dialog while the activity is finishing, because its window would already be
        // going away.
        if (isFinishing()){
            return;
        }

        final BuySuccessDialog dialog = new BuySuccessDialog(this);
        // The format arguments are a line break and the month count wrapped in a pink font tag,
        // both rendered by Html.fromHtml.
        dialog.setDescText(Html.fromHtml(String.format(getString(R.string.str_buy_vip_success_desc), "<br/>", "<font color=\"#FF4683\">" + month + "</font>")));
        dialog.setOkListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    @Override
    public void onBackPressed() {
        // Sets an explicit cancel for the system back key; the title-bar back only calls finish(),
        // which leaves the default result.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
