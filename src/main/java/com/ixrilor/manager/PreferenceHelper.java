/*
 * Reads and writes app settings in the default SharedPreferences, caching the preferences and the
 * editor in static fields from the first context passed in. It stores the chosen theme resource,
 * and for each version a flag saying whether the server reports a newer version than the installed
 * one.
 */
package com.ixrilor.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixrilor.R;

public class PreferenceHelper {
	/**
	 * 当前版本号
	 */
	public static final String versionCode = "version";

	public PreferenceHelper(Context context) {

	}

	/**
	 * 
	 * 主题
	 * 
	 */
	public static final String KEY_THEME = "theme";

	/**
	 * Created once and reused by every write; each setter commits at once.
	 */
	private static SharedPreferences.Editor mEditor = null;
	private static SharedPreferences mdPreferences = null;
    private static boolean isnewversion=false;
    
	private static SharedPreferences.Editor getEditor(Context context) {
		if (mEditor == null) {
			mEditor = PreferenceManager.getDefaultSharedPreferences(context)
					.edit();
		}
		return mEditor;
	}

	private static SharedPreferences getSharedPreferences(Context context) {
		if (mdPreferences == null) {
			mdPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		}
		return mdPreferences;
	}

	public static int getTheme(Context context) {
		return getSharedPreferences(context).getInt(KEY_THEME, R.style.Default);
	}

	public static void setTheme(Context context, int theme) {
		getEditor(context).putInt(KEY_THEME, theme).commit();
	}
	/**
	 * The key is the current version as text. For example, current 12 with server 15 writes "12"
	 * as true, and server 12 writes "12" as false. The static flag also keeps this result for the
	 * rest of the process.
	 */
	public static void setupdate(Context context, long current, long server) {
		if(server>current){
			isnewversion=true;
		}else{
			isnewversion=false;
		}
		getEditor(context).putBoolean(current+"", isnewversion).commit();
	
	}
	
	/**
	 * 读取是否有新版本
	 * @param context
	 */
	public static boolean getUpdate(Context context) {
		// Reads the key setupdate writes: the installed version number.
		try {
			// When the key is missing, or the package lookup throws, the result falls back to the
			// last setupdate result in this process, which is false if setupdate has not run.
			return getSharedPreferences(context).getBoolean(context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionCode + "", isnewversion);
		} catch (Exception e) {
			return isnewversion;
		}
	}
	
}
