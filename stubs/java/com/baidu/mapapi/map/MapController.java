// Stand-in for the Baidu map SDK: moves and zooms its MapView (state only).
package com.baidu.mapapi.map;

import android.os.Message;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void setZoom(int zoom) {
		mMapView.zoom = Math.max(3, Math.min(zoom, mMapView.getMaxZoomLevel()));
	}

	public void enableClick(boolean enable) {
	}

	public void setCenter(GeoPoint point) {
		mMapView.center = point;
	}

	/** Moves at once; the message is sent as the animation's end. */
	public void animateTo(GeoPoint point, Message msg) {
		setCenter(point);
		if (msg != null) {
			msg.sendToTarget();
		}
	}
}
