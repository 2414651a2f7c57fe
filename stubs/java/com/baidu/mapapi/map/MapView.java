// Stand-in for the Baidu map SDK: the map view, a plain View keeping centre, zoom and overlays (no map is drawn).
package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	GeoPoint center = new GeoPoint(39908700, 116397500);
	int zoom = 12;
	private MapController mController = new MapController(this);
	private List<Overlay> mOverlays = new ArrayList<Overlay>();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return mController;
	}

	/**
	 * The listener is dropped in this stub, so no map event ever reaches it, unlike the SDK, which
	 * calls it back.
	 */
	public void regMapViewListener(BMapManager manager, MKMapViewListener listener) {
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public void refresh() {
		invalidate();
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getMaxZoomLevel() {
		return 19;
	}

	public int getZoomLevel() {
		return zoom;
	}

	public boolean isTraffic() {
		return false;
	}

	public boolean isSatellite() {
		return false;
	}

	public boolean isDoubleClickZooming() {
		return true;
	}

	/**
	 * Empty in this stub, unlike the SDK's MapView, which pauses its map here.
	 */
	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
		mOverlays.clear();
	}

	public void onSaveInstanceState(Bundle state) {
		state.putInt("map_lat", center.getLatitudeE6());
		state.putInt("map_lon", center.getLongitudeE6());
		state.putInt("map_zoom", zoom);
	}

	public void onRestoreInstanceState(Bundle state) {
		center = new GeoPoint(state.getInt("map_lat", center.getLatitudeE6()),
				state.getInt("map_lon", center.getLongitudeE6()));
		zoom = state.getInt("map_zoom", zoom);
	}
}
