package com.zenvidor.hongyan.android.function.share;

import com.zenvidor.hongyan.android.common.IBean;

/**
 * What an advert offers to share; the app reads none of its fields.
 */
public class ShareBean implements IBean {
}
