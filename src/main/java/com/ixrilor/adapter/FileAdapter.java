package com.ixrilor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrilor.R;

import java.io.File;
import java.util.List;

/**
 * FormFiles' rows (layout frmfiles_row): the entry "back" (to the parent folder) with the back icon,
 * folders with the folder icon and files with the file icon, each with its name.
 */
public class FileAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<String> items;
	private List<String> paths;

	public FileAdapter(Context context, List<String> items, List<String> paths) {
		this.mInflater = LayoutInflater.from(context);
		this.items = items;
		this.paths = paths;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.frmfiles_row, null);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.frmfiles_icon);
		TextView name = (TextView) convertView.findViewById(R.id.frmfiles_name);
		String item = items.get(position);
		if (position == 0 && "back".equals(item)) {
			icon.setImageResource(R.drawable.fileback1);
		} else if (new File(paths.get(position)).isDirectory()) {
			icon.setImageResource(R.drawable.folder);
		} else {
			icon.setImageResource(R.drawable.filetype);
		}
		name.setText(item);
		return convertView;
	}
}
