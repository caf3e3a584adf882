/*
 * Ties one analytics page name, the fragment class's simple name, to onPageStart in init and
 * onPageEnd in release. BaseFragment calls release when its view is destroyed.
 */
package com.zenvidor.hongyan.android.activity;

import com.umeng.analytics.MobclickAgent;

/**
 * Counts a fragment's page in the analytics, as IActivity counts screens: the page starts when
 * its view is made and ends when the view goes.
 */
public class PageHelper {

    private final String pageName;

    public PageHelper(BaseFragment fragment) {
        // The name is fixed at construction, so two fragments of the same class report the same
        // page.
        pageName = fragment.getClass().getSimpleName();
    }

    public void init() {
        MobclickAgent.onPageStart(pageName);
    }

    public void release() {
        MobclickAgent.onPageEnd(pageName);
    }
}
