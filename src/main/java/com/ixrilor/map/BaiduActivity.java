/*
 * Shows a map that follows the device location and returns the latest resolved position to the
 * caller. onCreate applies the saved theme, makes sure the application holds a map manager, starts
 * a location client that reports every five seconds, and adds a location overlay. Each fix updates
 * the overlay and animates the map to that point, and the resulting handler message starts a
 * reverse geocode. The geocode result fills the longitude, latitude and address fields, which the
 * location button returns as extras with result code 3 before closing.
 */
package com.ixrilor.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.BDNotifyListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.ixrilor.R;
import com.ixrilor.app.XXApp;
import com.ixrilor.manager.PreferenceHelper;

public class BaiduActivity extends Activity implements View.OnClickListener {
	/**
	 * 百度地图视图类，用于显示内容
	 */
	private MapView mMapView = null;
	/**
	 * 百度地图控制类，用于地图缩放或拖动地图等
	 */
	private MapController mMapController = null;
	/**
	 * 地图监听类
	 */
	MKMapViewListener mMapListener = null;
	/**
	 * 定位SDK的核心类，需要在manifest.xml里增加相应权限，申请key
	 */
	LocationClient mLocClient;

	/**
	 * Registered with mLocClient in initMapView; fixes arrive through onReceiveLocation.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * 自定义定位数据类，比如方向发生变化时 需要设置
	 */
	LocationData locData = null;
	/**
	 * UI上的定位按钮
	 */

	private Button location_btn = null;
	private ImageView returnbtn = null;

	XXApp app;
	/**
	 * 坐标类
	 */
	GeoPoint geoPoint;

	/**
	 * 地图搜索类，用于反向地理编码
	 */
	MKSearch mMKSearch;
	private int mTheme;
	MyLocationOverlay myLocationOverlay = null;
	/**
	 * These are set only by onGetAddrResult. Until the first successful reverse geocode they stay
	 * 0.0, 0.0 and null, and the location button returns those values.
	 */
	double longitude;
	double latitude;
	String address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate and setContentView so that the inflated views
		// use it.
		mTheme = PreferenceHelper.getTheme(this);
		this.setTheme(mTheme);
		super.onCreate(savedInstanceState);
		// setApp runs first because setListener and initMapView both use the application's map
		// manager.
		setApp();
		setContentView(R.layout.activity_location);
		findViews();
		initMapView();
		setListener();
		getMapClient();
	}

	private void findViews() {
		location_btn = (Button) findViewById(R.id.location_btn);
		returnbtn = (ImageView) findViewById(R.id.returnbtn);
		mMapView = (MapView) findViewById(R.id.mapView);
		// Records the device screen size in the shared static Config field.
		Config.deviceWidthHeight = DensityUtil.getDeviceInfo(BaiduActivity.this);
		/**
		 * 返回按钮
		 */
		returnbtn.setOnClickListener(this);
		/**
		 * 当前地点
		 */
		location_btn.setOnClickListener(this);
	}

	private void getMapClient() {
		try {
			// Creates the overlay and the LocationData object that the listener later fills in. A
			// fix that arrives before this runs ends in the listener's catch block.
			myLocationOverlay = new MyLocationOverlay(mMapView);
		
			locData = new LocationData();
			myLocationOverlay.setData(locData);
			mMapView.getOverlays().add(myLocationOverlay);
			myLocationOverlay.enableCompass();
			mMapView.refresh();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/********************
	 * 事件监听
	 *****************/
	private void setListener() {
		try {
			mMapView.regMapViewListener(XXApp.getInstance().mBMapManager,
					mMapListener);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void setApp() {
		app = (XXApp) this.getApplication();
		// The manager lives on the application, so it is built once and shared. onDestroy clears
		// it, and the next launch builds and initializes a new one.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(this);
			/**
			 * 如果BMapManager没有初始化则初始化BMapManager
			 */
			try {
				app.mBMapManager.init("YOUR_BAIDU_MAP_KEY",
						new XXApp.MyGeneralListener());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/***************
	 * 百度地图操作
	 **************/
	private void initMapView() {
		mMapController = mMapView.getController();

		// Starts at once and delivers a fix about every 5000 ms to myListener, in bd09ll
		// coordinates.
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setAddrType("all"); // 返回的定位结果包含地址信息
		option.setCoorType("bd09ll");// 设置坐标类型为bd09ll
		option.setScanSpan(5000);// 设置发起定位请求的间隔时间为5000ms
		option.disableCache(true);// 禁止启用缓存定位
		option.setPoiNumber(5); // 最多返回POI个数
		option.setPoiDistance(1000f); // poi查询距离
		option.setPriority(1); // 定位优先级
		option.setPoiExtraInfo(true); // 是否需要POI的电话和地址等详细信息
		mLocClient.setLocOption(option);
		mLocClient.start();

		// 设置地图显示的缩放级别
		mMapView.getController().setZoom(13);
		mMapView.getController().enableClick(true);
		mMapView.setBuiltInZoomControls(true);

		// 获取地图中心点
		mMapView.getMapCenter();
		// 获取地图允许的最大缩放级别
		mMapView.getMaxZoomLevel();
		// 获取当前地图缩放级别
		mMapView.getZoomLevel();
		// 是否开启交通图
		mMapView.isTraffic();
		// 是否开启卫星图
		mMapView.isSatellite();
		// 是否允许双击缩放
		mMapView.isDoubleClickZooming();
		// 是否允许长按地图
		mMapView.setLongClickable(true);
		// Bound to the application's map manager, the search reports to MyMKSearchListener, which
		// stores the reverse-geocode results that onClick sends back.
		mMKSearch = new MKSearch();
		mMKSearch.init(app.mBMapManager, new MyMKSearchListener());
		mMapView.refresh();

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
		if (app.mBMapManager != null) {
			app.mBMapManager.start();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops location updates before destroying the map view, then destroys the shared manager
		// and sets it to null so setApp builds a fresh one next time.
		mLocClient.stop();
		mMapView.destroy();
		XXApp app = (XXApp) this.getApplication();
		if (app.mBMapManager != null) {
			app.mBMapManager.destroy();
			app.mBMapManager = null;
		}

		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.returnbtn:
			BaiduActivity.this.finish();
			break;
		case R.id.location_btn:
			Intent intent = new Intent();
			
			 
			// Coordinates are sent as strings; before any geocode result they are "0.0", and the
			// address extra is null.
			intent.putExtra("longitude", longitude + "");
			intent.putExtra("latitude", latitude + "");
			intent.putExtra("address", address);
			
			// The return button finishes without calling setResult, so only this path delivers
			// code 3 and the extras.
			BaiduActivity.this.setResult(3, intent);
			BaiduActivity.this.finish();
			break;
		}
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is skipped, leaving the overlay and the stored point unchanged.
			if (location == null) {
				return;
			}

			try {
				locData.latitude = location.getLatitude();// 纬度
				locData.longitude = location.getLongitude();// 经度
				locData.accuracy = location.getRadius();//设置定位数据的精度信息，单位：米
				locData.direction = location.getDerect();//如果手机放平时看到的箭头是向上的，则direction = 0

				myLocationOverlay.setData(locData);
				mMapView.refresh();
				/**
				 * 此处执行转动动画
				 */
				geoPoint = new GeoPoint((int) (locData.latitude * 1E6), (int) (locData.longitude * 1E6));
				// Passes message 1 for mHandler; handling that message runs the reverse geocode,
				// so each fix, about one every five seconds, leads to a lookup.
				mMapController.animateTo(geoPoint, mHandler.obtainMessage(1));
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {

		}

	}

	/**
	 * Ignores the message's what value and geocodes whatever geoPoint holds when the message
	 * arrives, which may already be a newer fix.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			mMKSearch.reverseGeocode(geoPoint);
		}

	};

	/**
	 * 位置提醒监听
	 */

	public class NotifyLister extends BDNotifyListener {
		@Override
		public void onNotify(BDLocation mlocation, float distance) {
		}
	}

	public class MyMKSearchListener implements MKSearchListener {

		@Override
		public void onGetAddrResult(MKAddrInfo res, int error) {
			// With a nonzero error code, the earlier longitude, latitude and address are kept.
			if (error != 0) {
				String str = String.format("错误号：%d", error);
				return;
			}
			try {
				String str = String.format(
						"纬度：%f 经度：%f 地址：%s\r\n",
						res.geoPt.getLatitudeE6() / 1e6,
						res.geoPt.getLongitudeE6() / 1e6,
						res.addressComponents.city + res.addressComponents.district + res.addressComponents.street);

				// Converts microdegrees back to degrees, so 116404000 becomes 116.404. The address
				// is city, district and street joined with no separators.
				longitude = res.geoPt.getLongitudeE6() / 1e6;
				latitude = res.geoPt.getLatitudeE6() / 1e6;
				address =res.addressComponents.city + res.addressComponents.district + res.addressComponents.street;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {

		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {

		}

		@Override
		public void onGetPoiDetailSearchResult(int arg0, int arg1) {

		}

		@Override
		public void onGetPoiResult(MKPoiResult res, int type, int error) {

		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {

		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {

		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {

		}

	}
}
