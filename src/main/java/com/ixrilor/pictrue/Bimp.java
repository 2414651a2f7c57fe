/*
 * Holds the picture selection shared by the album screens and ChatActivity, and decodes picture
 * files scaled down by powers of two.
 */
package com.ixrilor.pictrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;

public class Bimp {
	/**
	 * 选中的图片（最多 PublicWay.num 张），由 ChatActivity 取走后清空
	 */
	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();

	/**
	 * 按 2 的倍数缩小读入图片，使长边不大于 size 像素
	 */
	public static Bitmap decode(String path, int size) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = 1;
		// For a 3000 × 2000 picture and size 200 the factor doubles to 16, since 3000 / 16 = 187 ≤
		// 200; when the bounds cannot be read the width is negative and the loop does not run.
		while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > size) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}
}
