/*
 * Shows a grid of image paths from AlbumHelper.ListFile and turns a tap into a single-image
 * selection. onCreate registers the activity with XXApp and calls initView, which hides the bottom
 * bar, loads the paths and calls init to register a local broadcast receiver and attach the
 * adapter. Bimp.tempSelectBitmap is shared with the adapter. A tap clears it, stores one ImageItem
 * for the tapped path and opens GalleryActivity. Cancel clears it and returns to SplashActivity,
 * while the back key returns without clearing it. The receiver is unregistered in onDestroy.
 */
package com.ixrilor.pictrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrilor.R;
import com.ixrilor.activity.SplashActivity;
import com.ixrilor.app.XXApp;

import java.util.ArrayList;
import java.util.List;

/**
 * 这个是进入相册显示所有图片的界面
 * 
 */
public class ShowAllPhoto extends Activity {

	private GridView gridView;
	private TextView tv, headTitle;
	private Button cancel;
	private AlbumViewAdapter gridImageAdapter;
	private AlbumHelper helper;
	public List<String> dataList = new ArrayList<String>();
	public List<ImageItem> list = new ArrayList<ImageItem>();
	RelativeLayout bottombar;

	/**
	 * Redraws the grid on each local "data.broadcast.action" broadcast so the adapter rebinds its
	 * views.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			gridImageAdapter.notifyDataSetChanged();

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugin_camera_album);
		// 添加当前activity到XXApp中
		XXApp.getInstance().addActivity(this);
		initView();
	}

	public void initView() {

		helper = AlbumHelper.getHelper();
		bottombar = (RelativeLayout) findViewById(R.id.bottom_layout);
		bottombar.setVisibility(View.GONE);
		cancel = (Button) findViewById(R.id.cancel);
		tv = (TextView) findViewById(R.id.myText);
		headTitle = (TextView) findViewById(R.id.showallphoto_headtitle);

		getIntent();
		// Replaces the empty initial list, and init must run after this so the adapter gets the
		// loaded paths.
		dataList = AlbumHelper.ListFile();
		headTitle.setText("相册");
		cancel.setOnClickListener(new CancelListener());
		init();

	}

	private void init() {

		IntentFilter filter = new IntentFilter("data.broadcast.action");
		LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter);
		gridView = (GridView) findViewById(R.id.myGrid);
		// The adapter receives the same tempSelectBitmap list that both click listeners change.
		gridImageAdapter = new AlbumViewAdapter(ShowAllPhoto.this, dataList,
				Bimp.tempSelectBitmap);
		gridView.setClickable(true);
		gridView.setFocusable(true);
		gridView.setAdapter(gridImageAdapter);
		// tv is shown in place of the grid when the adapter has no items.
		gridView.setEmptyView(tv);

		gridView.setOnItemClickListener(new ItemClickListener());

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, SplashActivity.class);
			intent.putExtra("Psetting", "Psetting");
			startActivity(intent);
			finish();
		}
		// Reports every key as unhandled, and only back triggers the return to SplashActivity with
		// the Psetting extra.
		return false;
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 把在图库里选的单张图片放到tempSelectBitmap里，并只有这一张图片
			if (Bimp.tempSelectBitmap.isEmpty() == false) {
				Bimp.tempSelectBitmap.clear();
			}
			ImageItem imageItem = new ImageItem();
			imageItem.setImageId(String.valueOf(position));
			imageItem.setImagePath(dataList.get(position));
			// The item passes through list only briefly: it is added, copied as element 0, then
			// cleared, so list is empty between taps. For example, tapping position 4 stores id
			// "4" with the path dataList.get(4).
			list.add(imageItem);
			Bimp.tempSelectBitmap.add(list.get(0));
			list.clear();
			Intent intent = new Intent(ShowAllPhoto.this,
					GalleryActivity.class);
			// Position is passed as the string "3", not the tapped index.
			intent.putExtra("position", "3");
			startActivity(intent);

		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	private class CancelListener implements View.OnClickListener {// 取消按钮的监听

		@Override
		public void onClick(View v) {
			if (Bimp.tempSelectBitmap.isEmpty() == false) {
				Bimp.tempSelectBitmap.clear();
			}
			Intent intent = new Intent(ShowAllPhoto.this, SplashActivity.class);
			intent.putExtra("Psetting", "Psetting");
			startActivity(intent);
			finish();
		}

	}

}
