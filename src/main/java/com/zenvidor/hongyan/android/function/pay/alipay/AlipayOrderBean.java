/*
 * Data holder read through getSignatures; the field is null until something fills it.
 */
package com.zenvidor.hongyan.android.function.pay.alipay;

/**
 * An order placed for Alipay: the order string the server has signed.
 */
public class AlipayOrderBean {

    private String signatures;

    public String getSignatures() {
        return signatures;
    }
}
