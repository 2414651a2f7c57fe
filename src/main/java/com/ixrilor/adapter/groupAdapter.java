/*
 * Shows a list of strings as rows, each with a fixed launcher icon and the text before any '@'.
 */
package com.ixrilor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrilor.R;

import java.util.List;
import java.util.Map;

public class groupAdapter extends BaseAdapter {


	private LayoutInflater mInflater;
	private List<String> mgroupData;
	public static  Map<Integer, Boolean> isSelected;
	

	public groupAdapter(Context context,List<String> data) {

		this.mInflater = LayoutInflater.from(context);
		this.mgroupData = data;

	}

	@Override
	public int getCount() {
		return mgroupData.size();
	}

	@Override
	public Object getItem(int position) {
		return mgroupData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position,  View convertView,ViewGroup parent) {

		// A new row is inflated on every call for a non-null item. For a null item the passed
		// convertView is returned unchanged, and it may be null.
		String bean = mgroupData.get(position);
		if (bean != null) {
			convertView = mInflater.inflate(R.layout.group_list, null);
			ViewHolder holder = new ViewHolder();
			holder.defalutIcon = (ImageView) convertView.findViewById(R.id.icon);
			holder.groupContact = (TextView) convertView.findViewById(R.id.group_contact_list);
			// E.g. "team@conference" shows team; text without '@' is shown whole.
			if(bean.contains("@")){
				bean = bean.substring(0, bean.indexOf("@"));
			}
			holder.groupContact.setText(bean);
			holder.defalutIcon.setImageResource(R.drawable.ic_launcher);
			convertView.setTag(holder);
		}
		return convertView;
	}
	private class ViewHolder {
		TextView groupContact;
		ImageView defalutIcon;
	}

}
