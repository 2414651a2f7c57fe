package com.ixrilor.util;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * Opens a received or sent file: audio plays here in mPlayer (ChatAdapter stops it on the next
 * tap), any other file gets a VIEW intent for the app that handles its type.
 */
public class OpenfileFunction {
	/**
	 * One player at a time: play releases the previous one before making the next.
	 */
	public static MediaPlayer mPlayer;

	/** The VIEW intent for path, or null when the file was audio (played here) or is missing. */
	public static Intent openFile(Context context, String path) {
		File file = new File(path);
		if (!file.exists())
			return null;
		// The text after the last dot, lower-cased; a path without a dot yields the whole path,
		// which matches no audio type.
		String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
		if (ext.matches("m4a|mp3|mid|xmf|ogg|wav|amr")) {
			play(path);
			return null;
		}
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		return intent;
	}

	private static void play(String path) {
		if (mPlayer != null)
			mPlayer.release();
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(path);
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
