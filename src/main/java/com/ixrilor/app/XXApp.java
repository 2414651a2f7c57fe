package com.ixrilor.app;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.ixrilor.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Application: keeps the open screens so exit() can close them all, the chat faces, and the
 * Baidu map manager BaiduActivity creates.
 */
public class XXApp extends Application {
	/** Faces on one page of the face panel; the cell after them (position NUM) is the delete key. */
	public static final int NUM = 20;
	/** Number of faces, drawables f_static_000 .. f_static_167. */
	private static final int FACE_COUNT = 168;

	private static XXApp mApplication;
	private static Map<String, Integer> mFaceMap;
	private final List<Activity> mActivities = new ArrayList<Activity>();
	/** Created and destroyed by BaiduActivity. */
	public BMapManager mBMapManager = null;

	public static XXApp getInstance() {
		return mApplication;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mApplication = this;
	}

	public void addActivity(Activity activity) {
		if (!mActivities.contains(activity))
			mActivities.add(activity);
	}

	/** Finishes every screen added with addActivity. */
	public void exit() {
		for (Activity activity : new ArrayList<Activity>(mActivities))
			activity.finish();
		mActivities.clear();
	}

	/**
	 * The faces in their fixed order: token "[f000]" .. "[f167]" -> drawable f_static_000 ..
	 * f_static_167. A message carries the token; XMPPHelper shows it as the image.
	 */
	public Map<String, Integer> getFaceMap() {
		if (mFaceMap == null) {
			Map<String, Integer> faces = new LinkedHashMap<String, Integer>();
			try {
				for (int i = 0; i < FACE_COUNT; i++)
					faces.put(String.format("[f%03d]", i), R.drawable.class
							.getField(String.format("f_static_%03d", i)).getInt(null));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			mFaceMap = Collections.unmodifiableMap(faces);
		}
		return mFaceMap;
	}

	/** Reports the Baidu SDK's network and key errors to the log. */
	public static class MyGeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int error) {
			Log.w("XXApp", "Baidu map network state " + error);
		}

		@Override
		public void onGetPermissionState(int error) {
			Log.w("XXApp", "Baidu map key state " + error);
		}
	}
}
