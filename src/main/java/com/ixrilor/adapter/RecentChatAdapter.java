/*
 * Lists recent conversations, one row per jid, from the chats content provider. requery loads the
 * latest message of each jid, newest first, and swaps it in as the adapter's cursor; until it is
 * called the adapter has no cursor and shows no rows. For each row, getView runs a second query
 * that counts that jid's unread incoming messages. When any exist, their newest text, time and
 * count replace the last-message preview. Message text carrying media markers is shown as a short
 * bracketed label instead of its raw payload, and the contact name comes from Utils.userinfo when
 * it has an entry.
 */
package com.ixrilor.adapter;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ixrilor.R;
import com.ixrilor.activity.ChatActivity;
import com.ixrilor.db.ChatProvider;
import com.ixrilor.smack.SmackImpl;
import com.ixrilor.util.TimeUtil;
import com.ixrilor.util.Utils;
import com.ixrilor.util.XMPPHelper;

import java.io.File;

public class RecentChatAdapter extends SimpleCursorAdapter {

	/**
	 * Keeps rows whose date equals the latest date found for some jid, giving each conversation
	 * its last message; having count(*)>0 holds for every group.
	 */
	private static final String SELECT = "date"
			+ " in (select max(" + "date"
			+ ") from chats group by " + "jid"
			+ " having count(*)>0)";

	/**
	 * These are the columns getView reads, and requery fetches exactly these.
	 */
	private static final String[] FROM = { "_id",
			"date", "from_me", "jid",
			"GJid", "message", "read" };
	private static final String SORT_ORDER = "date" + " DESC";

	private ContentResolver mContentResolver;
	private Activity mContext;
	private LayoutInflater mLayoutInflater;

	public RecentChatAdapter(Activity context) {
		// With a null cursor and null target views nothing is bound automatically; requery
		// supplies the data.
		super(context, 0 , null, FROM , null);
		mContext = context;
		mContentResolver = context.getContentResolver();
		mLayoutInflater = LayoutInflater.from(context);
	}

	public void requery() {
		// changeCursor closes the old cursor after the swap, and stopManagingCursor then stops the
		// activity from managing it.
		Cursor cursor = mContentResolver.query(ChatProvider.CONTENT_URI, FROM,
				SELECT, null, SORT_ORDER);
		Cursor oldCursor = getCursor();
		changeCursor(cursor);
		mContext.stopManagingCursor(oldCursor);
	}

	private static class ViewHolder {
		TextView jidView, dataView, msgView, unReadView;
		TextView new_title, new_content, new_date, paopao;
		ImageView defalutIcon;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		Cursor cursor = this.getCursor();
		// Positions match cursor rows directly, so under SORT_ORDER position 0 is the most recent
		// conversation.
		cursor.moveToPosition(position);
		long dateMilliseconds = cursor.getLong(cursor
				.getColumnIndex("date"));
		cursor.getInt(cursor.getColumnIndex("_id"));
		String date = TimeUtil.getChatTime(dateMilliseconds);

		String message = cursor.getString(cursor
				.getColumnIndex("message"));
		String jid = cursor.getString(cursor
				.getColumnIndex("jid"));
		// Matches this jid's incoming (from_me = 0) messages that are still unread.
		String selection = "jid" + " = ? AND "
				+ "from_me" + " = 0" + " AND " + "read" + " = 0";
		// An aggregate query returns exactly one row even when nothing matches, so moveToFirst
		// succeeds and column 0 is 0 when there are no unread messages. SQLite takes the bare
		// message column from the row holding max(date), so it is the newest unread text.
		Cursor msgcursor = mContentResolver.query(ChatProvider.CONTENT_URI,
				new String[] { "count(pid)",
						"max(date) AS date", "message" },
				selection, new String[] { jid }, "date" + " DESC");
		msgcursor.moveToFirst();
		int count = msgcursor.getInt(0);

		// tag keys are app ids above the resource types, offset by the message date
		if ((convertView == null)
				|| (convertView.getTag(0x7f800000
						| ((int) dateMilliseconds & 0x7fffff)) == null)) {
			convertView = mLayoutInflater.inflate(R.layout.recent_listview_item, parent,
					false);
			String path = ChatActivity.ICON_ROOT_PATH + "/" + XMPPHelper.splitJidAndServer(jid) + ".png";
			Bitmap bitmap = null;
			File forg = new File(path);
			// The PNG is named after the bare jid. It is decoded only when it exists and
			// Utils.resizePicture reports success; the resize target is the same folder and the
			// same file name.
			if (forg.exists()) {
				String newfileName = ChatActivity.ICON_ROOT_PATH
						+ File.separator + forg.getName();
				if (Utils.resizePicture(path, newfileName)) {
					bitmap = SmackImpl.decodeFile(forg, 200);
				}
			}
			holder = buildHolder(convertView, jid);
			 
			// Only rows without an avatar keep their holder under the date key. A recycled row
			// with an avatar fails the check above and is inflated again, which reloads its
			// picture.
			if(bitmap == null){
				convertView.setTag(0x7f800000 | ((int)dateMilliseconds & 0x7fffff), holder);
				convertView.setTag(R.string.app_name, R.drawable.ic_launcher + (int)dateMilliseconds);
			}else{
				holder.defalutIcon.setImageBitmap(bitmap);
				convertView.setTag(R.string.app_name, (int)dateMilliseconds);
			} 

		} else {
			holder = (ViewHolder) convertView.getTag(0x7f800000 | ((int) dateMilliseconds & 0x7fffff));
		}
		// The display key is the text before the first '@', e.g. "alice@host" gives alice; a jid
		// without '@' goes through XMPPHelper.splitJidAndServer.
		if (jid.contains("@")) {
			jid = jid.substring(0, jid.indexOf("@"));
		} else {
			jid = XMPPHelper.splitJidAndServer(jid);
		}
		String notice = "";
		// userinfo maps that key to a shown name; a missing entry or an empty map falls back to
		// the key itself.
		if (Utils.userinfo.size() != 0) {
			notice = Utils.userinfo.get(jid);
			if (notice == null) {
				notice = jid;
			}
		} else {
			notice = jid;
		}

		holder.jidView.setText(notice);
		// Media messages are recognised by keywords in their text, checked in this order, so text
		// holding both picture and record markers shows the picture label. Each branch also needs
		// time, filePath and userid, and the file case needs one more fixed word.
		if (message.contains("picture") && message.contains("time")
				&& message.contains("filePath") && message.contains("userid")) {
			holder.msgView.setText(XMPPHelper.convertNormalStringToSpannableString(mContext,
					"[图片]", true));
		} else if (message.contains("record") && message.contains("time")
				&& message.contains("filePath") && message.contains("userid")) {
			holder.msgView.setText(XMPPHelper.convertNormalStringToSpannableString(mContext,
					"[语音]", true));
		} else if (message.contains("normalfile") && message.contains("time")
				&& message.contains("filePath") && message.contains("userid")&&message.contains("文件")) {
			holder.msgView.setText(XMPPHelper.convertNormalStringToSpannableString(mContext,
					"[文件]", true));
		}else if (message.contains("location") && message.contains("time")
				&& message.contains("filePath") && message.contains("userid")) {
			holder.msgView.setText(XMPPHelper.convertNormalStringToSpannableString(mContext,
					"[位置消息]", true));
		} else {
			holder.msgView.setText(XMPPHelper.convertNormalStringToSpannableString(mContext,
					message, true));
		}
		holder.dataView.setText(date);
		
		//将最后一条用户的消息显示到前台
		if(msgcursor.getInt(0) > 0){
			String msgin = msgcursor.getString(msgcursor.getColumnIndex("message"));
			if (msgin.contains("picture") && msgin.contains("time")&& msgin.contains("filePath")) {
				holder.msgView.setText(XMPPHelper.convertNormalStringToSpannableString(mContext,
						"[图片]", true));
			} else if (msgin.contains("record") && msgin.contains("time")
					&& msgin.contains("filePath") ) {
				holder.msgView.setText(XMPPHelper.convertNormalStringToSpannableString(mContext,
						"[语音]", true));
			} else if (msgin.contains("normalfile") && msgin.contains("time")
					&& msgin.contains("filePath") ) {
				holder.msgView.setText(XMPPHelper.convertNormalStringToSpannableString(mContext,
						"[文件]", true));
			}else if (msgin.contains("location") && msgin.contains("time")
					&& msgin.contains("filePath") ) {
				holder.msgView.setText(XMPPHelper.convertNormalStringToSpannableString(mContext,
						"[位置消息]", true));
			} else {
				holder.msgView.setText(msgcursor.getString(msgcursor.getColumnIndex("message")));
			}
			holder.dataView.setText(TimeUtil.getChatTime(msgcursor.getLong(msgcursor.getColumnIndex("date"))));
			// Column 0 is the count, read as text for the badge.
			holder.unReadView.setText(msgcursor.getString(0));
		}
		
		// The badge is visible only when count > 0, and bringToFront keeps it drawn over sibling
		// views.
		holder.unReadView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		holder.unReadView.bringToFront();
		// The per-row cursor is closed on every call and is not kept with the view.
		msgcursor.close();
		return convertView;

	}

	/**
	 * Finds the four views of recent_listview_item; the holder's other fields stay null.
	 */
	private ViewHolder buildHolder(View v, String jid) {
		ViewHolder holder = new ViewHolder();
		holder.jidView = (TextView) v.findViewById(R.id.recent_list_item_name);
		holder.dataView = (TextView) v.findViewById(R.id.recent_list_item_time);
		holder.msgView = (TextView) v.findViewById(R.id.recent_list_item_msg);
		holder.unReadView = (TextView) v
				.findViewById(R.id.unreadmsg);
		holder.defalutIcon = (ImageView) v.findViewById(R.id.icon);

		return holder;

	}
}
