package com.ixrilor.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts. The screens pass 3, 5 or 6 as duration; Android shows any value other than
 * Toast.LENGTH_LONG as a short toast.
 */
public class T {

	public static void show(final Context context, final CharSequence text, final int duration) {
		// Toast needs a Looper thread: on the main thread it shows at once, from any other it is
		// posted there.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text, duration).show();
			return;
		}
		// userBasicActivity calls this from its upload threads: the toast goes to the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(context, text, duration).show();
			}
		});
	}

	/**
	 * No thread hand-off here, unlike show: call it from the main thread.
	 */
	public static void showShort(Context context, CharSequence text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showShort(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
