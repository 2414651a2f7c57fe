/*
 * Holds one album: its name, its image list and an image count.
 */
package com.ixrilor.pictrue;

import java.util.List;

/**
 * 专辑
 * 
 * 
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
