package com.ixrilor.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * 聊天记录: one row per message (jid = the person or room, GJid = the sender inside a room).
 * Also the base of RosterProvider: a provider over one SQLite table whose row URI is .../table/<id>.
 */
public class ChatProvider extends ContentProvider {

	public static final String AUTHORITY = "com.ixrilor.xx.provider.Chats";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/chats");

	protected String mTable = "chats";
	protected String mCreate = "CREATE TABLE chats (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ " date INTEGER, from_me INTEGER, jid TEXT, GJid TEXT, message TEXT, read INTEGER, pid TEXT)";
	protected Uri mUri = CONTENT_URI;
	/** Order when the caller gives none: newest first, the order ChatAdapter reverses for display. */
	protected String mOrder = "_id DESC";
	private SQLiteOpenHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		mOpenHelper = new SQLiteOpenHelper(getContext(), mTable + ".db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL(mCreate);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	protected SQLiteDatabase db() {
		return mOpenHelper.getWritableDatabase();
	}

	/** A row URI (.../chats/5) narrows the selection to that row. */
	protected String where(Uri uri, String selection) {
		return isRow(uri) ? DatabaseUtils.concatenateWhere(selection, "_id = ?") : selection;
	}

	protected String[] args(Uri uri, String[] selectionArgs) {
		return isRow(uri) ? DatabaseUtils.appendSelectionArgs(selectionArgs,
				new String[] { uri.getLastPathSegment() }) : selectionArgs;
	}

	private boolean isRow(Uri uri) {
		return uri.getPathSegments().size() == 2;
	}

	protected void changed() {
		getContext().getContentResolver().notifyChange(mUri, null);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor c = db().query(mTable, projection, where(uri, selection),
				args(uri, selectionArgs), null, null, sortOrder != null ? sortOrder : mOrder);
		c.setNotificationUri(getContext().getContentResolver(), mUri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db().insert(mTable, null, values);
		changed();
		return ContentUris.withAppendedId(mUri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int n = db().update(mTable, values, where(uri, selection), args(uri, selectionArgs));
		changed();
		return n;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int n = db().delete(mTable, where(uri, selection), args(uri, selectionArgs));
		changed();
		return n;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
