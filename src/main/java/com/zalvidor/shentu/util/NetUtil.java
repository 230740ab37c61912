/*
 * Sorts the device's active network connection into one of four codes: 0 none, 1 Wi-Fi, 2 mobile,
 * 3 other.
 */
package com.zalvidor.shentu.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {
	private static final int NETWORK_NONE = 0;
	private static final int NETWORK_WIFI = 1;
	private static final int NETWORK_MOBILE = 2;
	private static final int NETWORK_OTHER = 3;

	public static int getNetType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network at all, or one that is present but not connected, both count as none.
		if (info == null || !info.isConnected()) {
			return NETWORK_NONE;
		}
		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			return NETWORK_WIFI;
		case ConnectivityManager.TYPE_MOBILE:
			return NETWORK_MOBILE;
		default:
			// Any connected type that is neither Wi-Fi nor mobile, such as Ethernet, gives 3.
			return NETWORK_OTHER;
		}
	}
}
