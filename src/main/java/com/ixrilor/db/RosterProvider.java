package com.ixrilor.db;

import android.database.Cursor;
import android.net.Uri;

/**
 * 好友列表: the roster of the logged-in account, kept by SmackImpl (status_mode = StatusMode
 * ordinal). GROUPS_URI lists each roster_group once.
 */
public class RosterProvider extends ChatProvider {

	public static final String AUTHORITY = "com.ixrilor.xx.provider.Roster";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/roster");
	public static final Uri GROUPS_URI = Uri.parse("content://" + AUTHORITY + "/groups");

	public RosterProvider() {
		mTable = "roster";
		mCreate = "CREATE TABLE roster (_id INTEGER PRIMARY KEY AUTOINCREMENT, jid TEXT UNIQUE,"
				+ " alias TEXT, status_mode INTEGER, status_message TEXT, roster_group TEXT)";
		mUri = CONTENT_URI;
		mOrder = null;
	}

	@Override
	protected void changed() {
		super.changed();
		getContext().getContentResolver().notifyChange(GROUPS_URI, null);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		if (!uri.equals(GROUPS_URI)) {
			return super.query(uri, projection, selection, selectionArgs, sortOrder);
		}
		Cursor c = db().query(mTable, projection, selection, selectionArgs,
				"roster_group", null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), GROUPS_URI);
		return c;
	}
}
