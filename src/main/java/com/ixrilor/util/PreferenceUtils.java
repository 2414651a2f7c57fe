/*
 * Each call fetches the default SharedPreferences anew from the given context. A getter returns
 * its default when the key is absent, and a setter writes a single key at once.
 */
package com.ixrilor.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's default SharedPreferences (account, password, status_mode, the
 * settings switches, ...).
 */
public class PreferenceUtils {

	public static String getPrefString(Context context, String key, String defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
	}

	public static void setPrefString(Context context, String key, String value) {
		// commit writes synchronously and blocks the calling thread until the value is stored, so
		// a read right after sees it.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}

	public static boolean getPrefBoolean(Context context, String key, boolean defaultValue) {
		// A key stored with another type, for example a String, makes getBoolean throw
		// ClassCastException rather than return the default.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
	}

	public static void setPrefBoolean(Context context, String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
	}
}
