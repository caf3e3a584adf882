/*
 * Runs a purchase. requestBuy posts a BuyRequest, and on success it either asks the user to
 * confirm a large amount or starts payment at once through the Alipay or WeChat Pay helper picked
 * by the pay way. The activity is held weakly, so a response that arrives after the activity is
 * gone is dropped, and neither payment nor the caller's callback happens. buyType and payWay are
 * instance fields written by requestBuy and read later by startPay, so a second requestBuy before
 * the first response overwrites them. onPayResult is the static follow-up once payment ends; it
 * posts an event chosen by the buy type.
 */
package com.zenvidor.hongyan.android.function.buy;

import android.app.Activity;
import android.view.View;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.common.MessageDialog;
import com.zenvidor.hongyan.android.function.message.bean.ToggleBean;
import com.zenvidor.hongyan.android.function.mine.mywallet.BalanceChangedEvent;
import com.zenvidor.hongyan.android.function.pay.alipay.AlipayOrderBean;
import com.zenvidor.hongyan.android.function.pay.alipay.AliPayHelper;
import com.zenvidor.hongyan.android.function.pay.wxpay.WXOrderBean;
import com.zenvidor.hongyan.android.function.pay.wxpay.WxPayHelper;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;
import com.zenvidor.hongyan.android.utils.network.RequestError;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 购买辅助类，处理购买逻辑
 */
public class PurchaseHelper {
    /**
     * Last buy type and pay way given to requestBuy. startPay reads them when the response arrives
     * or when the user confirms the price tip.
     */
    private int buyType;
    private int payWay;
    private WeakReference<Activity> activityRef;
    /**
     * Static, so it is shared by every helper instance. Its value is copied into the ToggleBean
     * posted after a buy type 2 purchase.
     */
    private static boolean enabled = false;

    public PurchaseHelper(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public void requestBuy(final int type, final int way, int itemIndex, int scene,
                           final BaseJsonRequest.SimpleCallback<JSONObject> callback) {
        buyType = type;
        payWay = way;
        BuyRequest buyRequest = new BuyRequest(type, way, itemIndex, scene,
                new BaseJsonRequest.SimpleCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        if (activityRef == null || activityRef.get() == null) {
                            return;
                        }
                        Activity activity = activityRef.get();
                        // Amounts of 2000 or more in t_money_by_product (0 when the key is absent)
                        // go through the confirmation dialog first. For example, 1999 pays at once
                        // and 2000 shows the tip. The caller's callback fires right after either
                        // branch, before payment has finished.
                        if (response != null && response.optInt("t_money_by_product") >= 2000) {
                            showPriceTip(activity, response);
                        } else {
                            startPay(activity, response);
                        }
                        if (callback != null) {
                            callback.onSuccess(response);
                        }
                    }

                    @Override
                    public void onFailure(RequestError error) {
                        if (callback != null) {
                            callback.onFailure(error);
                        }
                    }
                });
        // Asynchronous; requestBuy returns before either callback runs.
        buyRequest.post();
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    /**
     * A pay SDK's answer: once paid, the app hears what was bought: coins (buy type 0), VIP (1) or
     * stamps (2).
     */
    public static void onPayResult(boolean paid, final int buyType) {
        // A cancel or failure only shows the cancel toast and posts no event.
        if (!paid) {
            ToastUtils.show(R.string.msg_pay_cancel);
            return;
        }
        ToastUtils.show(R.string.msg_pay_success);
        // A coin purchase only announces a balance change and does not refresh the account.
        if (buyType == 0) {
            BalanceChangedEvent event = new BalanceChangedEvent();
            event.changed = true;
            sfApplication.post(event);
            return;
        }
        // Other buy types refresh the account first and post their event from the runnable given
        // to refresh. A buy type other than 1 or 2 refreshes but posts nothing.
        AccountManager.getInstance().refresh(new Runnable() {
            @Override
            public void run() {
                if (buyType == 1) {
                    sfApplication.post(new BuyPlaceholder());
                } else if (buyType == 2) {
                    ToggleBean event = new ToggleBean();
                    // Reads the static flag when the runnable runs, not when the payment ended.
                    event.enabled = enabled;
                    sfApplication.post(event);
                }
            }
        });
    }

    private void showPriceTip(final Activity activity, final JSONObject response) {
        final MessageDialog messageDialog = new MessageDialog(activity);
        // Two thresholds: 2500 and up gets the higher-amount message, and 2000 to 2499 gets the
        // lower one. For example, 2300 shows the 2000 message.
        if (response.optInt("t_money_by_product") >= 2500) {
            messageDialog.setMessage(R.string.tips_charge_more_than_2500);
        } else {
            messageDialog.setMessage(R.string.tips_charge_more_than_2000);
        }
        messageDialog.setNegativeButton(R.string.title_think_more,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        messageDialog.dismiss();
                    }
                });
        messageDialog.setPositiveButton(R.string.title_buy_continue,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startPay(activity, response);
                    }
                });
        messageDialog.show();
    }

    private void startPay(Activity activity, JSONObject response) {
        // Pay way 0 turns the response into an Alipay order and pays with its signatures. Pay way
        // 1 turns it into a WeChat order. Any other value starts no payment. In both branches Gson
        // re-parses the whole response JSON string into the order bean.
        if (payWay == 0) {
            AlipayOrderBean alipayOrderBean = new Gson().fromJson(response.toString(), AlipayOrderBean.class);
            AliPayHelper alipayHelper = new AliPayHelper(activity);
            alipayHelper.pay(alipayOrderBean.getSignatures(), buyType);
        } else if (payWay == 1) {
            WXOrderBean wxOrderBean = new Gson().fromJson(response.toString(), WXOrderBean.class);
            WxPayHelper wxPayHelper = WxPayHelper.getInstance(activity);
            wxPayHelper.pay(wxOrderBean, buyType);
        }
    }
}
