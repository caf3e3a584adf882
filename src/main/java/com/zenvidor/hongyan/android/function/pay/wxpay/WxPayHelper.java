/*
 * Keeps one lazily created shared instance. pay passes the order's prepay id to PayService.pay and
 * forwards the result, with buyType, to PurchaseHelper.onPayResult.
 */
package com.zenvidor.hongyan.android.function.pay.wxpay;

import android.content.Context;

import com.zenvidor.hongyan.android.function.buy.PurchaseHelper;

import standin.billing.PayService;

/**
 * Pays an order with WeChat Pay; PurchaseHelper tells the app what was bought.
 */
public class WxPayHelper {

    private static WxPayHelper instance;

    /**
     * The constructor is public, so code can still build more instances beside the shared one.
     */
    public WxPayHelper(Context context) {
    }

    public static synchronized WxPayHelper getInstance(Context context) {
        if (instance == null) {
            instance = new WxPayHelper(context);
        }
        return instance;
    }

    public void pay(WXOrderBean order, int buyType) {
        PurchaseHelper.onPayResult(PayService.pay(order.getPrepayid()), buyType);
    }
}
