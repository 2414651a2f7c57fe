/*
 * Turns rows of a chat cursor into message rows, reading the cursor from its last row backwards
 * and choosing a right-hand or left-hand layout by comparing each row's GJid with
 * SplashActivity.mAccount. Each drawn row takes its avatar from a PNG under
 * ChatActivity.ICON_ROOT_PATH. Unread incoming rows are set to read through the chats content
 * provider one second after they are drawn. A long press on a message stores its text and row id
 * in adapter fields and opens a popup menu, and onClick then copies that text or deletes that row
 * and closes the popup. Those fields hold only the latest long press, so the popup acts on
 * whichever message opened it last.
 */
package com.ixrilor.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ixrilor.R;
import com.ixrilor.activity.ChatActivity;
import com.ixrilor.activity.SplashActivity;
import com.ixrilor.manager.clipBoardManager;
import com.ixrilor.smack.SmackImpl;
import com.ixrilor.util.L;
import com.ixrilor.util.PreferenceUtils;
import com.ixrilor.util.TimeUtil;
import com.ixrilor.util.XMPPHelper;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;

public class GroupChatAdapter extends SimpleCursorAdapter implements View.OnClickListener {
	private Context mContext;
	private LayoutInflater mInflater;
	int SCALE = 1;
	Boolean is = false;
	PopupWindow window;

	// Delay before marking incoming messages as read
	private static final int DELAY_NEWMSG = 1000; // ms

	private static class ViewHolder {
		ImageView avatar;
		TextView time, content;
	}

	public GroupChatAdapter(Context c, Cursor cursor, String[] from) {
		// Layout id 0 and null target views leave SimpleCursorAdapter with nothing to bind, so
		// getView inflates and fills every row itself.
		super(c, 0, cursor, from, null);
		mContext = c;
		mInflater = LayoutInflater.from(c);
	}

	ViewHolder holder;
	long transfertime;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Cursor cursor = this.getCursor();
		// List positions run opposite to the cursor: with 10 rows, position 0 reads cursor row 9
		// and position 9 reads cursor row 0.
		int curp = cursor.getCount() - 1 - position;
		cursor.moveToPosition(curp);
		long dateMilliseconds = cursor.getLong(cursor
				.getColumnIndex("date"));
		final int _id = cursor.getInt(cursor.getColumnIndex("_id"));
		String date = TimeUtil.getChatTime(dateMilliseconds);
		final String message = cursor.getString(cursor
				.getColumnIndex("message"));
		int come = cursor.getInt(cursor.getColumnIndex("from_me"));
		boolean from_me = (come == 1);
		final String jid = cursor.getString(cursor
				.getColumnIndex("jid"));
		final String Gjid = cursor.getString(cursor.getColumnIndex("GJid"));

		// A read value of 0 marks a message not yet seen; it decides below whether a delayed
		// update is posted.
		final int delivery_status = cursor.getInt(cursor
				.getColumnIndex("read"));
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		String uid = SplashActivity.mAccount;
		ViewHolder holder;
		// tag keys are a resource id offset by the from_me flag
		if (Gjid.equals(uid)) {
			convertView = mInflater.inflate(R.layout.chat_item_right, parent,
					false);
			holder = buildHolder(convertView);
			convertView.setTag(R.drawable.ic_launcher + come,
					holder);
			convertView.setTag(R.string.app_name, R.drawable.ic_launcher
					+ come);
			bindViewDataG(holder, date, from_me, jid, message, delivery_status,
					Gjid, _id);

		} else {
			convertView = mInflater.inflate(R.layout.chat_item_left, null);
			holder = buildHolder(convertView);
			convertView.setTag(R.drawable.ic_launcher + come,
					holder);
			convertView.setTag(R.string.app_name, R.drawable.ic_launcher
					+ come);
			bindViewDataG(holder, date, from_me, jid, message, delivery_status,
					Gjid, _id);
		}

		// update delivery status
		if (!from_me && delivery_status == 0) {
			markAsReadDelayed(_id, DELAY_NEWMSG);
		}

		holder.time.setText(date);

		return convertView;
	}

	String contentString;
	String _packid;

	/**
	 * Fills one row with its avatar, message text turned into a spannable by XMPPHelper, and time.
	 * It then records the row id against the content view so the long-press listener can find it.
	 */
	private void bindViewDataG(ViewHolder holder, String date, boolean from_me,
			String from, String message, int delivery_status, String Gjid,
			int id) {

		Bitmap bitmap = getIcon(from, from_me, Gjid);
		// With show_my_head turned off (it defaults to on), the user's own avatar is hidden; a
		// bitmap is still set below.
		if (from_me && !PreferenceUtils.getPrefBoolean(mContext, "show_my_head", true))
			holder.avatar.setVisibility(View.GONE);
		if (bitmap != null) {
			holder.avatar.setImageBitmap(bitmap);
		} else {
			// With no icon file, the default picture goes on the view's background and no image is
			// set.
			holder.avatar.setBackgroundResource(R.drawable.login_default_avatar);
		}
		holder.content.setText(XMPPHelper.convertNormalStringToSpannableString(
				mContext, message, false));
		holder.time.setText(date);
		// The key is the TextView itself, so the listener reads the id of the row it was attached
		// to.
		idMap.put(holder.content, id + "");
		holder.content.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Both values go into adapter fields because onClick, called later from the popup,
				// has no other way to learn which message was pressed.
				contentString = holder.content.getText().toString();
				_packid = idMap.get(v);
				showDialog3(v, contentString);
				return true;
			}
		});
	}

	private Bitmap getIcon(String jid, boolean from_me, String Gjid) {
		Bitmap bitmapIcon = null;
		String uid = SplashActivity.mAccount;
		String iconpath;
		File forg;
		if (Gjid.equals(uid)) {
			iconpath = ChatActivity.ICON_ROOT_PATH + "/" + uid + ".png";
			forg = new File(iconpath);
			if (forg.exists()) {
				bitmapIcon = SmackImpl.decodeFile(forg, 200);
			}
		} else {
			uid = Gjid;
			// Keeps only the part of GJid before "@ixrilor"; a GJid without that text is used whole
			// as the file name.
			uid = uid.split("@ixrilor")[0];
			iconpath = ChatActivity.ICON_ROOT_PATH + "/" + uid + ".png";
			forg = new File(iconpath);
			if (forg.exists()) {
				bitmapIcon = SmackImpl.decodeFile(forg, 200);
			}
		}
		return bitmapIcon;
	}

	/**
	 * Builds a fresh popup on each long press and replaces window, so onClick dismisses the newest
	 * one. Its width is 120 passed through SplashActivity.dip2px, and it drops down under the
	 * pressed view.
	 */
	private void showDialog3(final View v, String contentString) {
		this.contentString = contentString;
		View layout3 = mInflater.inflate(R.layout.longpress_menu, null);
		window = new PopupWindow(layout3, SplashActivity.dip2px(mContext, 120.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setFocusable(true);
		// A background drawable is set so that, with outside touch on, a tap outside the popup
		// closes it.
		window.setBackgroundDrawable(new ColorDrawable());
		window.setOutsideTouchable(true);
		window.showAsDropDown(v, 0, 0);
		TextView button1 = (TextView) layout3.findViewById(R.id.button1);
		TextView button2 = (TextView) layout3.findViewById(R.id.button2);
		TextView button4 = (TextView) layout3.findViewById(R.id.button4);
		// button4 is shown explicitly; onClick treats it as delete.
		button4.setVisibility(View.VISIBLE);
		button1.setOnClickListener(this);
		button2.setOnClickListener(this);
		button4.setOnClickListener(this);

	}

	/**
	 * new Handler() binds to the looper of the thread that calls getView, so the update runs on
	 * that thread after delay milliseconds, even if the row has scrolled away.
	 */
	private void markAsReadDelayed(final int id, int delay) {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				markAsRead(id);
			}
		}, delay);
	}

	private void markAsRead(int id) {
		// Addresses a single row by appending id to the chats URI; the adapter's cursor shows the
		// change once it is refreshed.
		Uri rowuri = Uri.parse("content://com.ixrilor.xx.provider.Chats"
				+ "/chats/" + id);
		L.d("markAsRead: " + rowuri);
		ContentValues values = new ContentValues();
		values.put("read", 1);
		mContext.getContentResolver().update(rowuri, values, null, null);
	}

	// Rows are not reused, so the map holds their views weakly: a discarded row leaves it.
	private Map<TextView, String> idMap = new WeakHashMap<TextView, String>();

	/**
	 * Looks up the three views once per row; both row layouts must provide the textView2, datetime
	 * and icon ids.
	 */
	private ViewHolder buildHolder(View v) {
		ViewHolder holder = new ViewHolder();

		holder.content = (TextView) v.findViewById(R.id.textView2);
		holder.time = (TextView) v.findViewById(R.id.datetime);
		holder.avatar = (ImageView) v.findViewById(R.id.icon);
		return holder;
	}

	@Override
	public void onClick(View v) {
		int viewID = v.getId();
		switch (viewID) {
		case R.id.button4:
			clipBoardManager.deletMsg(mContext, Integer.parseInt(_packid));
			window.dismiss();
			break;
		case R.id.button1:
			clipBoardManager.copy(contentString, mContext);
			window.dismiss();
			break;

		default:
			break;
		}
	}

}
