/*
 * Holds the discount factors for Android as one float array, filled from the field named android.
 */
package com.zenvidor.hongyan.android.common.bean;

import java.io.Serializable;

/**
 * The discount factor of each pay way ("zhekou"): 1 is no discount, 0.85 is 15% off.
 */
public class Discount implements Serializable {

    private float[] android;

    public float[] getAndroid() {
        return android;
    }
}
