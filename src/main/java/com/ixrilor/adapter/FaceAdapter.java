package com.ixrilor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixrilor.R;
import com.ixrilor.app.XXApp;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the face panel: XXApp.NUM cells for faces page * NUM .. page * NUM + NUM - 1 of
 * XXApp.getFaceMap(), then the delete key at position NUM. Cells past the last face stay empty
 * and can't be clicked.
 */
public class FaceAdapter extends BaseAdapter {
	private Context mContext;
	private List<Integer> faces = new ArrayList<Integer>();

	public FaceAdapter(Context context, int currentPage) {
		this.mContext = context;
		List<Integer> all = new ArrayList<Integer>(XXApp.getInstance().getFaceMap().values());
		int start = Math.min(currentPage * XXApp.NUM, all.size());
		faces.addAll(all.subList(start, Math.min(start + XXApp.NUM, all.size())));
	}

	@Override
	public int getCount() {
		return XXApp.NUM + 1;
	}

	/** The drawable id the cell shows: a face, the delete key, or 0 for an empty cell. */
	@Override
	public Object getItem(int position) {
		if (position == XXApp.NUM) {
			return R.drawable.emotion_del_selector;
		}
		return position < faces.size() ? faces.get(position) : 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return (Integer) getItem(position) != 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(mContext);
			int size = (int) (36 * mContext.getResources().getDisplayMetrics().density);
			imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		int res = (Integer) getItem(position);
		if (res != 0) {
			imageView.setImageResource(res);
		} else {
			imageView.setImageDrawable(null);
		}
		return imageView;
	}
}
