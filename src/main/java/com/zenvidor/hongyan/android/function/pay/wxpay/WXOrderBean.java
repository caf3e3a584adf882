/*
 * Data holder for one WeChat order; WxPayHelper.pay reads getPrepayid.
 */
package com.zenvidor.hongyan.android.function.pay.wxpay;

/**
 * An order placed for WeChat Pay: its prepay id.
 */
public class WXOrderBean {

    private String prepayid;

    public String getPrepayid() {
        return prepayid;
    }
}
