/*
 * A base tab that MainActivity drives. It keeps the context it was attached to, ends its analytics
 * page through PageHelper when its view is destroyed, and gives subclasses empty hooks to
 * override; refresh only forwards to onReload.
 */
package com.zenvidor.hongyan.android.activity;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.zenvidor.hongyan.android.view.SimpleActionBar;

/**
 * A tab or page of a screen. The home screen gives it a title bar showing its title and tells it
 * when it is shown and hidden, when it should reload and when the network comes and goes.
 */
public class BaseFragment extends Fragment {

    /**
     * Set in onAttach, so it is null until the fragment is attached.
     */
    protected Context context;
    // The title bar the home screen gives the tab.
    protected SimpleActionBar titleBar;
    /**
     * Built with the fragment, so the page name is the simple name of the concrete subclass.
     */
    protected PageHelper pageHelper = new PageHelper(this);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        pageHelper.release();
    }

    /**
     * Null unless overridden. MainActivity copies this onto the tab's title bar each time the tab
     * is shown, so a subclass may return a different title between shows.
     */
    protected String getTitle() {
        return null;
    }

    /**
     * The tab was shown.
     */
    public void onVisible() {
    }

    /**
     * The tab was hidden.
     */
    public void onHidden() {
    }

    /**
     * The tab's bar item was tapped again: show fresh data, which the tabs also call reloading.
     */
    public void refresh() {
        onReload();
    }

    /**
     * Load the data again.
     */
    public void onReload() {
    }

    /**
     * MainActivity calls this on every tab, hidden or not yet added, with the new connected state.
     */
    public void onNetworkStateChanged(boolean connected) {
    }
}
