/*
 * Reads one string resource a single time, at class load, so later locale changes won't show in
 * it.
 */
package com.zenvidor.hongyan.android.common;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.utils.ResUtils;

public class FundsMessages {
	public static final String insufficientFundsMessage = ResUtils.getString(R.string.str_not_sufficient_funds);
}
