// Stand-in for the com.zhy flowlayout library (not served by any registry): a small working
// replacement, written from the app's calls. Shows a TagAdapter's views in rows.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;

public class TagFlowLayout extends FlowLayout {

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each view is added as it is, with no tag selection or click handling, unlike the library's
     * TagFlowLayout, which wraps each view in a TagView it can select.
     */
    public void setAdapter(TagAdapter adapter) {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(this, i, adapter.getItem(i)));
        }
    }
}
