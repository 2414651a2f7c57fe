/*
 * Shows the usage notes for a member card: a text chosen by the card's name, followed by a shared
 * common text, over a decoded background image. The card name comes from the "result" intent
 * extra, or from the StringUtil static fields that MemberCard fills when the extra is absent. The
 * name is turned into a string resource id by reflection on R.string. Setup failures exit the app
 * and kill the process, and both back paths return to MyCard.
 */
package com.ixrilor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixrilor.Image.ImageTools;
import com.ixrilor.R;
import com.ixrilor.app.XXApp;
import com.ixrilor.entity.BitmapHelp;
import com.ixrilor.entity.StringUtil;
import com.ixrilor.manager.PreferenceHelper;

import java.lang.reflect.Field;

public class ExplainActivity extends Activity implements View.OnClickListener {
	@ViewInject(R.id.shuoming)
	RelativeLayout cardshuoming;
	TextView tv;
	ImageView returnbtn;
	String result;
	private TextView mTitleNameView;
	private int mTheme;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mTheme = PreferenceHelper.getTheme(this);
        setTheme(mTheme);
		super.onCreate(savedInstanceState);

		try {
			setContentView(R.layout.explain_layout);
			// Fills the @ViewInject fields, such as cardshuoming, from the layout. It must come
			// after setContentView and before initData, which uses that field.
			ViewUtils.inject(this);
			initView();
			initData();
		} catch (Exception e) {
			XXApp.getInstance().exit();
			Thread t = new Thread() {
				public void run() {
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			};
			t.start();
		}

	}

	public void initView() {
		XXApp.getInstance().addActivity(this);
		tv = (TextView) findViewById(R.id.textView1);
		mTitleNameView = (TextView) findViewById(R.id.ivTitleName);
		mTitleNameView.setText("会员卡使用说明");
		returnbtn = (ImageView) findViewById(R.id.show_left_fragment_btn);
		returnbtn.setVisibility(View.VISIBLE);
		returnbtn.setOnClickListener(this);
	}

	public void initData() {

		Bitmap bitg = new BitmapHelp().readBitMap(ExplainActivity.this,
				R.drawable.cardshuoming);

		Drawable drawable = ImageTools.bitmapToDrawable(bitg);
		cardshuoming.setBackgroundDrawable(drawable);

		result = getIntent().getStringExtra("result");
		if (result == null) {
			// Uses StringUtil.kaming when it is non-empty and falls back to kaming1 otherwise.
			if (StringUtil.kaming.length() > 0) {
				result = StringUtil.kaming;
			} else {
				result = StringUtil.kaming1;
			}

		}

		int kind = getReflect(result); // 0: a card with no text of its own
		// For example, if result names no R.string field, kind is 0 and only common_string is
		// shown.
		String conString = (kind != 0 ? getString(kind) : "")
				+ getString(R.string.common_string);
		tv.setText(conString);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_left_fragment_btn:
			Intent intent = new Intent(ExplainActivity.this, MyCard.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Looks up a public static field of R.string with the given name and reads its int resource
	 * id; getInt ignores the instance argument for a static field. A missing or null name leaves
	 * field null, so getInt fails inside the second try and 0 is returned.
	 */
	public int getReflect(String result) {
		Field field = null;
		try {
			field = R.string.class.getField(result);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		int i = 0;
		try {
			i = field.getInt(new R.string());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(ExplainActivity.this, MyCard.class);
		// Unlike the title-bar button, back passes a "return" extra to MyCard.
		intent.putExtra("return", "return");
		startActivity(intent);
		finish();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
}
