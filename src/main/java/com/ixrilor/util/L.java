package com.ixrilor.util;

import android.util.Log;

/**
 * android.util.Log with a default tag; the Class overloads tag the line with the class's simple
 * name.
 */
public class L {
	/**
	 * Tag of the overloads without a class; filter logcat on it.
	 */
	private static final String TAG = "ixrilor";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void i(Class<?> clazz, String msg) {
		// The simple name, e.g. MsgListView rather than com.ixrilor.xlistview.MsgListView.
		Log.i(clazz.getSimpleName(), msg);
	}

	public static void e(Class<?> clazz, String msg) {
		Log.e(clazz.getSimpleName(), msg);
	}
}
