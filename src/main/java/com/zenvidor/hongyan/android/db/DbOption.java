/*
 * Only code is compared, so the order of the constants plays no part.
 */
package com.zenvidor.hongyan.android.db;

/**
 * The Message.what codes that DbHandler switches on.
 */
public enum DbOption {
    OPTION_INSERT(1), OPTION_QUERY(2), OPTION_UPDATE(3), OPTION_DELETE(4);

    public final int code;

    DbOption(int code) {
        this.code = code;
    }
}
