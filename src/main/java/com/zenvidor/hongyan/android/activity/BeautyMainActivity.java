package com.zenvidor.hongyan.android.activity;

/**
 * The home screen of a beauty account, with the tabs a beauty has.
 */
public class BeautyMainActivity extends MainActivity {
}
