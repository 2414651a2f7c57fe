// Stand-in for the Baidu map SDK: the "my position" layer; keeps its data, draws nothing.
package com.baidu.mapapi.map;

public class MyLocationOverlay extends Overlay {
	private LocationData mData;

	public MyLocationOverlay(MapView mapView) {
	}

	public void setData(LocationData data) {
		mData = data;
	}

	public void enableCompass() {
	}
}
