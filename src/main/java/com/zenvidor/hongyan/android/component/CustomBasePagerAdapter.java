/*
 * Keeps a queue of views that have left the pager. instantiateItem takes the oldest one (null when
 * none is kept) and binds it; destroyItem detaches a view and adds it to the queue.
 */
package com.zenvidor.hongyan.android.component;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;

/**
 * A PagerAdapter whose pages are plain views: a page that leaves the pager is kept and handed
 * back to bindView as the convertView of a later page.
 */
public abstract class CustomBasePagerAdapter extends PagerAdapter {

    private final LinkedList<View> recycled = new LinkedList<>();

    /**
     * The view of the page at position, made anew or filled into convertView when it is not null.
     */
    public abstract View bindView(int position, View convertView, ViewGroup parent);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // poll gives null when nothing is queued, so bindView must then make a new view.
        View view = bindView(position, recycled.poll(), container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        // The view is already out of its container here, so it can be added to one again when it
        // is reused.
        recycled.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page object, so matching is by identity.
        return view == object;
    }
}
