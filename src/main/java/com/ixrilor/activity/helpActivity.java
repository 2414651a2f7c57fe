/*
 * Shows a help screen whose themed text area opens a web page in the browser when tapped. The
 * saved theme is applied before super.onCreate, and a failure while building the view exits the
 * app and kills the process. Where going back leads depends on the "register" extra read in
 * initView: when it is present the screen only finishes, returning to whatever started it;
 * otherwise both the title return button and Back start SplashActivity with a "Psetting" extra and
 * then finish.
 */
package com.ixrilor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrilor.Image.ImageTools;
import com.ixrilor.R;
import com.ixrilor.app.XXApp;
import com.ixrilor.entity.BitmapHelp;
import com.ixrilor.manager.PreferenceHelper;

public class helpActivity extends Activity implements View.OnClickListener{
	String fromRegister;
	TextView netTextView;
	LinearLayout comomTitle;
	 private int mTheme;
	 private TextView mTitleNameView;//显示当前界面名称
	  TextView tv;
	  ImageView returnbtn;
	  TextView webview;
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	    	
	        mTheme = PreferenceHelper.getTheme(this);
		      setTheme(mTheme);
	        super.onCreate(savedInstanceState);
	        try{
	            setContentView(R.layout.help_layout);
	        	initView();
	        }catch(Exception e){
	        	
			// Setup failure closes all activities tracked by XXApp, then kills this process on a
			// new thread.
			XXApp.getInstance().exit();
			  new Thread(){
				   public void run() {
             
				    android.os.Process.killProcess(android.os.Process.myPid()) ;
				   };
				  }.start();
			}

	    }
	    public void initView(){
//	    	设置background可随主题改变而改变
	    	 netTextView = (TextView) findViewById(R.id.help_web);
	    	 Bitmap image = new BitmapHelp().readBitMap(helpActivity.this, R.drawable.help_back);
	         netTextView.setBackgroundDrawable((ImageTools.bitmapToDrawable(image)));
	         netTextView.setOnClickListener(this);
	    	  // Null when the starter put no "register" extra; both back paths test this.
	    	  fromRegister=getIntent().getStringExtra("register");
	    	  // Registered so that XXApp.exit can finish this screen together with the others.
	    	  XXApp.getInstance().addActivity(this);
	    	  comomTitle=(LinearLayout) findViewById(R.id.commen_title);
	    	  comomTitle.setVisibility(View.VISIBLE);
		      mTitleNameView = (TextView) findViewById(R.id.ivTitleName);
		      mTitleNameView.setText("帮助");
		        returnbtn = (ImageView) findViewById(R.id.show_left_fragment_btn);
		        returnbtn.setVisibility(View.VISIBLE);
		        returnbtn.setOnClickListener(this);
	    }
		@Override
		public void onClick(View v) {
			switch(v.getId())
			{
			case R.id.help_web:
				//在浏览器中打开连接
				Intent intent=new Intent();
				// ACTION_VIEW with an http Uri lets the system choose a browser; startActivity
				// throws if no app can handle it.
				intent.setAction("android.intent.action.VIEW");    
				Uri content_url = Uri.parse("http://pay.service.example");
				
				intent.setData(content_url);  
				startActivity(intent);
				break;
			case R.id.show_left_fragment_btn:
//				判断是否是从注册页面进入
				if(fromRegister!=null){
					finish();
					
				}else{
					 Intent intent1=new Intent(helpActivity.this,SplashActivity.class);
					 
					 intent1.putExtra("Psetting", "Psetting");
						startActivity(intent1);
						finish();
					
				
				}break;
			}
			
		}
    /**
     * Back repeats the return-button logic so both exits lead to the same place.
     */
    public void onBackPressed() {  //捕捉返回键
    	//判断是否是从注册页面进入
    	if(fromRegister!=null){
    		
				finish();
    		 
    	   }else{
			 Intent intent1=new Intent(helpActivity.this,SplashActivity.class);
			 intent1.putExtra("Psetting", "Psetting");
				startActivity(intent1);
				finish();
		 }
	 }
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
}
