// Stand-in for the RongCloud IM kit (not served by any registry): in-process, see README.
package io.rong.imkit.widget;

/**
 * Only its nested types are used: the app's own ImAutoRefreshListView is the list that refreshes
 * from either end.
 */
public class AutoRefreshListView {

    /** The ends a pull may refresh from. */
    public enum Mode {
        START, END
    }

    /**
     * The app's list switches on the ordinals: REFRESHING is 1 and RESET 2. It tracks a pull with
     * a flag of its own and never sets PULLING.
     */
    public enum State {
        PULLING, REFRESHING, RESET
    }

    public interface OnRefreshListener {
        void onRefreshFromStart();

        void onRefreshFromEnd();
    }
}
