/*
 * Lets a signed-in user change the account password. Submit runs a chain of local checks against
 * the typed fields and the password stored in preferences. It then sends the encrypted old and new
 * passwords in a GET request from a background thread. The reply is parsed as an integer and
 * posted to mHandler, which runs on the UI thread, shows a success, maintenance or failure dialog,
 * and re-enables submit. On success the new plain password replaces the stored one. Close, back
 * and the success dialog lead to SettingsActivity.
 */
package com.ixrilor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrilor.Image.ImageTools;
import com.ixrilor.R;
import com.ixrilor.app.XXApp;
import com.ixrilor.entity.BitmapHelp;
import com.ixrilor.fragment.SettingsActivity;
import com.ixrilor.manager.PreferenceHelper;
import com.ixrilor.util.EncryptionHttp;
import com.ixrilor.util.PreferenceUtils;
import com.ixrilor.util.T;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChangePasswordActivity extends Activity implements
		View.OnClickListener {

	EditText oldPasswd, userPasswd,  ensurePasswd;
	/**
	 * passwd keeps the new password as typed, and the success dialog saves it to preferences.
	 * passvalue holds the encrypted form that is sent to the server.
	 */
	String passwd, passvalue;
	EditText userEmail, userNickname, userPhone;
	protected String flag, flag1, flag2;
	String ensurepasswordString,oldpassword;

	Button submitBtn;
	Button closeBtn;
	TextView titleTV;
	LinearLayout relatorly;
	private int mTheme;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mTheme = PreferenceHelper.getTheme(this);
        setTheme(mTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changepassword);
		initView();

	}

	public void initView() {
		XXApp.getInstance().addActivity(this);
		relatorly = (LinearLayout) findViewById(R.id.relatorly);
		Bitmap bitg = new BitmapHelp().readBitMap(
				ChangePasswordActivity.this, R.drawable.relator);

		Drawable drawable = ImageTools.bitmapToDrawable(bitg);
		relatorly.setBackgroundDrawable(drawable);

		oldPasswd = (EditText) findViewById(R.id.oldpassword);
		userPasswd = (EditText) findViewById(R.id.user_password);
		ensurePasswd = (EditText) findViewById(R.id.ensure_password);
		titleTV = (TextView) findViewById(R.id.ivTitleName);

		titleTV.setText("修改密码");
		userPhone = (EditText) findViewById(R.id.user_private_phone);
		userEmail = (EditText) findViewById(R.id.user_email);

		submitBtn = (Button) findViewById(R.id.submit_btn);
		closeBtn = (Button) findViewById(R.id.close_btn);
		submitBtn.setOnClickListener(this);
		closeBtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.submit_btn:
			
			// The checks run in this order and stop at the first failure, each with its own
			// message. The old password must be present and equal the stored one. The new password
			// must be present, made only of word characters, 6 to 18 long, different from the old
			// one, and then confirmed. For example, abc_12 passes, abc 12 fails the character
			// check, and abc12 fails the length check.
			oldpassword = oldPasswd.getText().toString();
			passwd = userPasswd.getText().toString();
			ensurepasswordString = ensurePasswd.getText().toString();
			
			if (oldpassword.equals("")) {
				Toast.makeText(ChangePasswordActivity.this, "请输入原密码",
						Toast.LENGTH_SHORT).show();
				return;
			}
			String ps = PreferenceUtils.getPrefString(this, "password", "");
			if (!oldpassword.equals(ps)) {
				Toast.makeText(ChangePasswordActivity.this, "原密码输入错误",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (passwd.equals("")) {
				Toast.makeText(ChangePasswordActivity.this, "请输入新密码",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (!isPassword(passwd)) {
				T.show(ChangePasswordActivity.this, "新密码是由字母、数字、下划线组成，长度为6-18位", 6);
				return;
			}
			if (passwd.length() < 6 || passwd.length() > 18) {
				T.show(ChangePasswordActivity.this, "新密码长度应为6-18位", 3);
				return;
			}
			if (passwd.equals(oldpassword)) {
				Toast.makeText(ChangePasswordActivity.this, "新密码和旧密码相同，请重新输入",
						Toast.LENGTH_SHORT).show();
				return;
			}
			
			if (ensurepasswordString.equals("")) {
				Toast.makeText(ChangePasswordActivity.this, "请输入确认新密码",
						Toast.LENGTH_SHORT).show();
				return;
			}
			
			if (!passwd.equals(ensurepasswordString)) {

				Toast.makeText(ChangePasswordActivity.this, "新密码和确认密码输入不一致",
						Toast.LENGTH_SHORT).show();
				return;
			}

			changePassword();

			// Disabled right after sending so that repeated taps cannot start a second request.
			// mHandler re-enables it when any reply code arrives.
			submitBtn.setEnabled(false);

			break;
		case R.id.close_btn:
			Intent intent = new Intent(ChangePasswordActivity.this, SettingsActivity.class);
			startActivity(intent);
			finish();
			break;
		}

	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int code = msg.what;
			if (code == 0) {
				new AlertDialog.Builder(ChangePasswordActivity.this)
						.setMessage("密码修改成功！").setTitle("提示")
						.setCancelable(false)
						.setPositiveButton("确认", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Both dialog buttons store the new plain password, so the next
								// change is checked against it. Only this button also goes on to
								// SettingsActivity.
								PreferenceUtils.setPrefString(
										ChangePasswordActivity.this,
										"password", passwd);
								Intent intent = new Intent(
										ChangePasswordActivity.this,
										SettingsActivity.class);
								startActivity(intent);
								finish();

							}
						})

				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int whichButton) {
						PreferenceUtils.setPrefString(
								ChangePasswordActivity.this, "password",
								passwd);

					}
				}).show();
			} else if (code == -2) {
				new AlertDialog.Builder(ChangePasswordActivity.this)
						.setMessage("服务器正在维护，请换个时间重试")
						.setTitle("网络故障")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								})

						.show();
			} else {

				new AlertDialog.Builder(ChangePasswordActivity.this)
						.setMessage("密码修改失败，请检查你的原密码是否正确")
						.setTitle("密码修改失败")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								})

						.show();
			}
			// Runs after whichever dialog was shown, so the user can submit again.
			submitBtn.setEnabled(true);
		};
	};

	private void readContentFromGet(final String URL) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// This call blocks on the network, which is why it runs off the UI thread.
				String r = EncryptionHttp.executeHttpGet(URL);
				Looper.prepare();
				try {
					// Integer.valueOf throws NumberFormatException for a null or non-numeric
					// reply, so both cases end up as code -2.
					mHandler.sendEmptyMessage(Integer.valueOf(r));
				} catch (NumberFormatException e) {
					mHandler.sendEmptyMessage(-2); // not a code: the server's fault
				}
			}
		}).start();
	}

	public void changePassword() {
		try {

			String oldPassword = oldPasswd.getText().toString();
			// Both passwords are encrypted before they go into the query. The account name is
			// URL-encoded so that special characters survive the query string.
			oldPassword = EncryptionHttp.encryption(oldPassword);
			passvalue = userPasswd.getText().toString();
			passvalue = EncryptionHttp.encryption(passvalue);

			String username = PreferenceUtils.getPrefString(this, "account", "");
			username = URLEncoder.encode(username, "utf-8");

			// Builds username=...&oldpassword=...&password=..., which is then prefixed with the
			// service URL and its update parameters.
			String query = "username=" + username + "&" + "oldpassword="
					+ oldPassword + "&" + "password=" + passvalue;

			query = "http://203.0.113.10:9090/plugins/userService/userservice?type=update&secret="
					+ "YOUR_SECRET&" + query;

			readContentFromGet(query);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onBackPressed() {
		// Back goes to SettingsActivity rather than returning to whatever started this screen.
		Intent intent = new Intent(ChangePasswordActivity.this, SettingsActivity.class);
		startActivity(intent);
		finish();

	}

	/**
	 * True only when the whole string is one or more word characters (letters, digits or
	 * underscore), so an empty string fails. The caller checks the length limits separately.
	 */
	public static boolean isPassword(String pwd) {
		Pattern p = Pattern.compile("^\\w+$");
		Matcher m = p.matcher(pwd);
		return m.matches();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		System.gc();
	}

}
