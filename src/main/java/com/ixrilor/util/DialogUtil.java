package com.ixrilor.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Each call builds a new dialog; the caller shows and dismisses it.
 */
public class DialogUtil {

	/** Shown while logging in. */
	public static Dialog getLoginDialog(Context context) {
		return progress(context, "正在登录，请稍候...");
	}

	/** Shown while a request (search, register, upload) is running. */
	public static Dialog getSearchDialog(Context context) {
		return progress(context, "正在加载，请稍候...");
	}

	/** A dialog without title holding the given view, full width at the bottom of the screen. */
	public static Dialog getMenuDialog(Activity context, View view) {
		Dialog dialog = new Dialog(context);
		// The title feature has to be requested before setContentView, or Android throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		return dialog;
	}

	private static Dialog progress(Context context, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setCancelable(true);
		// Back cancels the progress dialog, but a tap outside it does not.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
