/*
 * Collects the details for a new account, checks them on the UI thread, and sends them to a user
 * service as a single HTTP GET request. A submit click runs the checks in order and stops at the
 * first failure, showing a toast and enabling the button again. Once every check passes,
 * readContentFromGet() builds the query string and its overload fetches the reply on a worker
 * thread. The number in the reply reaches mHandler as the message code, and the handler turns it
 * into a success or error dialog on the main thread. Close, return and back all go to
 * SplashActivity and finish this screen.
 */
package com.ixrilor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrilor.Image.ImageTools;
import com.ixrilor.R;
import com.ixrilor.app.XXApp;
import com.ixrilor.entity.BitmapHelp;
import com.ixrilor.entity.StringUtil;
import com.ixrilor.manager.PreferenceHelper;
import com.ixrilor.util.DialogUtil;
import com.ixrilor.util.EncryptionHttp;
import com.ixrilor.util.PreferenceUtils;
import com.ixrilor.util.T;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handles all of its own clicks; onClick dispatches on the view id.
 */
public class RegisterAcivity extends Activity implements View.OnClickListener {
	EditText username;
	EditText userPasswd;
	EditText ensurePasswd;
	EditText userNickname;
	EditText userPhone;
	EditText userEmail;
	CheckBox checkBox;
	Button submitBtn, closeBtn;

	ImageView mRightBtn,returnbtn;
	TextView titleTV, xieyi;
	Dialog msearchDialog;
	XXApp app;
	String flag;
	String flag1;
	LinearLayout relatorlayout;
	private int mTheme;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate and setContentView, or the layout is
		// inflated with the default theme.
		mTheme = PreferenceHelper.getTheme(this);
		setTheme(mTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		
		initView();
	}

	public void initView() {
		relatorlayout = (LinearLayout) this.findViewById(R.id.relatorlayout);
		BitmapHelp bt=new BitmapHelp();
		Bitmap bm=bt.readBitMap(this, R.drawable.relator);
		relatorlayout.setBackgroundDrawable(ImageTools.bitmapToDrawable(bm));
		
		checkBox = (CheckBox) this.findViewById(R.id.checkbox);
		xieyi=(TextView)this.findViewById(R.id.xieyi);
		xieyi.setOnClickListener(this);
		// The progress dialog is created once here and is shown only while a registration request
		// is running.
		msearchDialog = DialogUtil.getSearchDialog(this);
		XXApp.getInstance().addActivity(this);
		mRightBtn = (ImageView) this.findViewById(R.id.show_right_fragment_btn);
		username = (EditText) this.findViewById(R.id.user_name);
		userPasswd = (EditText) this.findViewById(R.id.user_password);
		ensurePasswd = (EditText) this.findViewById(R.id.ensure_password);
		userNickname = (EditText) this.findViewById(R.id.user_nickname);
		userPhone = (EditText) this.findViewById(R.id.user_private_phone);
		userEmail = (EditText) this.findViewById(R.id.user_email);
		submitBtn = (Button) this.findViewById(R.id.submit_btn);
		closeBtn = (Button) this.findViewById(R.id.close_btn);
	
		submitBtn.setOnClickListener(this);
		closeBtn.setOnClickListener(this);
		mRightBtn.setVisibility(View.VISIBLE);
		mRightBtn.setOnClickListener(this);
		titleTV = (TextView) this.findViewById(R.id.ivTitleName);
		titleTV.setText("双号账号注册");
		returnbtn = (ImageView) this
				.findViewById(R.id.show_left_fragment_btn);
		returnbtn.setVisibility(View.VISIBLE);
		returnbtn.setOnClickListener(this);
		initText();
	}
	public void initText(){
		String contentString=getString(R.string.xieyi);
		SpannableString ss=new SpannableString(contentString);
		// The span runs from 0 to the string's length, so the whole agreement text is blue.
		ss.setSpan(new ForegroundColorSpan(Color.BLUE), 0, contentString.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		xieyi.setText(ss);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_btn:
			// flag tracks how far validation has got: 1 once the password passes, 2 once the
			// confirmation passes. The later checks only run at 2.
			int flag = 0;
			// The button stays disabled through the whole submit. Every failed check below enables
			// it again before breaking out of the switch. After a request is sent, only mHandler
			// enables it again, for a non-positive code.
			submitBtn.setEnabled(false);
			String passwd = userPasswd.getText().toString();

			String ensurepasswordString = ensurePasswd.getText().toString();
			String nicknameString = userNickname.getText().toString();
			String mobileString = userPhone.getText().toString();
			String emailvalue = userEmail.getText().toString();
			if (passwd.equals("")) {
				T.show(this, "请输入密码", 3);
				submitBtn.setEnabled(true);
				break;
			} else if (!isPassword(passwd)) {
				T.show(this, "密码是由字母、数字、下划线组成，长度为6-18位", 3);
				submitBtn.setEnabled(true);
				break;
			} else {
				if (passwd.length() >= 6 && passwd.length() <= 18) {
					flag = 1;
				} else {
					T.show(this, "密码长度应为6-18位", 3);
					submitBtn.setEnabled(true);
					break;
				}
			}
			if (flag == 1) {
				if (ensurepasswordString.equals("")) {
					T.show(this, "请输入确认密码", 3);
					submitBtn.setEnabled(true);
					break;
				} else if (!isPassword(ensurepasswordString)) {
					T.show(this, "确认密码是由字母、数字、下划线组成，长度为6-18位", 3);
					submitBtn.setEnabled(true);
					break;
				} else {
					flag = 2;
				}
			}
			if (flag == 2) {
				if (!passwd.equals(ensurepasswordString)) {
					T.show(this, "两次输入的密码不一致", 3);
					submitBtn.setEnabled(true);
					break;
				}
			}
			if (flag == 2) {
				if (nicknameString.equals("")) {
					T.show(this, "请输入昵称", 3);
					submitBtn.setEnabled(true);
					break;
				}
			}

			if (flag == 2) {
				if (mobileString.equals("")) {
					T.show(this, "请输入电话号码", 3);
					submitBtn.setEnabled(true);
					break;
				}
			}

			if (flag == 2) {
				if (!isMobileNO(mobileString)) {
					T.show(this, "错误的电话号码", 3);
					submitBtn.setEnabled(true);
					break;
				}
			}

			if (flag == 2) {
				// the e-mail is optional; only a filled-in address is checked
				if (!emailvalue.equals("") && !isEmail(emailvalue)) {
					T.show(this, "错误的邮件地址", 3);
					submitBtn.setEnabled(true);
					break;
				}
			}
			// The agreement box is checked last, so any field error is reported before it.
			if(!checkBox.isChecked()){
				T.show(this, "请阅读并接受千渠通用户注册协议", 3);
				submitBtn.setEnabled(true);
				break;
			}
			try {
				// The dialog is shown before the request starts, and mHandler dismisses it when
				// the reply arrives.
				if (msearchDialog != null && !msearchDialog.isShowing()) {
					msearchDialog.show();
				}
				// Returns at once; the network call runs on a worker thread and its result comes
				// back through mHandler.
				readContentFromGet();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case R.id.close_btn:
			// Closing returns to SplashActivity with the "Psetting" extra, the same as the left
			// button and the back key.
			Intent intent2 = new Intent(RegisterAcivity.this, SplashActivity.class);
			intent2.putExtra("Psetting", "Psetting");
			startActivity(intent2);
			finish();
			break;
		case R.id.show_left_fragment_btn:
			Intent intent = new Intent(RegisterAcivity.this, SplashActivity.class);
			intent.putExtra("Psetting", "Psetting");
			startActivity(intent);
			finish();
			break;
		case R.id.show_right_fragment_btn:
			// The help screen opens on top without finishing this one, so back returns here.
			Intent intent1 = new Intent(this, helpActivity.class);
			intent1.putExtra("register", "register");
			startActivity(intent1);
			break;
		case R.id.xieyi:
			String urlcontent = "http://pay.registration.example/qtregdesc.html";
			Intent intent3 = new Intent();
			// Passes the agreement page's title and address under the bundle keys "title" and
			// "url".
			intent3.setClass(this, WebBrowser.class);
			Bundle bundle = new Bundle();
			bundle.putString("title", "千渠通用户注册协议");
			bundle.putString("url", urlcontent);
			intent3.putExtras(bundle);
			this.startActivity(intent3);
			break;
		default:
			break;
		}
	}

	/* the message code is the new account number, or a negative error code */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// The field initializer runs on the main thread, so this handler uses the main looper even
		// though messages are sent from the worker thread. The progress dialog is dismissed first
		// for every code.
		public void handleMessage(Message msg) {
			if (msearchDialog != null && msearchDialog.isShowing()) {
				msearchDialog.dismiss();
			}

			final long code = msg.what;
			// A positive code is the new account number. The dialog can't be cancelled, so the
			// user has to press one of its buttons.
			if (code > 0) {
				new AlertDialog.Builder(RegisterAcivity.this)
						.setMessage(
								"注册成功！您的千渠通帐号和会员卡号同为：" + code + "，密码相同"
										+ "，请截屏保存！")
						.setTitle("提示")
						.setCancelable(false)
						.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
										// The new number becomes the saved login account. The
										// saved password is cleared and the card and identity
										// fields in StringUtil are reset before returning to
										// SplashActivity.
										StringUtil.maccount = code + "";
										PreferenceUtils.setPrefString(
												RegisterAcivity.this,
												"account",
												StringUtil.maccount);
										PreferenceUtils.setPrefString(
												RegisterAcivity.this,
												"password", "");
										StringUtil.kaming = "";
										StringUtil.kadate = "";
										StringUtil.idcard = "";
										StringUtil.idname = "";
										Intent intent = new Intent(RegisterAcivity.this, SplashActivity.class);
										startActivity(intent);
										finish();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										/* User clicked Cancel */
										dialog.dismiss();
										// Cancel leaves the preferences as they are but still
										// leaves this screen.
										Intent intent = new Intent(RegisterAcivity.this, SplashActivity.class);
										startActivity(intent);
										finish();
									}
								}).show();

			} else if (code == -1) {
				// The codes -1, -100 and -101 each show a fixed message, and their empty button
				// listeners just let the dialog close.
				new AlertDialog.Builder(RegisterAcivity.this)
						.setMessage("注册账号失败，没有通号").setTitle("消息提示")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).show();
			} else if (code == -100) {
				new AlertDialog.Builder(RegisterAcivity.this)
						.setMessage("亲，系统维护中，暂停注册，感谢您的关注！").setTitle("消息提示")
						.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).show();
			} else if (code == -101) {
				new AlertDialog.Builder(RegisterAcivity.this)
						.setMessage("亲，您的手机号已经注册了2个千通账号，换个手机号试试。感谢您的关注！")
						.setTitle("消息提示")
						.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).show();
			} else if (code == -909) {
				// -909 shows only a toast, with no dialog.
				T.show(RegisterAcivity.this, "请检查您的网络设置", 6);
			} else {
				// Any other code, including the 0 sent for a reply that can't be parsed, gets a
				// generic error dialog.
				new AlertDialog.Builder(RegisterAcivity.this)
						.setMessage("系统错误")
						.setTitle("消息提示")
						.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
									}
								}).show();
			}
			// Only failures enable submit again; on success the screen is left through the dialog
			// instead.
			if (code <= 0) {
				RegisterAcivity.this.submitBtn.setEnabled(true);
			}
		}
	};

	/* start thread */
	private void readContentFromGet(final String URL) {
		// The request runs off the main thread, because Android does not allow network access on
		// it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String content = EncryptionHttp.executeHttpGet(URL);
				// Keeps only the text between the markers, so "<result>123</result>" becomes
				// "123"; 8 is the length of "<result>". If either marker is missing, the whole
				// body is parsed.
				if (content.contains("<result>")
						&& content.contains("</result>")) {
					content = content.substring(content.indexOf("<result>") + 8);
					content = content
							.substring(0, content.indexOf("</result>"));
				}
				Looper.prepare();

				try {
					// Integer.valueOf throws NumberFormatException for text that is not a decimal
					// int, including values outside the int range. That case is sent as 0.
					mHandler.sendEmptyMessage(Integer.valueOf(content));
				} catch (NumberFormatException e) {
					mHandler.sendEmptyMessage(0); // not a code: "系统错误"
				}
			}
		}).start();
	}

	/**
	 * Holds the password as returned by EncryptionHttp.encryption, in the form it is appended to
	 * the request.
	 */
	String passvalue;

	/**
	 * Builds the query string. The nickname, user name, phone and e-mail are URL-encoded as UTF-8,
	 * the password goes through EncryptionHttp.encryption, and outreg=1 is added at the end. The
	 * result is appended to the fixed service address.
	 */
	public void readContentFromGet() throws IOException {
		String nicknamevalue = "";
		String usernamevalue = "";
		String phonevalue = "";
		String emailvalue = "";
		String urlString = null;
		try {
			nicknamevalue = java.net.URLEncoder.encode(userNickname.getText()
					.toString(), "utf-8");
			usernamevalue = java.net.URLEncoder.encode(
					username.getText().toString(), "utf-8");
			phonevalue = java.net.URLEncoder.encode(
					userPhone.getText().toString(), "utf-8");
			passvalue = userPasswd.getText().toString();
			passvalue = EncryptionHttp.encryption(passvalue);
			emailvalue = java.net.URLEncoder.encode(
					userEmail.getText().toString(), "utf-8");
			urlString = "&password=" + passvalue + "&name=" + usernamevalue
					+ "&email=" + emailvalue + "&phone=" + phonevalue
					+ "&nicename=" + nicknamevalue + "&outreg=1";
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		readContentFromGet("http://203.0.113.10:9090/plugins/userService/userservice?type=add&secret=YOUR_SECRET"
				+ urlString);
	}

	/* verify the phone */
	public static boolean isMobileNO(String mobiles) {
		// Accepts 7 to 15 digits, with an optional prefix of "+", two or three digits and "-". For
		// example "+86-13800138000" matches, but a number containing spaces does not.
		Pattern p = Pattern.compile("^(\\+\\d{2,3}\\-)?\\d{7,15}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	/* verify the password */
	public static boolean isPassword(String pwd) {
		// \w matches only letters, digits and underscore, and + needs at least one of them, so an
		// empty string fails.
		Pattern p = Pattern.compile("^\\w+$");
		Matcher m = p.matcher(pwd);
		return m.matches();
	}

	/* verify the email */
	public static boolean isEmail(String email) {
		Pattern p = Pattern
				.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
		Matcher m = p.matcher(email);
		return m.matches();
	}

	/* verify the blank spaces */
	public static boolean isBlank(String blank) {
		// Returns true for an empty or all-whitespace string such as "  ", and false for " a".
		Pattern p = Pattern.compile("^\\s*|\\s*$ ");
		Matcher m = p.matcher(blank);
		return m.matches();
	}	
	@Override
	public void onBackPressed() {
		// Back behaves the same as the close and return buttons.
		Intent intent = new Intent(RegisterAcivity.this, SplashActivity.class);
		intent.putExtra("Psetting", "Psetting");
		startActivity(intent);
		this.finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
}
