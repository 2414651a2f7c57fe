/*
 * Shows contact names in an expandable list grouped by an initial letter from AssortPinyinList.
 * The constructor feeds every name into the assort's hash list once, then sorts the group keys and
 * each group's names with LanguageComparator_CN. All later calls read positions from that sorted
 * structure. Each child row shows the name and an avatar PNG named after the id the username map
 * gives for that name, falling back to an offline default picture.
 */
package com.ixrilor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrilor.R;
import com.ixrilor.activity.ChatActivity;
import com.ixrilor.pingyin.AssortPinyinList;
import com.ixrilor.pingyin.LanguageComparator_CN;
import com.ixrilor.smack.SmackImpl;
import com.ixrilor.util.L;
import com.ixrilor.util.PreferenceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class RelatorAdapter extends BaseExpandableListAdapter {
	private LanguageComparator_CN cnSort = new LanguageComparator_CN();
	private Context mContext;
	private LayoutInflater mInflater;
	boolean flag = true;
	String nickname = null;
	int count;
static	class ViewHolder {
		ImageView headView;
		ImageView onlineModeView;
		TextView textView;
		TextView statusMsgView;
		ImageView statusView;
	}

	private AssortPinyinList assort;
	public ArrayList<String> list = new ArrayList<String>();
	HashMap<String, String> username;
	public RelatorAdapter(Context context,
			ArrayList<String> list,HashMap<String, String> username) {
		assort = new AssortPinyinList();
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		PreferenceUtils.getPrefBoolean(
				mContext, "showOffline", true);
		// list and username are kept as the given objects; names added to list afterwards are not
		// grouped, because sort runs only here.
		this.list = list;
		this.username = username;
		sort();

	}

	/**
	 * Must run before any count or view call, since groups exist only after the names are added.
	 * Keys are sorted first, then the names inside each group.
	 */
	private void sort() {

		for (String str : list) {
			assort.getHashList().add(str);

		}

		assort.getHashList().sortKeyComparator(cnSort);
		int length = assort.getHashList().size();
		for (int i = 0; i < length; i++) {
			Collections.sort(assort.getHashList().getValueListIndex(i),
					cnSort);
		}
	}

	@Override
	public int getGroupCount() {
		return assort.getHashList().size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return assort.getHashList().getValueListIndex(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return assort.getHashList().getValueListIndex(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return assort.getHashList().getValueIndex(groupPosition, childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Group rows are reused when offered; the header text is the first character assort
		// reports for the group's first name.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_group_item,
					null);
			convertView.setClickable(true);
		}

		TextView textView = (TextView) convertView.findViewById(R.id.name);
		textView.setText(assort.getFirstChar(assort.getHashList()
				.getValueIndex(groupPosition, 0)));
		return convertView;
	}
	String user;
	String user1;
	String path;
	String notice;

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// The holder is stored under the launcher drawable id as tag key, so a recycled row can be
		// refilled without finding its views again.
		if (convertView == null) {
			L.i("devuser", "new  child ");
			holder = new ViewHolder();
			convertView = mInflater
					.inflate(R.layout.adapter_chat, null);
			holder.headView = (ImageView) convertView.findViewById(R.id.head);
			holder.textView = (TextView) convertView.findViewById(R.id.name);

			convertView.setTag(R.drawable.ic_launcher, holder);
			convertView.setTag(R.string.app_name, R.drawable.ic_launcher);
		} else {

			L.i("devuser", "get child form case");
			holder = (ViewHolder) convertView
					.getTag(R.drawable.ic_launcher);

		}

		holder.textView.setText(assort.getHashList().getValueIndex(groupPosition,
				childPosition));

		// username maps the shown name to the id used as the file name, e.g. a name mapped to u42
		// loads u42.png.
		String uid = this.username.get(assort.getHashList().getValueIndex(groupPosition,
				childPosition));
		String path = ChatActivity.ICON_ROOT_PATH + "/" + uid
				+ ".png";
		Bitmap bitmap = null;
		 if (path != null) {
			 File file = new File(path);
			 
			if (file.exists()) {

				 bitmap = SmackImpl.decodeFile(file, 200);
				 
			}
		}
		// With no decodable file the offline default avatar is set, which also replaces any bitmap
		// left from a recycled row.
		if (bitmap == null) {
			try {
				holder.headView.setImageResource(R.drawable.login_default_avatar_offline);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				holder.headView.setImageBitmap(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Exposes the grouping so callers can map group and child positions back to names.
	 */
	public AssortPinyinList getAssort() {
		return assort;
	}
}
