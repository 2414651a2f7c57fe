package com.ixrilor.manager;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;

import com.ixrilor.db.ChatProvider;

/** The chat rows' long-press menu: copy the text, delete the message. */
public class clipBoardManager {

	public static void copy(String content, Context context) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clip carries no label; only the text matters.
		cm.setPrimaryClip(ClipData.newPlainText(null, content));
	}

	/** Deletes the message with this _id from the chats provider. */
	public static void deletMsg(Context context, int id) {
		// The URI names the row itself, e.g. CONTENT_URI + "/5" for _id 5, so no selection is
		// passed.
		context.getContentResolver().delete(Uri.parse(ChatProvider.CONTENT_URI + "/" + id), null,
				null);
	}
}
