/*
 * Previews the first picture in Bimp.tempSelectBitmap, decoded with its long side at most 1024 px;
 * with an empty selection the image view stays as the layout sets it. Back only finishes this
 * screen.
 */
package com.ixrilor.pictrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ixrilor.R;

/**
 * 预览 Bimp.tempSelectBitmap 里的图片（ShowAllPhoto 点中的那张）。extra "position" 说明是谁打开的
 * （"3"：ShowAllPhoto）；打开它的界面都还在下面，所以返回只需关闭本界面。
 */
public class GalleryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugin_camera_gallery);
		if (!Bimp.tempSelectBitmap.isEmpty()) {
			((ImageView) findViewById(R.id.gallery01)).setImageBitmap(
					Bimp.decode(Bimp.tempSelectBitmap.get(0).imagePath, 1024));
		}
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
