/*
 * Lets the user bind a real name and identity-card number to the account stored in preferences.
 * onCreate applies the saved theme, inflates the layout, injects the annotated view and wires the
 * buttons; initData then loads the account and password and, if StringUtil already holds a bound
 * card, shows it and locks both fields. Submitting validates the inputs, encrypts the stored
 * password and sends all four values in one HTTP GET on a worker thread, with the reply handled
 * back on the UI thread. Close, the title return button and Back all open userBasicActivity and
 * finish.
 */
package com.ixrilor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixrilor.Image.ImageTools;
import com.ixrilor.R;
import com.ixrilor.app.XXApp;
import com.ixrilor.entity.BitmapHelp;
import com.ixrilor.entity.StringUtil;
import com.ixrilor.fragment.userBasicActivity;
import com.ixrilor.manager.PreferenceHelper;
import com.ixrilor.util.EncryptionHttp;
import com.ixrilor.util.PreferenceUtils;
import com.ixrilor.util.T;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class bandcardActivity extends Activity implements View.OnClickListener {
	String real_name;
	String idcard_no;
	EditText realname;
	EditText idcardno;
	String uid;
	String pwdString;//读取sharedpreferens中保存的密码
	String password;//加密后的密码
	String idcard_no1;
	String real_name1;
	 private int mTheme;
	 private TextView mTitleNameView;
	  /**
	   * Filled by ViewUtils.inject in onCreate, so it stays null until then; initView depends on
	   * it for the background.
	   */
	  @ViewInject(R.id.relator12) LinearLayout relatorlayout;
	    ImageView returnbtn;
	 
	@Override	 
	protected void onCreate(Bundle savedInstanceState) {
		 // The theme has to be set before super.onCreate and setContentView so the inflated views
		 // use it.
		 mTheme = PreferenceHelper.getTheme(this);
		  setTheme(mTheme);
		super.onCreate(savedInstanceState);
		try{
		setContentView(R.layout.bandcard);
		ViewUtils.inject(this);
		initView();
		initData();
		}catch(Exception e){
			
			// Any failure during setup closes every activity registered with XXApp, then kills
			// this process from a separate thread.
			XXApp.getInstance().exit();
			  new Thread(){
				   public void run() {
                    
				    android.os.Process.killProcess(android.os.Process.myPid()) ;
				   };
				  }.start();
		}
	}
	public void initView() {
		Bitmap image = new BitmapHelp().readBitMap(bandcardActivity.this, R.drawable.relator);
        relatorlayout.setBackgroundDrawable((ImageTools.bitmapToDrawable(image)));
		mTitleNameView = (TextView) findViewById(R.id.ivTitleName);
	       mTitleNameView.setText("实名绑定");
	       idcardno=(EditText) findViewById(R.id.idcardno);
	       realname=(EditText) findViewById(R.id.real_name);
		       //获取提交按钮
		        submit=(Button) findViewById(R.id.submit_btn1);
		        submit.setOnClickListener(this);
		        //获取关闭按钮
		        close=(Button) findViewById(R.id.close_btn1);
		        close.setOnClickListener(this);
		        returnbtn = (ImageView) findViewById(R.id.show_left_fragment_btn);
		        returnbtn.setVisibility(View.VISIBLE);
		        returnbtn.setOnClickListener(this);
	}
	public void initData() {
         XXApp.getInstance().addActivity(this);

       	 // Empty strings are the defaults when nothing is stored; uid becomes the start of the
       	 // request query.
       	 uid=PreferenceUtils.getPrefString(bandcardActivity.this, "account", "");
       	pwdString=PreferenceUtils.getPrefString(bandcardActivity.this, "password", "");

       	 // A non-empty StringUtil.idcard means a card is already bound: the field shows the
       	 // idcardyc text plus the stored tail, both inputs are disabled, and submit then sends no
       	 // request.
       	 if(!StringUtil.idcard.equals("")){
       		idcardno.setText(getString(R.string.idcardyc)+StringUtil.idcard);
      		idcardno.setEnabled(false);
      		realname.setText(StringUtil.idname);
     		realname.setEnabled(false);
       	 }
	}

	Button submit;
	Button close;
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_btn1:
			// Disabled at once to block repeat taps; the validation, skip, error and reply
			// branches below each re-enable it.
			submit.setEnabled(false);
			real_name=realname.getText().toString();
			idcard_no=idcardno.getText().toString();
			// The response callback reads these copies rather than the EditTexts.
			idcard_no1=idcard_no;
				real_name1=real_name;
			// Card checks apply only while no card is bound: a filled card number must pass
			// isIdcardno and also needs a name.
			if(!idcard_no.equals("")&& StringUtil.idcard.length()==0){
				if (isIdcardno(idcard_no)==false) {
					T.show(bandcardActivity.this,"身份证号格式不正确", 3);
				submit.setEnabled(true);

				
					break;
				}else{
					if(real_name.equals("")){
					
							T.show(bandcardActivity.this,"请填写您的真实姓名", 3);
							submit.setEnabled(true);
						break;
					}}
			}else if(!real_name.equals("")&& StringUtil.idname.length()==0&&idcard_no.equals("")){
					T.show(bandcardActivity.this, "请输入您的身份证号", 3);
					submit.setEnabled(true);
				break;
			}
			
			try {
				// The stored password is encrypted before it goes into the query; an exception
				// here reaches the catch below and shows the failure message.
				this.password=EncryptionHttp.encryption(pwdString);
	 		// The request is sent only when nothing is bound and both fields are filled; otherwise
	 		// the button is simply re-enabled.
	 		if(StringUtil.idcard.length()==0&&StringUtil.idcard.length()==0&&!real_name.equals("")&& !idcard_no.equals("")){
			String query=uid+"&pwd="+password+"&realname="+real_name+"&idcard="+idcard_no;
			final String ss="http://pay.service.example/qqmem/usermem.ashx?op=editidcard&userno="+query;
			// The network call runs off the UI thread, and the toast and button state are updated
			// back on it through runOnUiThread.
			new Thread() {
				public void run() {
					final String r=EncryptionHttp.executeHttpGet(ss);
					runOnUiThread(new Runnable() {
						public void run() {
							// Only a reply of exactly "0" counts as success.
							if (r.equals("0")) {
				
								// Characters from index 10 onward are kept, so an 18-character
								// number leaves its last 8; that tail is what initData later shows
								// after the prefix.
								idcard_no1=idcard_no1.substring(10);
								StringUtil.idcard=idcard_no1;
								StringUtil.idname=real_name1;
		    	
								T.show(bandcardActivity.this,"身份信息验证成功", 3);
								submit.setEnabled(true);
							} else {
								T.show(bandcardActivity.this,"身份信息验证失败", 3);
								submit.setEnabled(true);
							}
						}
					});
				}
			}.start();
	 		} else {
	 			submit.setEnabled(true);
	 		}
			} catch (Exception e1) {
				e1.printStackTrace();
				T.show(bandcardActivity.this,"身份信息验证失败", 3);
				submit.setEnabled(true);
			}
			
			break;
		case R.id.close_btn1:
			
			Intent intent2=new Intent(bandcardActivity.this,userBasicActivity.class);
			startActivity(intent2);
			finish();
			break;
//			返回按钮
			  case R.id.show_left_fragment_btn:

				Intent intentr = new Intent(
						bandcardActivity.this,
						userBasicActivity.class);
				startActivity(intentr);
				finish();
				break;
		}
	}
	 public void onBackPressed() {  //捕捉返回键
		 //启动基本信息页面
			Intent intent2=new Intent(bandcardActivity.this,userBasicActivity.class);
			startActivity(intent2);
			finish();
		 
	 }
	 protected void onDestroy() {
			super.onDestroy();
			System.gc();
		}
		
	
	/**
	 * matches() requires the whole input to fit, so only exactly 18 characters pass: 17 digits
	 * then one letter or digit. Seventeen digits followed by X passes; a 15-digit number or one
	 * containing a space fails.
	 */
	public boolean isIdcardno(String idcardno)
	   {
	   	 String regex  = "(\\d{17}[0-9a-zA-Z])"; 
	       Pattern pattern=Pattern.compile(regex);
	       Matcher isNum=pattern.matcher(idcardno);      
	       return isNum.matches();
	   }
}
