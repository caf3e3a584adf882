/*
 * Holds one process-wide GirlDetailBean that the profile screen fills and FullscreenActivity reads
 * by position. The order of calls matters: setGirl starts a fresh detail, and addHeadVideo appends
 * to it.
 */
package com.zenvidor.hongyan.android.function.detail.data;

import com.zenvidor.hongyan.android.function.detail.bean.GirlDetailBean;
import com.zenvidor.hongyan.android.function.detail.bean.HeadVideoUrlBean;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.GirlBean;

/**
 * Keeps the detail of the beauty whose profile is open, for the screen and its album.
 */
public class GirlDetailCache {

    private static GirlDetailCache instance;

    private GirlDetailBean girlDetail;

    /**
     * Lazily created under the class lock, so two threads asking at once still get a single
     * instance.
     */
    public static synchronized GirlDetailCache getInstance() {
        if (instance == null) {
            instance = new GirlDetailCache();
        }
        return instance;
    }

    public GirlDetailBean getGirlDetail() {
        return girlDetail;
    }

    /**
     * A newly loaded profile starts a new detail; its album pages are added after it.
     */
    public void setGirl(GirlBean girl) {
        // Any album items already added are dropped, so album pages must be added after the
        // profile.
        girlDetail = new GirlDetailBean();
        girlDetail.setmGirlBean(girl);
    }

    public void addHeadVideo(HeadVideoUrlBean item) {
        // Items added before any setGirl go into a detail with no profile, and a later setGirl
        // discards them.
        if (girlDetail == null) {
            girlDetail = new GirlDetailBean();
        }
        girlDetail.getmHeadVideoUrlBeans().add(item);
    }

    /**
     * After this, getGirlDetail returns null until setGirl or addHeadVideo runs again.
     */
    public void release() {
        girlDetail = null;
    }
}
