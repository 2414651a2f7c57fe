// Stand-in for the Baidu location SDK (com.baidu.location). Once started, until stopped, it hands the device's
// position (Android LocationManager's last known GPS fix, else network fix) to its listener, then again
// every scan span (a span under 1000 ms means once). Coordinates stay WGS-84 (no bd09ll shift).
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;

public class LocationClient {
	private LocationManager mManager;
	private BDLocationListener mListener;
	private LocationClientOption mOption = new LocationClientOption();
	private Handler mHandler = new Handler();
	private Runnable mScan = new Runnable() {
		public void run() {
			Location location = lastKnown(LocationManager.GPS_PROVIDER);
			if (location == null) {
				location = lastKnown(LocationManager.NETWORK_PROVIDER);
			}
			if (location != null && mListener != null) {
				mListener.onReceiveLocation(new BDLocation(location));
			}
			if (mOption.scanSpan >= 1000) {
				mHandler.postDelayed(this, mOption.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListener = listener;
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		mHandler.removeCallbacks(mScan);
		mHandler.post(mScan);
	}

	public void stop() {
		mHandler.removeCallbacks(mScan);
	}

	private Location lastKnown(String provider) {
		try {
			return mManager.getLastKnownLocation(provider);
		} catch (RuntimeException e) { // no permission or no such provider
			return null;
		}
	}
}
