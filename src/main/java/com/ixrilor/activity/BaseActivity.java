/*
 * Base activity that calls every handler in a static list on each resume and pause of any subclass
 * instance.
 */
package com.ixrilor.activity;

import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;

public class BaseActivity extends FragmentActivity{

	public interface BackPressHandler{
		public void activityOnPause();
		public void activityOnResume();
	}
	/**
	 * Static, so all activities share one list. Callbacks run on the UI thread in insertion order.
	 */
	public static ArrayList<BackPressHandler> mListeners = new ArrayList<BackPressHandler>();
	
	@Override
	protected void onResume() {
		super.onResume();

		if (mListeners.size() > 0) {
			for (BackPressHandler backPressHandler : mListeners) {
				backPressHandler.activityOnResume();
			}
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		if (mListeners.size() > 0) {
			for (BackPressHandler backPressHandler : mListeners) {
				backPressHandler.activityOnPause();
			}
		}
	}
	
}
