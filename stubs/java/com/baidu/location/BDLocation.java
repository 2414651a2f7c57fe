// Stand-in for the Baidu location SDK (com.baidu.location): a position fix, made from an android.location.Location.
package com.baidu.location;

import android.location.Location;

public class BDLocation {
	private Location mLocation;

	BDLocation(Location location) {
		mLocation = location;
	}

	public double getLatitude() {
		return mLocation.getLatitude();
	}

	public double getLongitude() {
		return mLocation.getLongitude();
	}

	public float getRadius() {
		return mLocation.getAccuracy();
	}

	public float getDerect() {
		return mLocation.getBearing();
	}
}
