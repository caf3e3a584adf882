/*
 * Gson fills this from the paycharge answer in PayChargeRequest. The JSON key list maps to the
 * private field that getPayChargeBeanList reads.
 */
package com.zenvidor.hongyan.android.function.mine.bean;

import com.zenvidor.hongyan.android.common.IBean;

import java.util.List;

/**
 * The top-up packages and the pay way (0 alipay, 1 weixin, 2 union) the server suggests.
 */
public class PayChargeBeanV2 implements IBean {

    private List<PayChargeBean> list;
    private int default_selected_pay_way;

    public List<PayChargeBean> getPayChargeBeanList() {
        return list;
    }

    public int getDefault_selected_pay_way() {
        return default_selected_pay_way;
    }
}
