package com.zenvidor.hongyan.android.function.common;

import com.zenvidor.hongyan.android.common.IBean;

import java.io.Serializable;

/**
 * A beauty's properties; only the talk status is read, as part of a profile.
 */
public class CommonBeautyPropertyRequest {

    /**
     * Whether the beauty can be talked to now.
     */
    public static class TalkStatus implements IBean, Serializable {
    }
}
