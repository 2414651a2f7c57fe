/*
 * Backs the album grid: one cell per path in dataList, each with a thumbnail at most 200 px on its
 * long side and a tick when that path is among the selected items. The selected list belongs to
 * the caller, who changes it and calls notifyDataSetChanged so getView redraws the ticks.
 */
package com.ixrilor.pictrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixrilor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册的图片网格，选中的图片打勾
 */
public class AlbumViewAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> dataList;
	private ArrayList<ImageItem> selectedDataList;

	public AlbumViewAdapter(Context c, List<String> dataList,
			ArrayList<ImageItem> selectedDataList) {
		mContext = c;
		this.dataList = dataList;
		this.selectedDataList = selectedDataList;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused and only its picture and tick are reset below.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.plugin_camera_select_imageview, parent, false);
		}
		String path = dataList.get(position);
		ImageView imageView = (ImageView) convertView.findViewById(R.id.image_view);
		// Each call decodes the file on the calling thread, scaled by Bimp.decode.
		imageView.setImageBitmap(Bimp.decode(path, 200));
		boolean chosen = false;
		// A path counts as chosen when any selected item has the same imagePath; the whole list is
		// scanned.
		for (ImageItem item : selectedDataList) {
			chosen |= path.equals(item.imagePath);
		}
		convertView.findViewById(R.id.choosedbt).setVisibility(
				chosen ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
