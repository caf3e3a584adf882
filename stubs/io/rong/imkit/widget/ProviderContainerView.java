// Stand-in for the RongCloud IM kit (not served by any registry): in-process, see README.
package io.rong.imkit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * Holds the view a provider made for a row; a recycled row keeps it while the same provider draws
 * the row again.
 */
public class ProviderContainerView extends FrameLayout {

    private IContainerItemProvider provider;

    public ProviderContainerView(Context context) {
        super(context);
    }

    public ProviderContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The provider's view in this container, made by it when another provider (or none) made the
     * one here.
     */
    public View inflate(IContainerItemProvider provider) {
        if (this.provider == null || this.provider.getClass() != provider.getClass()) {
            removeAllViews();
            addView(provider.newView(getContext(), this));
            this.provider = provider;
        }
        return getChildAt(0);
    }

    public void containerViewLeft() {
        place(Gravity.START);
    }

    public void containerViewRight() {
        place(Gravity.END);
    }

    public void containerViewCenter() {
        place(Gravity.CENTER_HORIZONTAL);
    }

    private void place(int gravity) {
        View child = getChildAt(0);
        if (child != null) {
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            params.gravity = gravity;
            child.setLayoutParams(params);
        }
    }
}
