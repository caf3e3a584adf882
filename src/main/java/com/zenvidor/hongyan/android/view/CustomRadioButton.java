/*
 * A RadioButton subclass that only passes its XML attributes to the platform constructor and adds
 * no behaviour.
 */
package com.zenvidor.hongyan.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * A pay way's radio button in the charge screens' pay way group.
 */
public class CustomRadioButton extends RadioButton {

    public CustomRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
