/*
 * Pairs one beauty's profile with the album items added to it, and is kept in GirlDetailCache.
 */
package com.zenvidor.hongyan.android.function.detail.bean;

import com.zenvidor.hongyan.android.function.recommend.girl.bean.GirlBean;

import java.util.ArrayList;
import java.util.List;

/**
 * What the detail screen shows of one beauty: her profile and the album items loaded so far.
 */
public class GirlDetailBean {

    private GirlBean mGirlBean;
    /**
     * Starts empty and is never replaced; callers add to the list that the getter returns.
     */
    private List<HeadVideoUrlBean> mHeadVideoUrlBeans = new ArrayList<>();

    public GirlBean getmGirlBean() {
        return mGirlBean;
    }

    public void setmGirlBean(GirlBean girlBean) {
        this.mGirlBean = girlBean;
    }

    public List<HeadVideoUrlBean> getmHeadVideoUrlBeans() {
        return mHeadVideoUrlBeans;
    }
}
