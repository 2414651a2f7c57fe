/*
 * Maps the active network reported by ConnectivityManager to one of three int codes, so callers
 * can test for a connection without handling the framework types.
 */
package com.ixrilor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {
	public static final int NETWORN_NONE = 0;
	public static final int NETWORN_WIFI = 1;
	public static final int NETWORN_MOBILE = 2;

	/** 0 when no network is connected, 1 on Wi-Fi, 2 on any other network. */
	public static int getNetworkState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo answers null when no network is up, and a network that is only
		// connecting also counts as none.
		if (info == null || !info.isConnected())
			return NETWORN_NONE;
		return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORN_WIFI : NETWORN_MOBILE;
	}
}
