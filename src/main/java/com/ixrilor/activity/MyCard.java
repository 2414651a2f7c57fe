/*
 * An Android activity that shows a membership card. On create it applies the saved theme and binds
 * the views. If StringUtil.kaming is null, it runs mycard() on a background thread, which fetches
 * the card data and parses a pipe-separated reply into StringUtil's static fields, then posts
 * initData() to the UI thread; otherwise it calls initData() at once. initData takes its values
 * from intent extras or those statics, then shows the card picture and each character of the card
 * number and date as a drawable found by name through getReflect. The back key and the left title
 * button return to SplashActivity; the right button opens ExplainActivity.
 */
package com.ixrilor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixrilor.R;
import com.ixrilor.app.XXApp;
import com.ixrilor.entity.BitmapHelp;
import com.ixrilor.entity.StringUtil;
import com.ixrilor.manager.PreferenceHelper;
import com.ixrilor.util.EncryptionHttp;
import com.ixrilor.util.PreferenceUtils;
import com.ixrilor.util.Utils;

import java.lang.reflect.Field;

/**
 * 会员卡
 * 
 */
public class MyCard extends Activity implements View.OnClickListener {
	/**
	 * Only cardPicture is filled by ViewUtils.inject; every other view is looked up by id in
	 * initView.
	 */
	@ViewInject(R.id.card_pic)
	ImageView cardPicture;
	/**
	 * One image per character: cardNo to cardNo10 hold up to eleven card-number characters, and
	 * cardDate to cardDate9 hold up to ten date characters.
	 */
	ImageView returnbtn, cardNo, cardDate, cardNo1, cardNo2, cardNo3, cardNo4,
			cardNo5, cardNo6, cardNo7, cardNo8, cardNo9, cardNo10, explain,
			cardDate1, cardDate2,
			cardDate3, cardDate4, cardDate5, cardDate6, cardDate7, cardDate8,
			cardDate9;
	/**
	 * result holds the drawable name used for the card picture and is also sent to
	 * ExplainActivity; result1 holds the first field parsed by mycard.
	 */
	private String cardNoString, cardDateString, result, result1 = "";
	String youxiaoqString = "";
	/**
	 * These are static, so the parsed holder name and id keep their values across instances of
	 * this activity.
	 */
	private static String result2 = "", result3 = "";
	Bitmap image = null;
	TextView username, idcard;
	private TextView titleTV;
	private int mTheme;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//加载Activity的风格
		mTheme = PreferenceHelper.getTheme(this);
		// The theme is set before super.onCreate and setContentView so that it applies to the
		// inflated layout.
		setTheme(mTheme);
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.huiyuan_layout);
			ViewUtils.inject(this);
			// Registering with XXApp lets the exit call in the catch block close this activity
			// along with the others.
			XXApp.getInstance().addActivity(this);
			initView();
			// A null kaming means no fetch has stored card data yet, so the network call runs off
			// the main thread, and initData is posted back because it touches views.
			if (StringUtil.kaming == null) {
				new Thread() {
					@Override
					public void run() {
						mycard();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								initData();
							}
						});
					}
				}.start();
			} else {
				initData();
			}
		} catch (Exception e) {
			// Any failure during setup closes all registered activities and then kills the process
			// from a separate thread.
			XXApp.getInstance().exit();
			new Thread() {
				@Override
				public void run() {
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}.start();
		}
	}

	public void initView() {
		username = (TextView) findViewById(R.id.username);
		idcard = (TextView) findViewById(R.id.id);
		titleTV=(TextView)findViewById(R.id.ivTitleName);
		cardNo = (ImageView) findViewById(R.id.cardNo);
		cardDate = (ImageView) findViewById(R.id.card_date);
		cardNo1 = (ImageView) findViewById(R.id.imageView1);
		cardDate1 = (ImageView) findViewById(R.id.imageView11);
		cardNo2 = (ImageView) findViewById(R.id.imageView2);
		cardDate2 = (ImageView) findViewById(R.id.imageView12);
		cardNo3 = (ImageView) findViewById(R.id.imageView3);
		cardDate3 = (ImageView) findViewById(R.id.imageView13);
		cardNo4 = (ImageView) findViewById(R.id.imageView4);
		cardDate4 = (ImageView) findViewById(R.id.imageView14);
		cardNo5 = (ImageView) findViewById(R.id.imageView5);
		cardDate5 = (ImageView) findViewById(R.id.imageView15);
		cardNo6 = (ImageView) findViewById(R.id.imageView6);
		cardDate6 = (ImageView) findViewById(R.id.imageView16);
		cardNo7 = (ImageView) findViewById(R.id.imageView7);
		cardDate7 = (ImageView) findViewById(R.id.imageView17);
		cardNo8 = (ImageView) findViewById(R.id.imageView8);
		cardDate8 = (ImageView) findViewById(R.id.imageView18);
		cardNo9 = (ImageView) findViewById(R.id.imageView9);
		cardDate9 = (ImageView) findViewById(R.id.imageView19);
		cardNo10 = (ImageView) findViewById(R.id.imageView10);
		titleTV.setText("会员卡");
		returnbtn = (ImageView) findViewById(R.id.show_left_fragment_btn);
		returnbtn.setVisibility(View.VISIBLE);
		returnbtn.setOnClickListener(this);
		explain = (ImageView) findViewById(R.id.show_right_fragment_btn);
		explain.setVisibility(View.VISIBLE);
		explain.setOnClickListener(this);
	}

	/**
	 * The reply is read as name|date|holder|id; for example "A|2030-12-31|B|C" gives result1 "A",
	 * youxiaoqString "2030-12-31", result2 "B" and result3 "C".
	 */
	public void mycard() {
		String userno = PreferenceUtils.getPrefString(this,
				"account", "");
		String passwrod = PreferenceUtils.getPrefString(this,
				"password", "");
		String query = "&userno=" + userno + "&pwd="
				+ Utils.encryption(passwrod);
		String result = EncryptionHttp.executeHttpGet("http://membership.example/qqmem/"
				+ "usermem.ashx?op=loginmdata" + query);
		// A reply of 14 characters or fewer, or one with no pipe, leaves every StringUtil field
		// unchanged.
		if (result.length() > 14 && result.contains("|")) {
			result1 = result.substring(0, result.indexOf("|"));
			result = result.replace(result1 + "|", "");
			if (result.contains("|")) {
				youxiaoqString = result.substring(0, result.indexOf("|"));
				result = result.replace(youxiaoqString + "|", "");
				if (result.length() > 1) {
					result2 = result.substring(0, result.indexOf("|"));
					result3 = result.replace(result2 + "|", "");
				}
			} else {
				// With only two fields, the remainder becomes the date, and the holder name and id
				// are cleared.
				result2 = "";
				result3 = "";
				youxiaoqString = result;
			}
			// These statics are what initData reads; the card number shown is the login account
			// itself.
			StringUtil.idcard = result3;
			StringUtil.idname = result2;
			StringUtil.kaming = result1;
			StringUtil.cardno = userno;
			StringUtil.kadate = youxiaoqString;
		}
	}

	public void initData() {
		String id = StringUtil.idcard;
		String name = StringUtil.idname;
		// The id and name labels are filled only when the values are non-empty.
		if (id.length() != 0) {
			idcard.setText(getString(R.string.idcard) + getString(R.string.idcardyc) + id);
		}
		if (name.length() != 0) {
			username.setText(getString(R.string.zsxingming) + name);
		}
		try {
			Intent intent = getIntent();
			result = intent.getStringExtra("result1");
			cardDateString = intent.getStringExtra("youxiaoqString");
			// An intent extra takes precedence; otherwise kadate is used, or kadate1 when kadate
			// is empty.
			if (cardDateString == null) {
				if (StringUtil.kadate.length() > 0) {
					cardDateString = StringUtil.kadate;
				} else {
					cardDateString = StringUtil.kadate1;
				}
			}
			if (result != null) {
				image = new BitmapHelp().readBitMap(MyCard.this,
						getReflect(result));
				cardPicture.setImageBitmap(image);
			} else {
				// The card name falls back in the same way, from kaming to kaming1.
				if (StringUtil.kaming.length() > 0) {
					result = StringUtil.kaming;
				} else {
					result = StringUtil.kaming1;
				}
				image = new BitmapHelp().readBitMap(MyCard.this,
						getReflect(result));
				cardPicture.setImageBitmap(image);
			}
			cardNoString = StringUtil.cardno;
			int x;
			// Each character c maps to the drawable named "s" + c; for account "12345", cardNo
			// through cardNo4 get s1 through s5, and characters past the eleventh are ignored.
			for (x = 0; x < cardNoString.length(); x++) {
				String ssString = "s" + cardNoString.charAt(x);
				if (x == 0) {
					cardNo.setBackgroundResource(getReflect(ssString));
				} else if (x == 1) {
					cardNo1.setBackgroundResource(getReflect(ssString));
				} else if (x == 2) {
					cardNo2.setBackgroundResource(getReflect(ssString));
				} else if (x == 3) {
					cardNo3.setBackgroundResource(getReflect(ssString));
				} else if (x == 4) {
					cardNo4.setBackgroundResource(getReflect(ssString));
				} else if (x == 5) {
					cardNo5.setBackgroundResource(getReflect(ssString));
				} else if (x == 6) {
					cardNo6.setBackgroundResource(getReflect(ssString));
				} else if (x == 7) {
					cardNo7.setBackgroundResource(getReflect(ssString));
				} else if (x == 8) {
					cardNo8.setBackgroundResource(getReflect(ssString));
				} else if (x == 9) {
					cardNo9.setBackgroundResource(getReflect(ssString));
				} else if (x == 10) {
					cardNo10.setBackgroundResource(getReflect(ssString));
				}
			}
			// Positions 4 and 7 always show drawable g, whatever character is there; for
			// "2030-12-31", positions 0–3 get s2, s0, s3, s0, then g, then s1, s2, then g, then
			// s3, s1.
			for (x = 0; x < cardDateString.length(); x++) {
				String ssString = "s" + cardDateString.charAt(x);
				if (x == 0) {
					cardDate.setBackgroundResource(getReflect(ssString));
				} else if (x == 1) {
					cardDate1.setBackgroundResource(getReflect(ssString));
				} else if (x == 2) {
					cardDate2.setBackgroundResource(getReflect(ssString));
				} else if (x == 3) {
					cardDate3.setBackgroundResource(getReflect(ssString));
				} else if (x == 4) {
					cardDate4.setBackgroundResource(R.drawable.g);
				} else if (x == 5) {
					cardDate5.setBackgroundResource(getReflect(ssString));
				} else if (x == 6) {
					cardDate6.setBackgroundResource(getReflect(ssString));
				} else if (x == 7) {
					cardDate7.setBackgroundResource(R.drawable.g);
				} else if (x == 8) {
					cardDate8.setBackgroundResource(getReflect(ssString));
				} else if (x == 9) {
					cardDate9.setBackgroundResource(getReflect(ssString));
				}
			}
		} catch (Exception e) {
			// Errors here, such as a null static, are only printed, so the views may be left
			// partly filled.
			e.printStackTrace();
		}

	}

	/**
	 * Looks up a public static int field of R.drawable by name; if there is no such field, field
	 * stays null, getInt throws, and the method returns 0.
	 */
	public int getReflect(String result) {
		Field field = null;
		try {
			field = R.drawable.class.getField(result);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		int i = 0;
		try {
			// The field is static, so getInt ignores the R.drawable instance passed in.
			i = field.getInt(new R.drawable());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_left_fragment_btn: // 返回
			Intent intent = new Intent(MyCard.this, SplashActivity.class);
			intent.putExtra("mermber", "mermber");
			startActivity(intent);
			finish();
			break;
		case R.id.show_right_fragment_btn:
			Intent intent1 = new Intent(MyCard.this, ExplainActivity.class);
			// Sends the card name chosen in initData, which is still null if initData has not run
			// yet.
			intent1.putExtra("result", result);
			startActivity(intent1);
			break;
		}
	}
	/**
	 * Replaces the default back behaviour with the same return to SplashActivity as the left title
	 * button.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(MyCard.this, SplashActivity.class);
		intent.putExtra("mermber", "mermber");
		startActivity(intent);
		finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
}
