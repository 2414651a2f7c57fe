// Stand-in for the Baidu map SDK: a layer of markers; draws nothing.
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	public ItemizedOverlay(Drawable marker, MapView mapView) {
	}

	public void addItem(Item item) {
	}
}
