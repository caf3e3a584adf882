/*
 * Builds a per-user key from a fixed prefix and the signed-in uid; uid 42 gives has_sayhello_42.
 */
package com.zenvidor.hongyan.android.common;

import com.zenvidor.hongyan.android.function.account.AccountManager;

public class SayHelloKeys {

	public static String sayHelloKey(){
		return "has_sayhello_" + AccountManager.getInstance().getUserInfo().getUid();
	}
}
