/*
 * Pairs a picture's id with its file path; the fields are public and the album classes read them
 * directly.
 */
package com.ixrilor.pictrue;

/**
 * 一张图片：id 与文件路径
 */
public class ImageItem {
	public String imageId;
	public String imagePath;

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}
