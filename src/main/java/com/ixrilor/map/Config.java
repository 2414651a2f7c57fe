/*
 * Static holder for the screen size array that BaiduActivity.findViews stores.
 */
package com.ixrilor.map;

public class Config
{
	/**
	 * 手机屏幕分辨率的宽和高
	 */
	public static int[] deviceWidthHeight;

}
