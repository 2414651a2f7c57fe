/*
 * Looks up a member card. The user enters a card number and password, and a background thread
 * sends them in a GET request to the member service. Back on the UI thread, a reply longer than 14
 * characters that contains "|" is split into card name, validity, holder name and id. These are
 * stored in StringUtil static fields and passed to MyCard. Any other reply opens the service's
 * login page in WebBrowser instead. In both cases this activity finishes. Back and the title-bar
 * button return to SplashActivity with a "mermber" extra.
 */
package com.ixrilor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrilor.R;
import com.ixrilor.app.XXApp;
import com.ixrilor.entity.StringUtil;
import com.ixrilor.manager.PreferenceHelper;
import com.ixrilor.util.EncryptionHttp;
import com.ixrilor.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MemberCard extends Activity implements View.OnClickListener {
	private EditText etUser, etPassword;
	private Button bthuiyan;
	private String title;
	private TextView titleTV;
	private String result1 = "";
	/**
	 * Static, so these fields keep their values across instances. A reply that does not reset them
	 * leaves the earlier values in place.
	 */
	private static String result2 = "";
	private static String result3 = "";
	String youxiaoqString = "";
	ImageView returnbtn;
	private int mTheme;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mTheme = PreferenceHelper.getTheme(this);
        setTheme(mTheme);
		super.onCreate(savedInstanceState);
		XXApp.getInstance().addActivity(this);
		setContentView(R.layout.activity_member_card);

		etUser = (EditText) findViewById(R.id.etUser);
		etPassword = (EditText) findViewById(R.id.etPassWord);
		titleTV = (TextView) findViewById(R.id.ivTitleName);

		bthuiyan = (Button) findViewById(R.id.bthuiyuan);
		bthuiyan.setOnClickListener(this);

		Intent intent = getIntent();
		// Requires the starting intent to carry extras with a "title" entry.
		title = intent.getExtras().getString("title");

		titleTV.setText(title);
		returnbtn = (ImageView) findViewById(R.id.show_left_fragment_btn);
		returnbtn.setVisibility(View.VISIBLE);
		returnbtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_left_fragment_btn:
			Intent intent = new Intent(MemberCard.this, SplashActivity.class);
			intent.putExtra("mermber", "mermber");
			startActivity(intent);
			finish();
			break;

		case R.id.bthuiyuan:
			mycard();

			break;
		default:
			break;
		}

	}

	public void mycard() {
		try {
			String passwrod = etPassword.getText().toString();
			// userno stays URL-encoded, and that encoded form is what later goes into
			// StringUtil.cardno and the MyCard extra.
			final String userno =URLEncoder.encode(etUser.getText().toString(),"utf-8");
			final String query = "&userno=" + userno + "&pwd=" + Utils.encryption(passwrod);

			new Thread() {
				@Override
				public void run() {
					final String answer = EncryptionHttp.executeHttpGet("http://pay.member-service.example/qqmem/usermem.ashx?op=loginmdata"
							+ query);
					// Views and activity navigation have to be handled on the UI thread, so the
					// reply is processed there.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							String result = answer;
							// Response fields are separated by "|": card name, validity date, then name and card id
							if (result.length() > 14 && result.contains("|")) {
								// Worked example: GoldCard|Valid1|Ann|ID9 (23 characters) gives
								// result1 GoldCard, youxiaoqString Valid1, result2 Ann and result3
								// ID9. With only one separator, as in GoldCard|Valid-until-end,
								// the holder fields are cleared and the rest becomes the validity.
								// If one character or fewer remains after the validity is removed,
								// result2 and result3 keep their earlier values.
								result1 = result.substring(0, result.indexOf("|"));
								result = result
										.replace(result1 + "|", "");
								 if(result.contains("|")){
								youxiaoqString = result.substring(0, result.indexOf("|"));
								result = result.replace(youxiaoqString + "|", "");
								
								if(result.length()>1){
									result2 = result.substring(0, result.indexOf("|"));
									result3 = result.replace(result2+"|", "");
								 }
								 }else{
									 result2="";
									 result3="";
									 youxiaoqString =result;
								 }
								
								// These statics are shared with other screens; ExplainActivity
								// reads kaming1 when it gets no result extra.
								StringUtil.idcard=result3;
								StringUtil.idname=result2;
								StringUtil.kaming1=result1;
								StringUtil.kadate1=youxiaoqString;
								StringUtil.cardno=userno;

								Intent intent = new Intent(MemberCard.this, MyCard.class);
								intent.putExtra("result1", result1);
								intent.putExtra("user",userno );
								intent.putExtra("youxiaoqString", youxiaoqString);
								startActivity(intent);
								finish();

							} else {
								// A reply that does not match falls back to the web login page,
								// which reuses the same userno and pwd query.
								String url = "http://pay.member-service.example/QQMem/usermem.ashx?op=login&"
										+ query;
								Intent intent = new Intent();
								intent.setClass(MemberCard.this, WebBrowser.class);
								Bundle bundle = new Bundle();
								bundle.putString("title", "会员卡");
								bundle.putString("url", url);
								intent.putExtras(bundle);
								startActivity(intent);
								finish();

							}
						}
					});
				}
			}.start();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(MemberCard.this, SplashActivity.class);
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
