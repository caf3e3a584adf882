/*
 * Works like a radio group for buttons nested at any depth in its rows. When a child is added, its
 * subtree is walked and one shared listener is put on every CompoundButton. That listener keeps at
 * most one button checked and reports the newly checked id. The updating flag keeps the group from
 * reacting to its own unchecking.
 */
package com.zenvidor.hongyan.android.function.detail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

/**
 * A radio group whose buttons may sit anywhere below it (in rows of several): checking one
 * unchecks the others and reports the checked button's id.
 */
public class FlowRadioGroup extends LinearLayout {

    public interface OnItemCheckedListener {
        void onItemChecked(FlowRadioGroup group, int checkedId);
    }

    /**
     * Optional; when it is null, checks still switch buttons but nothing is reported.
     */
    private OnItemCheckedListener listener;
    /**
     * The one button known as checked, or null before any is checked.
     */
    private CompoundButton checkedButton;
    /**
     * True only while the group unchecks the old button, so the listener ignores the change event
     * this causes.
     */
    private boolean updating = false;

    private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            // Unchecks are ignored, and so is re-checking the current button, so the listener
            // reports each new choice once.
            if (updating || !isChecked || button == checkedButton) {
                return;
            }
            updating = true;
            if (checkedButton != null) {
                // setChecked(false) fires this listener again; the updating flag makes that call
                // return at once.
                checkedButton.setChecked(false);
            }
            updating = false;
            // Set after the old button is unchecked, so checkedButton always names the one checked
            // button.
            checkedButton = button;
            if (listener != null) {
                listener.onItemChecked(FlowRadioGroup.this, button.getId());
            }
        }
    };

    public FlowRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set here so the rows stack top to bottom.
        setOrientation(VERTICAL);
    }

    public void setOnCheckedChangeListener(OnItemCheckedListener listener) {
        this.listener = listener;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        bindButtons(child);
    }

    /**
     * Only buttons present when their subtree is added get bound; buttons added later inside a
     * nested group are not.
     */
    private void bindButtons(View view) {
        if (view instanceof CompoundButton) {
            CompoundButton button = (CompoundButton) view;
            button.setOnCheckedChangeListener(childListener);
            if (button.isChecked()) {
                // When the layout has several buttons checked, the last one bound stays checked
                // and the earlier ones are unchecked, with no report to the listener.
                if (checkedButton != null && checkedButton != button) {
                    checkedButton.setChecked(false);
                }
                checkedButton = button;
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                bindButtons(group.getChildAt(i));
            }
        }
    }
}
