/*
 * Hands the signed order string to PayService.pay and forwards its result, together with the
 * caller's buyType, to PurchaseHelper.onPayResult within one call.
 */
package com.zenvidor.hongyan.android.function.pay.alipay;

import android.app.Activity;

import com.zenvidor.hongyan.android.function.buy.PurchaseHelper;

import standin.billing.PayService;

/**
 * Pays a signed order with Alipay; PurchaseHelper tells the app what was bought.
 */
public class AliPayHelper {

    public AliPayHelper(Activity activity) {
    }

    public void pay(String signedOrder, int buyType) {
        PurchaseHelper.onPayResult(PayService.pay(signedOrder), buyType);
    }
}
