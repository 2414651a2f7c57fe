package com.ixrilor.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts. The screens pass 3, 5 or 6 as duration; Android shows any value other than
 * Toast.LENGTH_LONG as a short toast.
 */
public class T {

	public static void show(Context context, CharSequence text, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	public static void showShort(Context context, CharSequence text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showShort(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
