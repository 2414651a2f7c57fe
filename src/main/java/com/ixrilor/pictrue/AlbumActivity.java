/*
 * Lets the user pick up to PublicWay.num pictures from a grid of every image found on the device,
 * for ChatActivity to send. The picks live in the static Bimp.tempSelectBitmap, which the adapter
 * also reads to draw its ticks. OK returns RESULT_OK and leaves the list for the caller; Cancel
 * and Back clear it and return RESULT_CANCELED.
 */
package com.ixrilor.pictrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.ixrilor.R;
import com.ixrilor.app.XXApp;

import java.util.List;

/**
 * 聊天时选图片：最多选 PublicWay.num 张放进 Bimp.tempSelectBitmap，完成后回到
 * ChatActivity（请求码 4），由它发送；取消则清空所选。
 */
public class AlbumActivity extends Activity {

	private AlbumViewAdapter gridImageAdapter;
	private List<String> dataList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugin_camera_show_all_photo);
		XXApp.getInstance().addActivity(this);
		// Cleared on open so pictures picked earlier are not sent again.
		Bimp.tempSelectBitmap.clear();
		dataList = AlbumHelper.ListFile();
		// The adapter gets the same list object, so choose only has to call notifyDataSetChanged
		// for the ticks to update.
		gridImageAdapter = new AlbumViewAdapter(this, dataList, Bimp.tempSelectBitmap);
		GridView gridView = (GridView) findViewById(R.id.showallphoto_myGrid);
		gridView.setAdapter(gridImageAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				choose(position);
			}
		});
		findViewById(R.id.showallphoto_ok_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
		findViewById(R.id.showallphoto_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * 点一下选中，再点一下取消
	 */
	private void choose(int position) {
		String path = dataList.get(position);
		// The method returns right after removing the item, so the for-each never steps on after
		// the list changed.
		for (ImageItem item : Bimp.tempSelectBitmap) {
			if (path.equals(item.imagePath)) {
				Bimp.tempSelectBitmap.remove(item);
				gridImageAdapter.notifyDataSetChanged();
				return;
			}
		}
		// The limit applies only to new picks; taking a picture back out is always allowed.
		if (Bimp.tempSelectBitmap.size() >= PublicWay.num) {
			Toast.makeText(this, getString(R.string.reach_album_acc_limit, PublicWay.num),
					Toast.LENGTH_SHORT).show();
			return;
		}
		ImageItem item = new ImageItem();
		// The id is the picture's position in the grid.
		item.setImageId(String.valueOf(position));
		item.setImagePath(path);
		Bimp.tempSelectBitmap.add(item);
		gridImageAdapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		Bimp.tempSelectBitmap.clear();
		setResult(RESULT_CANCELED);
		finish();
	}
}
