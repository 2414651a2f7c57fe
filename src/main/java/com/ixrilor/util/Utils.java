package com.ixrilor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * State the screens share while a user is logged in (cleared by SplashActivity when another
 * account logs in), and helpers.
 */
public class Utils {
	/** The logged-in user's profile: keys "name", "nickname", "email", "phone". */
	public static HashMap<String, String> users = new HashMap<String, String>();
	/** Contact user name (JID without server) -> nickname shown in chats. */
	public static HashMap<String, String> userinfo = new HashMap<String, String>();
	/** Display names of the friend list. */
	public static ArrayList<String> list = new ArrayList<String>();
	/** Room names of the friend list's groups part (what groupAdapter shows). */
	public static ArrayList<String> childList = new ArrayList<String>();
	/** Display name -> user name (the avatar file name). */
	public static HashMap<String, String> username = new HashMap<String, String>();
	/** Users found by addFriendActivity: user name -> nickname. */
	public static HashMap<String, String> friendList = new HashMap<String, String>();

	/** Longest side, in pixels, of the copies resizePicture writes. */
	private static final int MAX_SIDE = 800;

	/**
	 * Writes a copy of the picture src to dst (which may be src itself), scaled down by powers of
	 * two until its longest side is at most 800 px; PNG when dst ends in .png, else JPEG. Returns
	 * whether the copy was written.
	 */
	public static boolean resizePicture(String src, String dst) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(src, opts);
		// A file that does not decode as an image leaves the bounds unset or -1, and nothing is
		// written.
		if (opts.outWidth <= 0 || opts.outHeight <= 0)
			return false;
		int scale = 1;
		// Example: 3000x2000 gives scale 4 (3000/2 = 1500, 3000/4 = 750), written at about
		// 750x500.
		while (Math.max(opts.outWidth, opts.outHeight) / scale > MAX_SIDE)
			scale *= 2;
		// Fresh options, so inJustDecodeBounds is off and the pixels are decoded.
		opts = new BitmapFactory.Options();
		opts.inSampleSize = scale;
		// Decoding fully before dst is opened lets dst be src: the source is read before it is
		// truncated.
		Bitmap bitmap = BitmapFactory.decodeFile(src, opts);
		if (bitmap == null)
			return false;
		FileOutputStream out = null;
		try {
			// Creates missing parent folders; getAbsoluteFile gives a parent even for a bare file
			// name.
			new File(dst).getAbsoluteFile().getParentFile().mkdirs();
			out = new FileOutputStream(dst);
			// Quality 85 applies to JPEG only; PNG is lossless and ignores it.
			return bitmap.compress(dst.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
					: Bitmap.CompressFormat.JPEG, 85, out);
		} catch (IOException e) {
			return false;
		} finally {
			// The bitmap is freed on every path, whether the write succeeded or not.
			bitmap.recycle();
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
			}
		}
	}

	public static String encryption(String s) {
		return EncryptionHttp.encryption(s);
	}
}
