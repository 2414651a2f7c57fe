/*
 * Displays a web page in a WebView that is built in code and added to a layout container. onCreate
 * starts a thread that only sends message 1 to loadHandler, so initweb and initData run on the
 * main thread after onCreate returns. initweb reads the launch extras and sets the marker fields
 * that decide where the back key and the back button lead. initData adds progress and link
 * handling, then checks the URL's HTTP status on a worker thread before loading it. onDestroy
 * detaches and destroys the WebView and sets it to null, and late status callbacks check for that
 * null.
 */
package com.ixrilor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixrilor.R;
import com.ixrilor.app.XXApp;
import com.ixrilor.manager.PreferenceHelper;
import com.ixrilor.util.EncryptionHttp;
import com.ixrilor.util.T;

import java.lang.reflect.Field;

/**
 * 加载网页
 */
public class WebBrowser extends Activity implements View.OnClickListener{

	WebView webView;
	/**
	 * url is the start address from the extras and is also compared in the back rule; id,
	 * idsString, lid and mid only matter by being null or not, which picks the back target.
	 */
	String url,id = "",title;
	TextView titleTV;
	Intent intent;
	ImageView returnbtn;
	ImageButton explain;
	LinearLayout ll;
	ProgressBar mProgressBar;
	TextView noticeView;
	/**
	 * Holds the HTTP status from the first probe of url and is written on the UI thread.
	 */
	int error;
	private int mTheme;
	private Handler mHandler;
	String idsString="";
	String mid="";
	String lid="";
	String tag = "";
	/**
	 * mermber, MEMBERcount, Psetting and qqr are set by initweb from the title and extras; a
	 * non-null qqr makes back just finish, and the others are passed on by gotosplan1Act.
	 */
	String mermber;
	String MEMBERcount;
	String Psetting;
	String qqr ="";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate and setContentView so the layout inflates
		// with it.
		mTheme = PreferenceHelper.getTheme(this);
		this.setTheme(mTheme);
		super.onCreate(savedInstanceState);
		try{
			setContentView(R.layout.activity_web_browser);
			XXApp.getInstance().addActivity(this);
			initView();

			WindowManager wm =  (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			setConfigCallback(wm);
			mHandler = new Handler();
			// The thread only posts message 1, so initweb and initData run later on the main
			// thread and are outside this try block.
			new Thread(){
				@Override
				public void run() {
					loadHandler.sendEmptyMessage(1);
				}
			}.start();

		}catch (Exception e) {
			// If the layout or view setup throws, the whole app is exited and the process is
			// killed from a separate thread.
			XXApp.getInstance().exit();
			new Thread() {
				public void run() {
					android.os.Process.killProcess(android.os.Process.myPid());	
				};
			}.start();

		}
	}

	/**
	 * Created during field initialisation on the main thread, so its messages are handled on the
	 * main looper.
	 */
	@SuppressLint("HandlerLeak")
	Handler loadHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				initweb();
				initData();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Distance in pixels between two fingers when the second one touches down, set by
	 * onTouchEvent.
	 */
	double nLenStart;  
	/**
	 *加载布局
	 */
	public void initView(){
		ll = (LinearLayout)findViewById(R.id.ill_layout);
		// The WebView is constructed here rather than inflated; it is attached to ll only at the
		// end of initweb.
		webView = new WebView(this);
		noticeView = (TextView) findViewById(R.id.notice);
		mProgressBar = (ProgressBar) findViewById(R.id.pb);
		titleTV = (TextView)findViewById(R.id.ivTitleName);
		returnbtn = (ImageView) findViewById(R.id.show_left_fragment_btn);
		returnbtn.setVisibility(View.VISIBLE);
		returnbtn.setOnClickListener(this);
	}	


	/**
	 *通过反射替换 WebView 内部 ConfigCallback 持有的 WindowManager
	 */
	public void setConfigCallback(WindowManager windowManager) {
		try {
			// Walks a chain of hidden WebView fields; if any one is missing, the exception is
			// caught below and the method does nothing.
			Field field = WebView.class.getDeclaredField("mWebViewCore");

			field = field.getType().getDeclaredField("mBrowserFrame");
			field = field.getType().getDeclaredField("sConfigCallback");
			field.setAccessible(true);
			// The field is static, so it is read with a null receiver; a null value means there is
			// nothing to patch.
			Object configCallback = field.get(null);

			if (null == configCallback) {
				return;
			}

			field = field.getType().getDeclaredField("mWindowManager");
			field.setAccessible(true);
			// Replaces the callback's window manager; onDestroy calls this with null to drop the
			// reference again.
			field.set(configCallback, windowManager);
		} catch (Exception e) {
		}
	}
	/**
	 *初始化数据
	 */
	public void initweb() {
		intent = getIntent();
		// The bundle and title are dereferenced directly, so the launching intent must carry
		// extras with a "title" string.
		Bundle bundle=intent.getExtras();

		id=intent.getStringExtra("id");
		idsString=intent.getStringExtra("ids");
		lid=intent.getStringExtra("lid");
		mid=intent.getStringExtra("mid");
		title=bundle.getString("title");
		// The system-message title sets only Psetting, and the registration-agreement title sets
		// only qqr. Any other title clears all four markers when id, lid and mid are all present,
		// and otherwise sets only mermber.
		if(title.equals("系统消息")){
			Psetting = "Psetting";
			qqr = null;
			MEMBERcount = null;
			mermber =null;
		}else if(title.equals("千渠通用户注册协议")){
			qqr = "Psetting123";
			MEMBERcount = null;
			mermber =null;
			Psetting = null;
		}
		else{
			if(id!=null&&lid!=null&&mid!=null){
				qqr = null;
				mermber =null;
				Psetting = null;
				MEMBERcount = null;
			}else{
				mermber = "mermber";
				Psetting = null;
				MEMBERcount = null;
				qqr = null;

			}

		}

		url=bundle.getString("url");
		tag = bundle.getString("tag");
		titleTV.setText(title);
		WebSettings ws=webView.getSettings();
		/* 设置是否支持html焦点 */
		webView.setSelected(true);
		/* 设置是否支持js*/
		ws.setJavaScriptEnabled(true);
		// Wide viewport together with overview mode shows the page zoomed out to fit the screen
		// width.
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);
		//设置页面可缩放操作
		ws.setSupportZoom(true);
		ws.setBuiltInZoomControls(true);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		ws.setGeolocationEnabled(true);
		webView.clearHistory();
		webView.getFilterTouchesWhenObscured();
		//滚动条覆盖在内容之上
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// 允许加载网络图片
		ws.setBlockNetworkImage(false);
		ws.setBlockNetworkLoads(false);
		//启用DOM存储
		ws.setDomStorageEnabled(true);
		//允许缓存
		ws.setAppCacheEnabled(true);
		webView.requestFocus();    

		// 使页面适应屏幕宽度
		ws.setUseWideViewPort(true);
		final int MATCH = ViewGroup.LayoutParams.MATCH_PARENT;
		// The WebView fills ll in both directions; onDestroy removes it again before destroying
		// it.
		ll.addView(webView, MATCH, MATCH);
		
	}
	/**
	 *加载数据
	 */
	public void initData() {
		// Used only for the first status probe of url at the end of this method.
		final EncryptionHttp encryIn = new EncryptionHttp();
		webView.setWebChromeClient(new WebChromeClient(){
			public void onProgressChanged(WebView view, int newProgress) 
			{   
				// A max of 80 makes 80 count as done: at newProgress 50 the bar shows 50 of 80,
				// and at 95 the bar is set to 80 and hidden together with the notice.
				mProgressBar.setMax(80);
				if (newProgress < 80) 
				{   
					if (mProgressBar.getVisibility() == View.GONE)
					{
						mProgressBar.setVisibility(View.VISIBLE);
						noticeView.setVisibility(View.VISIBLE);
					}
					mProgressBar.setProgress(newProgress);
				}else{    
					mProgressBar.setProgress(80);    	 
					mProgressBar.setVisibility(View.GONE);    	  
					noticeView.setVisibility(View.GONE);
				}   
				super.onProgressChanged(view, newProgress);
			}
		});

		webView.setWebViewClient(new WebViewClient(){
			// Always returns true, so the WebView never follows a link by itself: tel opens the
			// dialer call action, http/https is probed and then loaded, mailto opens a send
			// intent, and other schemes are dropped.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("tel:")) {
					try {
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// The status is fetched on a worker thread; 400, 404 or 500 stops loading with
					// a toast, and any other status loads the link on the UI thread.
					if (url.startsWith("http:") || url.startsWith("https:")) {
						final EncryptionHttp encry = new EncryptionHttp();
						new Thread(){
							@Override
							public void run() {
								final int status = encry.getRespStatus(url);
								runOnUiThread(new Runnable() {
									public void run() {
										if(status==404||status==500||status==400){
											view.stopLoading();
											T.show(WebBrowser.this, "服务器未响应或检查网络设置！", 3);
										}else{
											view.loadUrl(url);
										}
									}
								});
							}
						}.start();
					}else if (url.startsWith("mailto:")) {
						// The "mailto:" prefix is removed and the rest becomes the single
						// recipient in EXTRA_EMAIL.
						String mailtostring = url.replace("mailto:", "");
						Intent intent= new Intent(Intent.ACTION_SEND);   
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   
						String[] tos={mailtostring};    
						intent.putExtra(Intent.EXTRA_EMAIL, tos);     
						intent.setType("text/plain");    
						startActivity(intent);    
					}		  
				}
				return true;
			}
		}); 
		new Thread(){
			@Override
			public void run() {
				// The first load goes through the same check: 400, 404 or 500 shows a toast, and
				// anything else loads url.
				final int status = encryIn.getRespStatus(url);
				runOnUiThread(new Runnable() {
					public void run() {
						error = status;
						// onDestroy sets webView to null, so a probe that finishes after the page
						// has closed stops here.
						if(webView==null){//页面已关闭
							return;
						}
						if(error==404||error==500||error==400){
							webView.stopLoading();
							T.show(WebBrowser.this,"服务器未响应或检查网络设置！",3);
						}else{
							webView.loadUrl(url);
						}
					}
				});
			}
		}.start();
	}


	/**
	 *保存数据
	 *@param outState
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the WebView's history in the same bundle as the activity state.
		webView.saveState(outState);
	}

	@Override
	public void onBackPressed() {
		// Go back inside the WebView only when there is history and the current page is neither
		// url nor the fixed portal index. Otherwise the first non-null of id, idsString, lid, mid
		// and tag picks the target. For example, with id and idsString null and lid set,
		// unionActivity opens.
		if (webView.canGoBack()&& !webView.getUrl().equals(url)&&!webView.getUrl().equals("http://portal.example/indexmainAction.do")) {
			webView.goBack();
		} else if(id!=null) {
			// Posted through mHandler, so the switch runs after this callback returns.
			mHandler.post(gotoagentAct);
		} else if(idsString!=null) {
			mHandler.post(gotoagent1Act);
		} else if(lid!=null) {
			mHandler.post(gotounionAct);
		} else if(mid!=null) {
			mHandler.post(gotounion1Act );
		} else if(tag!=null) {
			mHandler.post(gotosplanAct );
		} else if(qqr!=null){
			finish();
		}else {
			mHandler.post(gotosplan1Act);
		}

	}
	/**
	 *跳转至agentActivity
	 */
	Runnable gotoagentAct = new Runnable() {
		public void run() {
			// Each goto runnable starts its target activity and then finishes this one.
			Intent intent =  new Intent(WebBrowser.this,agentActivity.class);
			startActivity(intent);
			finish();
		}
	};
	/**
	 *跳转至agentActivity并带上myagent标记
	 */
	Runnable gotoagent1Act = new Runnable() {
		public void run() {
			Intent intent =  new Intent(WebBrowser.this,agentActivity.class);
			intent.putExtra("myagent", "myagent");
			startActivity(intent);
			finish(); 
		}
	};
	/**
	 *跳转至unionActivity
	 */
	Runnable gotounionAct = new Runnable() {
		public void run() {
			Intent intent =  new Intent(WebBrowser.this,unionActivity.class);
			startActivity(intent);
			finish();
		}
	};
	/**
	 *跳转至unionActivity并带上myagent标记
	 */
	Runnable gotounion1Act = new Runnable() {
		public void run() {
			Intent intent =  new Intent(WebBrowser.this,unionActivity.class);
			intent.putExtra("myagent", "myagent");
			startActivity(intent);
			finish(); 
		}
	};
	/**
	 *跳转至SplashActivity
	 */
	Runnable gotosplanAct = new Runnable() {
		public void run() {
			Intent intent =  new Intent(WebBrowser.this,SplashActivity.class);
			startActivity(intent);
			finish();
		}
	};
	/**
	 *跳转至SplashActivity并带上页面参数
	 */
	Runnable gotosplan1Act = new Runnable() {
		public void run() {
			Intent intent =  new Intent(WebBrowser.this,SplashActivity.class);
			// Extras may be null. For a plain page opened without ids, mermber is "mermber" and
			// the other two are null.
			intent.putExtra("mermber", mermber);
			intent.putExtra("qita", MEMBERcount);
			intent.putExtra("Psetting", Psetting);
			startActivity(intent);
			finish(); 
		}
	};

	/** 
	 * 多点触碰 
	 */  
	@SuppressLint("ClickableViewAccessibility")
	@Override  
	public boolean onTouchEvent(MotionEvent event) {    
		int count = event.getPointerCount();   
		// Every ACTION_DOWN that reaches the activity reloads the current page.
		if(event.getAction() ==MotionEvent.ACTION_DOWN){
			webView.reload();
		}
		//多点触摸  
		if((event.getAction() & MotionEvent.ACTION_MASK) ==  MotionEvent.ACTION_POINTER_DOWN && 2 ==count) {    
			Point[] _ptList=new Point[count];    

			for(int i=0; i<count; ++i) {    
				float   _tmpX  =   event.getX(i);  
				float   _tmpY  =   event.getY(i);  

				_ptList[i] = new Point((int)_tmpX, (int)_tmpY);    
			}    

			int _xLen  =  Math.abs((int) event.getX(0) - (int) event.getX(1));  
			int _yLen  =  Math.abs((int) event.getY(0) - (int) event.getY(1));  

			// Euclidean distance between the pointers, for example (0,0) and (30,40) give 50.
			nLenStart   =  Math.sqrt((double) _xLen * _xLen + (double) _yLen * _yLen);    
		}    
		//手指抬起  
		else if ((event.getAction() & MotionEvent.ACTION_MASK) ==  MotionEvent.ACTION_POINTER_UP && 2 ==count) {    
			Point[] _ptList=new Point[count];    

			for(int i=0; i<count; ++i) {    
				float   _tmpX  =   event.getX(i);  
				float   _tmpY  =   event.getY(i);  

				_ptList[i] = new Point((int)_tmpX, (int)_tmpY);    
			}    

			int _xLen  =  Math.abs((int) event.getX(0) - (int) event.getX(1));  
			int _yLen  =  Math.abs((int) event.getY(0) - (int) event.getY(1));  

			// The same distance is computed at second-finger up and kept only in this local.
			double nLenEnd  =  Math.sqrt((double) _xLen * _xLen + (double) _yLen * _yLen);    
		}    

		return super.onTouchEvent(event);    
	}   

	/**
	 *点击返回按钮
	 *@param v 
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_left_fragment_btn://返回
			// The same decision chain as onBackPressed, so the two must be changed together.
			if (webView.canGoBack()&& !webView.getUrl().equals(url)&&!webView.getUrl().equals("http://portal.example/indexmainAction.do")) {
				webView.goBack();
			} else if(id!=null) {
				mHandler.post(gotoagentAct);
			} else if(idsString!=null) {
				mHandler.post(gotoagent1Act);
			} else if(lid!=null) {
				mHandler.post(gotounionAct);
			} else if(mid!=null) {
				mHandler.post(gotounion1Act );
			} else if(tag!=null) {
				mHandler.post(gotosplanAct );
			} else if(qqr!=null){
				finish();
			}else {
				mHandler.post(gotosplan1Act);
			}
			break;

		default:
			break;
		}
	}
	/**
	 * 释放内存剂
	 */
	@Override
	public void onDestroy() { 
		// The WebView is detached from ll before it is stopped and destroyed, and the field is
		// then set to null for the pending probe callbacks.
		ll.removeAllViews();
		webView.stopLoading();
		webView.removeAllViews();
		webView.destroy();
		webView = null;
		// Clears the window manager that was set in the hidden static callback at creation.
		setConfigCallback(null);
		ll = null;
		finish();
		super.onDestroy();
		System.gc();
	}
}
