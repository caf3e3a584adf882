/*
 * Empty marker type; PurchaseHelper posts an instance as an event after a paid VIP purchase.
 */
package com.zenvidor.hongyan.android.function.buy;

public class BuyPlaceholder {}
