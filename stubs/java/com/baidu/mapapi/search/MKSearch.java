// Stand-in for the Baidu map SDK: search; only reverseGeocode, which answers with the nearest row of the
// place table below (city, district, street, latitude, longitude) at once, error 0.
package com.baidu.mapapi.search;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKSearch {
	static final String[] PLACES = {
		"北京市,东城区,东长安街,39.9087,116.3975",
		"上海市,黄浦区,中山东一路,31.2397,121.4906",
		"广州市,越秀区,北京路,23.1253,113.2694",
		"深圳市,福田区,深南大道,22.5410,114.0550",
		"杭州市,西湖区,北山街,30.2600,120.1470",
		"南京市,秦淮区,中山南路,32.0389,118.7844",
		"武汉市,江汉区,江汉路,30.5780,114.2920",
		"成都市,锦江区,春熙路,30.6575,104.0806",
		"西安市,碑林区,东大街,34.2610,108.9520",
	};
	private MKSearchListener mListener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		mListener = listener;
		return true;
	}

	/**
	 * Answers at once, on the caller's thread, with the nearest PLACES row and error 0, unlike the
	 * SDK, which asks its online service and calls back later.
	 */
	public int reverseGeocode(GeoPoint point) {
		double lat = point.getLatitudeE6() / 1e6;
		double lon = point.getLongitudeE6() / 1e6;
		String[] nearest = null;
		double best = Double.MAX_VALUE;
		for (String row : PLACES) {
			String[] f = row.split(",");
			double dLat = Double.parseDouble(f[3]) - lat;
			double dLon = (Double.parseDouble(f[4]) - lon) * Math.cos(Math.toRadians(lat));
			if (dLat * dLat + dLon * dLon < best) {
				best = dLat * dLat + dLon * dLon;
				nearest = f;
			}
		}
		MKAddrInfo info = new MKAddrInfo();
		info.geoPt = point;
		info.addressComponents = new MKGeocoderAddressComponent();
		info.addressComponents.city = nearest[0];
		info.addressComponents.district = nearest[1];
		info.addressComponents.street = nearest[2];
		mListener.onGetAddrResult(info, 0);
		return 0;
	}
}
