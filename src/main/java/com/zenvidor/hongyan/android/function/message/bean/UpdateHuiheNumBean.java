/*
 * Reuses CommonQinmiLevelBean.Qinmi, so the level is read the same way; qinmi is null when absent.
 */
package com.zenvidor.hongyan.android.function.message.bean;

/**
 * The pair's intimacy level after the reply rounds were added.
 */
public class UpdateHuiheNumBean {

    private CommonQinmiLevelBean.Qinmi qinmi;

    public CommonQinmiLevelBean.Qinmi getQinmi() {
        return qinmi;
    }
}
