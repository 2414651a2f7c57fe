/*
 * Collects the paths of the device's images, newest first, from the MediaStore, and falls back to
 * a recursive scan of external storage when the query finds none. getHelper lazily creates one
 * shared instance; ListFile is static and does not use it.
 */
package com.ixrilor.pictrue;

import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import com.ixrilor.app.XXApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 找出手机上的图片
 */
public class AlbumHelper {
	private static AlbumHelper instance;

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	/**
	 * 所有图片的路径，新的在前：先查媒体库，查不到再扫外部存储
	 */
	public static List<String> ListFile() {
		List<String> list = new ArrayList<String>();
		Cursor cursor = XXApp.getInstance().getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Rows without a file path are skipped.
				if (cursor.getString(0) != null) {
					list.add(cursor.getString(0));
				}
			}
			cursor.close();
		}
		// The scan runs only when the query gave nothing; its order is the file system's listing
		// order, not by date.
		if (list.isEmpty()) {
			listImages(Environment.getExternalStorageDirectory(), list);
		}
		return list;
	}

	private static void listImages(File dir, List<String> list) {
		File[] files = dir.listFiles();
		// listFiles returns null for a directory that cannot be read, which ends that branch.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// Directories whose names start with "." are not entered.
				if (!file.getName().startsWith(".")) {
					listImages(file, list);
				}
			} else if (file.getName().toLowerCase().matches(".*\\.(jpg|jpeg|png|gif|bmp)")) {
				list.add(file.getPath());
			}
		}
	}
}
