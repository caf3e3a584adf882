/*
 * Tracks the device's connection kind and, on each connectivity broadcast, posts a NetworkState
 * holding the previous and new kind through sfApplication.postEvent. The static currentNetworkType
 * is shared by all receiver instances: refreshNetworkType seeds it, and onReceive reads it as the
 * previous value before overwriting it.
 */
package com.zenvidor.hongyan.android.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenvidor.hongyan.android.application.sfApplication;

public class ConnectChangeReceiver extends BroadcastReceiver {

	// Network types used here: 0 = none, 1 = wifi, 2 = mobile, 3 = another connected network (e.g. ethernet)
	public static class NetworkState {
		private int currentType;
		private int previousType;

		public NetworkState(int previousType, int currentType) {
			this.currentType = currentType;
			this.previousType = previousType;
		}

		/**
		 * True for any nonzero type, so 3 counts as connected just as Wi-Fi and mobile do.
		 */
		public boolean isConnected() {
			return currentType != 0;
		}

		public boolean isWifi() {
			return currentType == 1;
		}

		public int getLastStatus() {
			return previousType;
		}

		public int getCurrentState() {
			return currentType;
		}

	}

	private static int currentNetworkType = 0;

	public static void refreshNetworkType(Context context) {
		ConnectivityManager connectivityManager;
		NetworkInfo activeNetInfo;
		NetworkInfo mobNetInfo;
		NetworkInfo wifiNetInfo;
		connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		activeNetInfo = connectivityManager.getActiveNetworkInfo();
		wifiNetInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		mobNetInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		// Wi-Fi is tested before mobile, so with both connected the type is 1; 3 means the active
		// network is connected but neither Wi-Fi nor mobile reports connected.
		if (activeNetInfo == null || !activeNetInfo.isConnected()) {
			currentNetworkType = 0;
		} else {
			if (wifiNetInfo != null && wifiNetInfo.isConnected()) {
				currentNetworkType = 1;
			} else if (mobNetInfo != null && mobNetInfo.isConnected()) {
				currentNetworkType = 2;
			} else {
				currentNetworkType = 3;
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A null intent or any other action changes nothing and posts no event.
		if (intent == null
				|| !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent
						.getAction())) {
			return;
		}

		ConnectivityManager connectivityManager;
		NetworkInfo activeNetInfo;
		NetworkInfo mobNetInfo;
		NetworkInfo wifiNetInfo;
		int type = 0;
		connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		activeNetInfo = connectivityManager.getActiveNetworkInfo();
		wifiNetInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		mobNetInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		if (activeNetInfo == null || !activeNetInfo.isConnected()) {
			// switch to no network
			type = 0;
		} else {
			if (wifiNetInfo != null && wifiNetInfo.isConnected()) {
				type = 1;
			} else if (mobNetInfo != null && mobNetInfo.isConnected()) {
				type = 2;
			} else {
				type = 3;
			}
		}
		// Posting before the assignment is what makes the event's previous type the old value;
		// swapping these lines would report previous and current as equal.
		sfApplication.postEvent(new NetworkState(currentNetworkType,
				type));
		currentNetworkType = type;
	}

}
