/*
 * Shows a full-screen start image for three seconds, then opens SplashActivity and finishes. The
 * delayed launch is a Runnable posted on a Handler; onDestroy removes it so leaving early does not
 * start SplashActivity later, and Back ends the whole process with System.exit.
 */
package com.ixrilor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixrilor.R;

public class startActivity extends FragmentActivity{
	TextView backsetting;
	  private Handler mHandler;
	  Runnable gotoMainAct = new Runnable() {
		    public void run() {
		      startActivity(new Intent(startActivity.this, SplashActivity.class));
		      finish();
		    }
		  };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_layout);
		initview();
		mHandler = new Handler();
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    // 3000 ms after onCreate the Runnable runs on the main thread.
	    mHandler.postDelayed(gotoMainAct, 3000L);
	}
	public void initview(){
		backsetting=(TextView) findViewById(R.id.backsetting);
		backsetting.setBackgroundResource(R.drawable.satrtpicturw);
		
	}
	 public void onBackPressed() {  //捕捉back键
		 System.exit(0);
		  }
	@Override
	protected void onDestroy() {
		// Removing the pending Runnable stops a destroyed screen from launching SplashActivity.
		mHandler.removeCallbacks(gotoMainAct);
		super.onDestroy();
	}
}
