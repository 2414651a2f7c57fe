/*
 * Reads the screen size in pixels from the context's display metrics and returns it as {width,
 * height}.
 */
package com.ixrilor.map;

import android.content.Context;
import android.util.DisplayMetrics;

public class DensityUtil {

	/**
	 * 获取手机屏幕分辨率
	 * 
	 * @return {宽, 高}，单位像素
	 */
	public static int[] getDeviceInfo(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}
}
