/*
 * Resets a forgotten password by checking an account number and phone number against a user
 * service and confirming with a one-time code. Tapping the code button sends a GET on a worker
 * thread, extracts the code from the reply's result tags into verifiCode, starts a 60-second
 * TimeCount and has readContentFromGet send the code by SMS. The countdown rewrites the code
 * button's label each second and restores it at the end, and submit treats the restored label as
 * meaning the code expired. Submit compares the typed code with verifiCode before sending the
 * reset request.
 */
package com.ixrilor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.ixrilor.manager.PreferenceHelper;
import com.ixrilor.util.EncryptionHttp;
import com.ixrilor.util.T;
import com.ixrilor.util.TimeUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class refindPassword extends Activity implements View.OnClickListener {
	EditText numberQianqu;
	EditText phoneNumber;
	EditText verificationCode;
	LinearLayout relatorly;
	/**
	 * Code parsed from the service reply; it stays null until a code request succeeds, so any
	 * typed code fails the mismatch check before then.
	 */
	String verifiCode;
	String rString;
    String passvalue;
	Button verCodeBtn;
	Button submitBtn;
	Button closeBtn;
	String password;
	TextView titleTV;
	 private int mTheme;
   
    String onclickTime=null;//点击获取验证码时的时间戳
    String currentTime=null;//当前时间戳
    private TimeCount time;
    boolean isTime=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mTheme = PreferenceHelper.getTheme(this);
		setTheme(mTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpassword);
		// 60000 ms in total with 1000 ms ticks gives a 60-second countdown shown on the code
		// button.
		time = new TimeCount(60000, 1000);
		initView();
	}
	
	public void initView() {
		// Registered so that XXApp can finish this screen along with the rest.
		XXApp.getInstance().addActivity(this);
		relatorly=(LinearLayout) findViewById(R.id.relatorly);
//		设置控件背景颜色随模式改变而改变
		Bitmap image = new BitmapHelp().readBitMap(refindPassword.this, R.drawable.relator);
        relatorly.setBackgroundDrawable((ImageTools.bitmapToDrawable(image)));
		
		phoneNumber = (EditText) findViewById(R.id.number_phone);//电话号码
		numberQianqu = (EditText) findViewById(R.id.number_qianqu);//千通号
		verificationCode = (EditText) findViewById(R.id.verification_code);//验证码
		titleTV = (TextView) findViewById(R.id.ivTitleName);
		 titleTV.setText("找回密码");
		
		verCodeBtn = (Button) findViewById(R.id.verification_code_btn);//验证码按钮
		submitBtn = (Button) findViewById(R.id.submit_btn);//提交按钮
		closeBtn = (Button) findViewById(R.id.close_btn);//关闭按钮
		
		submitBtn.setOnClickListener(this);
		verCodeBtn.setOnClickListener(this);
		closeBtn.setOnClickListener(this);
		
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.verification_code_btn://点击获取验证码

                isTime=true;
                String qiantongnumber=numberQianqu.getText().toString();
                String phonenumber = phoneNumber.getText().toString();

                // Both fields must be filled before any request; the checks run in order, so a
                // missing account number is reported before a missing phone.
                if(qiantongnumber.equals("")){
                    Toast.makeText(this,"请输入千通号",Toast.LENGTH_SHORT).show();
                }else if(phonenumber.equals("")){
                    Toast.makeText(this,"请输入手机号",Toast.LENGTH_SHORT).show();
                }else {
                    final String ss="http://203.0.113.10:9090/plugins/userService/userservice?type=getcheckcode&secret=YOUR_SECRET&username="+qiantongnumber+"&phone="+phonenumber;
                    // The request runs off the UI thread; the reply is handled back on it, where
                    // the toasts and timer are touched.
                    new Thread() {
                        public void run() {
                            final String r=EncryptionHttp.executeHttpGet(ss);
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    // A -1043 reply shows the wrong-account-or-phone message and
                                    // nothing else happens.
                                    if("-1043".equals(r)){
                                        Toast.makeText(refindPassword.this,"千通号或手机号码有误",Toast.LENGTH_SHORT).show();
                                    }else{
                                    if (r.contains("<result>") && r.contains("</result>"))

                                    {
                                        // Adding 8 skips the 8-character opening tag and the next
                                        // substring cuts at the closing tag, so
                                        // "<result>4821</result>" leaves "4821".
                                        verifiCode = r.substring(r.indexOf("<result>") + 8);
                                        verifiCode = verifiCode.substring(0,
                                                verifiCode.indexOf("</result>"));
                                        onclickTime= TimeUtil
                                                .getTime2(System.currentTimeMillis());
                                        // The countdown starts only after a code was parsed, so
                                        // failed requests never lock the button.
                                        time.start();
                                        try {
                                            // The trimmed code is passed on for SMS; an
                                            // IOException there is only printed, and the countdown
                                            // keeps running.
                                            readContentFromGet(verifiCode.trim());
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }

                                    } else {
                                        // A reply equal to EncryptionHttp.NET_ERROR shows a
                                        // network-settings hint; any other reply shows the generic
                                        // failure message.
                                        if(EncryptionHttp.NET_ERROR.equals(r)){
                                            T.show(refindPassword.this,"请检查您的网络设置",6);
                                        }else{
                                            Toast.makeText(refindPassword.this,"请求验证码失败，请检查你的千通号和手机号是否正确",Toast.LENGTH_SHORT).show();
                                        }

                                    }}
                                }
                            });
                        }
                    }.start();

                }
			break;
				
			case R.id.submit_btn:
				// Disabled to block repeat taps; each failed check below and the reply handler
				// re-enable it.
				submitBtn.setEnabled(false);
				String username = numberQianqu.getText().toString();
				String number = phoneNumber.getText().toString();
				String verification=verificationCode.getText().toString();

                if(verification.equals("")){
                    submitBtn.setEnabled(true);
                    Toast.makeText(this,"请输入验证码",Toast.LENGTH_SHORT).show();

                }else if(!verification.equals(verifiCode)){
                    submitBtn.setEnabled(true);
                    Toast.makeText(this,"验证码输入错误",Toast.LENGTH_SHORT).show();

                }else if(verCodeBtn.getText().equals("获取验证码")){
                    submitBtn.setEnabled(true);
                    Toast.makeText(this,"验证码过期，请重新获取",Toast.LENGTH_SHORT).show();
                }else{


					final String querys="http://203.0.113.10:9090/plugins/userService/userservice?type=refindpassword&secret=YOUR_SECRET&username="+username+"&phone="+number;
					new Thread() {
						public void run() {
							rString=EncryptionHttp.executeHttpGet(querys);
							runOnUiThread(new Runnable() {
								public void run() {
									if
									("0".equals(rString)){
										 T.show(refindPassword.this,"密码找回成功", 3);
										 Intent intent=new Intent(refindPassword.this,SplashActivity.class);
										 intent.putExtra("change", "change");
											startActivity(intent);
											finish();
							 
									 }else if("-1043".equals(rString)){
										 T.show(refindPassword.this,"手机号或千通号错误", 3);
									      }
									else {
										T.show(refindPassword.this,"密码找回失败", 3);
						
								  }
									// Runs after every reply, including after finish on success.
									submitBtn.setEnabled(true);
								}
							});
						}
					}.start();
					}
				break;

			case R.id.close_btn://关闭
				Intent cintent=new Intent(refindPassword.this,SplashActivity.class);
				 startActivity(cintent);
			         finish();
				break;
		}
		
	}
   /**
    * Builds the SMS gateway query: phone, code, message text and title are URL-encoded as UTF-8,
    * the code is appended right after the encoded message text so the SMS reads text then code,
    * and sendtime comes from TimeUtil.getTime1 of the current time.
    */
   public void readContentFromGet(String vericode) throws IOException {
       String query=null;
       try {
           String number=URLEncoder.encode(this.phoneNumber.getText().toString().trim(), "utf-8");
           String verification=URLEncoder.encode(vericode.toString().trim(), "utf-8");
           String contentString=URLEncoder.encode("您的手机确认码为","utf-8");
           String mtitle=URLEncoder.encode("千渠通找回密码","utf-8");;

           query="key=YOUR_SMS_KEY&pwd=YOUR_SMS_PASSWORD&mobiles="+number+"&title="+
                   mtitle+"&content="+contentString+verification+"&sendtime="+TimeUtil.getTime1(System.currentTimeMillis());
       } catch (UnsupportedEncodingException e) {
           e.printStackTrace();
       }

       final String querystring="http://pay.service.example/QQSms/smssend.ashx?"+query;
       // Sent on its own thread and the reply is discarded, so SMS delivery failures are never
       // shown to the user.
       new Thread() {
           public void run() {
               EncryptionHttp.executeHttpGet(querystring);
           }
       }.start();

   }
   /**
    * Inner class so its callbacks can reach verCodeBtn directly; it runs on the instance created
    * in onCreate.
    */
   class TimeCount extends CountDownTimer {
	    public TimeCount(long millisInFuture, long countDownInterval) {
	    super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
	    }
	        @Override
	        public void onFinish() {//计时完毕时触发
	        verCodeBtn.setText("");
	        // Restoring this exact label also serves as the expiry signal the submit branch
	        // checks.
	        verCodeBtn.setText("获取验证码");
	        verCodeBtn.setClickable(true);
	    }
	        @Override
	        public void onTick(long millisUntilFinished){//计时过程显示
	        // Each tick disables the button and shows whole seconds left; integer division turns
	        // 42500 ms into 42.
	        verCodeBtn.setClickable(false);
	        verCodeBtn.setText("请重新获取验证码" + millisUntilFinished / 1000+"秒");
	    }
	}
    /**
     * Back leads to SplashActivity, the same destination as the close button.
     */
    public void onBackPressed() {  //捕捉返回键
        Intent intent=new Intent(refindPassword.this,SplashActivity.class);
        startActivity(intent);
        finish();

    }
	
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
	
}
