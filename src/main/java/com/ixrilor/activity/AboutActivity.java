/*
 * Shows the app's about screen: a themed page with a decoded background image, the installed
 * version code formatted as a dotted string, and a blue underlined info line that opens a web page
 * when tapped. onCreate applies the saved theme, then runs initView before initData, because
 * initData writes into views that initView looks up. Any exception during setup makes the app exit
 * and kills its own process. Both back navigation and the title-bar button go to SplashActivity
 * with a "Psetting" extra.
 */
package com.ixrilor.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrilor.Image.ImageTools;
import com.ixrilor.R;
import com.ixrilor.app.XXApp;
import com.ixrilor.entity.BitmapHelp;
import com.ixrilor.manager.PreferenceHelper;

public class AboutActivity extends Activity implements View.OnClickListener{
	TextView tv;
	TextView subVersion;
	ImageView returnbtn;
	private TextView mTitleNameView;
	private int versionCode;
	String code;
	RelativeLayout backg;
	private int mTheme;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    // The theme has to be set before super.onCreate and setContentView so that the inflated
	    // views use it.
	    mTheme = PreferenceHelper.getTheme(this);
        setTheme(mTheme);
		super.onCreate(savedInstanceState);

		try {
			setContentView(R.layout.about);
			initView();
			initData();

		} catch (Exception e) {
			// A setup failure is not recovered from: the app is asked to exit, and the process is
			// killed from a separate thread.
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

		backg = (RelativeLayout) findViewById(R.id.back_layout);
		Bitmap bitg = new BitmapHelp().readBitMap(AboutActivity.this,
				R.drawable.about_background);
		Drawable drawable = ImageTools.bitmapToDrawable(bitg);
		backg.setBackgroundDrawable(drawable);

		XXApp.getInstance().addActivity(this);

		subVersion = (TextView) findViewById(R.id.subVersion);
		subVersion.setPadding(0, SplashActivity.dip2px(this, 90.0F), 0, 0);
		tv = (TextView) findViewById(R.id.app_information);
		mTitleNameView = (TextView) findViewById(R.id.ivTitleName);
		mTitleNameView.setText("关于");
		returnbtn = (ImageView) findViewById(R.id.show_left_fragment_btn);
		returnbtn.setVisibility(View.VISIBLE);
		returnbtn.setOnClickListener(this);
		tv.setOnClickListener(this);

	}

	public void initData() {
		PackageManager pm = getPackageManager();
		PackageInfo versionInfo = null;
		try {
			versionInfo = pm.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// 返回整形的版本号
		versionCode = versionInfo.versionCode;
		// A zero code leaves the version label untouched. Otherwise the first two digits become
		// separate parts and the remaining digits follow them, so 123 shows as 1.2.3 and 1045 as
		// 1.0.45. The code needs at least two digits for charAt(1).
		if (versionCode != 0) {
			code = String.valueOf(versionCode);
			String f = code.charAt(0) + ".";
			String a = code.charAt(1) + ".";
			String b = code.substring(2, code.length());
			code = f + a + b;
			subVersion.setText(code);
		}
		
		String contentString = getString(R.string.app_information); // 内容

		// 设置字体颜色
		SpannableString ss = new SpannableString(contentString);
		// Both spans cover the whole string, so the entire info line is blue and underlined, which
		// marks it as the link that onClick handles.
		ss.setSpan(new ForegroundColorSpan(Color.BLUE), 0,
				contentString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// 设置下划线
		ss.setSpan(new UnderlineSpan(), 0, contentString.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// 设置文本内容
		tv.setText(ss);

	}

	@Override
	public void onBackPressed() {
		// Back starts SplashActivity explicitly with the "Psetting" extra, just as the title-bar
		// button does, instead of returning to the previous screen on the stack.
		Intent intent = new Intent(AboutActivity.this, SplashActivity.class);
		intent.putExtra("Psetting", "Psetting");
		startActivity(intent);
		finish();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_information:
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse("http://www.vendor-site.example");
			intent.setData(content_url);
			startActivity(intent);

			break;
		case R.id.show_left_fragment_btn:
			Intent intent1 = new Intent(AboutActivity.this, SplashActivity.class);
			intent1.putExtra("Psetting", "Psetting");
			startActivity(intent1);
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		System.gc();
	}

}
