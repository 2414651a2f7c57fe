/*
 * Shows the place carried by a location message on a Baidu map: the title gives the coordinates to
 * six decimals, the map is centred on the point at zoom 16 and an overlay puts a marker there. The
 * MapView's pause, resume and destroy are called from the matching activity callbacks, and the
 * return button only finishes the screen.
 */
package com.ixrilor.map;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.ixrilor.R;
import com.ixrilor.manager.PreferenceHelper;

/**
 * 显示位置消息所带的地点：地图以该点为中心，并在该点放一个标记。经纬度来自 extra "lat"、"long"（double）。
 */
public class BaiduMapOverlayActivity extends Activity {
	private MapView mMapView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so the layout inflated next uses it.
		setTheme(PreferenceHelper.getTheme(this));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map);
		// Missing extras give 0, so the map then shows the point at latitude 0, longitude 0.
		double latitude = getIntent().getDoubleExtra("lat", 0);
		double longitude = getIntent().getDoubleExtra("long", 0);
		((TextView) findViewById(R.id.tv_title)).setText(String.format(
				"纬度：%.6f 经度：%.6f", latitude, longitude));
		// GeoPoint takes whole microdegrees: latitude 39.915 becomes 39,915,000; the cast drops
		// any fraction.
		GeoPoint point = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
		mMapView = (MapView) findViewById(R.id.mapView);
		mMapView.getController().setZoom(16);
		mMapView.getController().setCenter(point);
		ItemizedOverlay<OverlayItem> marker = new ItemizedOverlay<OverlayItem>(
				getResources().getDrawable(R.drawable.icon_gcoding), mMapView);
		marker.addItem(new OverlayItem(point, "", ""));
		mMapView.getOverlays().add(marker);
		// Needed so the overlay just added is drawn.
		mMapView.refresh();
		findViewById(R.id.returnbtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mMapView.destroy();
		super.onDestroy();
	}
}
