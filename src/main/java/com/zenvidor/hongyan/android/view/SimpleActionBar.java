/*
 * A title bar built in code: a back button pinned left and hidden until a back listener is set, a
 * single-line title centred in the bar, a row of tappable menu items on the right, and a divider
 * along the bottom. Every menu item, text or icon, shares the one listener field. The listener
 * tells items apart by the id passed when the item was added, read back with v.getId().
 */
package com.zenvidor.hongyan.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.utils.DensityUtils;

/**
 * The screens' title bar: a back button on the left, the title in the middle, menu items (texts or
 * icons, each with its id) on the right and a divider along the bottom.
 */
public class SimpleActionBar extends RelativeLayout {

    private final TextView backView;
    private final TextView titleView;
    private final LinearLayout menuLayout;
    private final View divider;
    /**
     * This is read at click time, not captured when an item is added. It can be set before or
     * after items are added. While it is null, taps on menu items are ignored.
     */
    private View.OnClickListener menuClickListener;

    /**
     * Children are added in the order back, title, menu, divider, so later ones draw over earlier
     * ones where they overlap. The title is centred in the whole bar, not in the space left
     * between the back button and the menu.
     */
    public SimpleActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(getResources().getColor(R.color.title_bar_background));
        int padding = DensityUtils.dp2px(12);

        backView = new TextView(context);
        backView.setText(R.string.title_back);
        backView.setTextColor(getResources().getColor(R.color.title_bar_text));
        backView.setGravity(Gravity.CENTER_VERTICAL);
        backView.setPadding(padding, 0, padding, 0);
        backView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_title_back, 0, 0, 0);
        // The back button takes no space until setOnBackClickListener shows it.
        backView.setVisibility(GONE);
        addView(backView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        titleView = new TextView(context);
        titleView.setTextColor(getResources().getColor(R.color.title_bar_text));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setSingleLine();
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        addView(titleView, titleParams);

        menuLayout = new LinearLayout(context);
        menuLayout.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams menuParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        menuParams.addRule(ALIGN_PARENT_RIGHT);
        addView(menuLayout, menuParams);

        divider = new View(context);
        divider.setBackgroundColor(getResources().getColor(R.color.title_bar_divider));
        // The divider is exactly 1 pixel high on any density, since the height is passed as a raw
        // value.
        LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        dividerParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(divider, dividerParams);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    /**
     * Calling this is the only way the back button becomes visible. Passing null still shows it,
     * but taps then do nothing.
     */
    public void setOnBackClickListener(View.OnClickListener listener) {
        backView.setVisibility(VISIBLE);
        backView.setOnClickListener(listener);
    }

    /**
     * Only the left drawable is replaced. Visibility and listener are left as they were.
     */
    public void setBackIcon(int drawableId) {
        backView.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
    }

    public void hideDivider() {
        divider.setVisibility(GONE);
    }

    /**
     * Each call appends another item to the right of those already there. Adding the same id twice
     * gives two views with one id, and the listener cannot tell them apart.
     */
    public void addMenuItem(String text, int id) {
        TextView item = new TextView(getContext());
        item.setText(text);
        item.setTextColor(getResources().getColor(R.color.title_bar_text));
        addMenuView(item, id);
    }

    /**
     * Despite the name, this appends an icon item, as addMenuItem does. Earlier items stay until
     * clearMenu.
     */
    public void setMenuIcon(int drawableId, int id) {
        ImageView item = new ImageView(getContext());
        item.setImageResource(drawableId);
        addMenuView(item, id);
    }

    public void addIcon(int drawableId, int id) {
        setMenuIcon(drawableId, id);
    }

    /**
     * Each item is routed through menuClickListener instead of holding the listener itself. That
     * is why one later call to setOnMenuItemClickListener reaches items added earlier.
     */
    private void addMenuView(View item, int id) {
        item.setId(id);
        int padding = DensityUtils.dp2px(12);
        item.setPadding(padding, 0, padding, 0);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuClickListener != null) {
                    menuClickListener.onClick(v);
                }
            }
        });
        // The item's height matches the bar, so the full bar height is tappable, and its width
        // wraps its text or icon plus the 12-unit side padding.
        menuLayout.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }

    public void setOnMenuItemClickListener(View.OnClickListener listener) {
        menuClickListener = listener;
    }

    /**
     * Menu views are removed, but menuClickListener is kept for items added afterwards.
     */
    public void clearMenu() {
        menuLayout.removeAllViews();
    }

    /**
     * Only the menu is cleared. The title, the back button and the divider keep their state.
     */
    public void clear() {
        clearMenu();
    }
}
