/*
 * Runs an agent screen with three pairs of radio buttons acting as tabs, themed image tiles that
 * open WebBrowser pages, an embedded WebView for an application form, and a photo panel that shows
 * and uploads images. onCreate posts message 1 from a worker thread, so loadHandler runs initView,
 * setthemes, initData, initButton and initTextview in that order on the main thread. Before any
 * upload, a button or text view click stores a type code in flag. Gallery or camera results are
 * then shrunk, saved and uploaded on a worker thread, and photoHandler shows the outcome. The
 * fields flag, password1, reString, bitmap and newBitmap are shared between the UI thread and
 * these workers.
 */
package com.ixrilor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixrilor.Image.ImageTools;
import com.ixrilor.R;
import com.ixrilor.app.XXApp;
import com.ixrilor.entity.BitmapHelp;
import com.ixrilor.entity.HttpRequestClient;
import com.ixrilor.manager.PreferenceHelper;
import com.ixrilor.quickaction.ActionItem;
import com.ixrilor.quickaction.QuickAction;
import com.ixrilor.smack.SmackImpl;
import com.ixrilor.util.DialogUtil;
import com.ixrilor.util.EncryptionHttp;
import com.ixrilor.util.PreferenceUtils;
import com.ixrilor.util.T;

import java.io.File;
import java.io.InputStream;

public class agentActivity extends Activity implements OnClickListener{
	/**
	 * Each tab is a pair, such as dailism and dailism1. The click code keeps one member of a pair
	 * VISIBLE and the other GONE, so the visible member shows which tab is current.
	 */
	RadioButton dailism,dailism1,dailisq,dailisq1,myagent,myagent1;
	ImageView returnbtn;
	Intent intent;
	private TextView mTitleNameView;
	@ViewInject(R.id.agentsm_layout)
	LinearLayout agentsmLayout;
	@ViewInject(R.id.myagent_layout)
	LinearLayout myagentLayout;
	@ViewInject(R.id.blank_layout)
	LinearLayout blanklayout;
	LinearLayout agentweblayout,agentphotolayout;
	Bundle bundle;
	String query;
	WebView webView ;
	ImageView imgview;
	TextView noticeView;
	ProgressBar mProgressBar;
	int error;
	Dialog msearchDialog;
	/**
	 * flag holds the photo type code ("gz", "idcard1", "idcard2", "self1" or "self2"). It is set
	 * by clicks and read later by getImg and by the upload threads. password1 holds the value that
	 * EncryptionHttp.encryption returns for the stored password, and it is recomputed before each
	 * use.
	 */
	String dailisqExtra,password,password1,flag,myagentExtra,iswait;
	/**
	 * Read once when the instance is constructed, so a later change to SplashActivity.mAccount is
	 * not seen by this instance.
	 */
	String user = SplashActivity.mAccount;
	LinearLayout ill;
	Button sfzzm,sfzfm,yhkzm,jqbsz,jqqsz;
	TextView xingming1,xingming2,xingming3,xingming4,xingming5;
	private int mTheme ;
	private ImageView dailijianjie,dailiquanxian,dailishoufei,dailikongzhi,lianxifangshi,ruzhi,jianxun
	,qqxitong;
	ImageView business,xcbz,shouquanzs,workcard,dailitz,mysj;
	ImageView mysj1,dailitz1,shouquanzs1,workcard1;
	/**
	 * Static, so the camera target path and id outlive this instance within the process. The
	 * RESULT_LOAD_IMAGE branch of onActivityResult reads them back instead of the instance fields.
	 */
	static String _picturePath="";
	static String _imageId="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//取得主题
		mTheme = PreferenceHelper.getTheme(this);
		// The theme must be applied before super.onCreate and setContentView so that the inflated
		// views pick it up.
		setTheme(mTheme);
		//初始化
		super.onCreate(savedInstanceState);
		
		// Any exception during setup closes the app's activities through XXApp and then kills the
		// whole process.
		try {
			setContentView(R.layout.agent_layout);
			ViewUtils.inject(this);
			password = PreferenceUtils.getPrefString(this, "password", "");
			XXApp.getInstance().addActivity(this);
			msearchDialog = DialogUtil.getSearchDialog(agentActivity.this);
			
			// The message is sent from a new thread, but loadHandler belongs to the main looper,
			// so the init methods still run on the UI thread, after onCreate has returned.
			new Thread(){
			public void run() {
					loadHandler.sendEmptyMessage(1);
				};
			}.start();
		} catch (Exception e) {
			XXApp.getInstance().exit();
			new Thread(){
				public void run() {
					android.os.Process.killProcess(android.os.Process.myPid());
				};
			}.start(); 
		}
		
		
	}
	
	/**
	 * Created during field initialisation on the main thread, so it is bound to the main looper.
	 * The order of the calls matters: setthemes and initData use views that initView looks up, and
	 * initTextview's listeners use imgview, which initButton sets.
	 */
	Handler loadHandler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			 case 1:
				initView();
				setthemes();
				initData();
				initButton();
				initTextview();
				break;
			}
		}
	};
	
	//主题色
	protected void setthemes() {
		// bitmap first holds the blank-layout background. It is then replaced by the background
		// for the current theme. If mTheme matches none of the five styles, the dailiback bitmap
		// is also used for the two layouts below.
		Bitmap bitmap;
		bitmap = new BitmapHelp().readBitMap(this, R.drawable.dailiback);
		blanklayout.setBackgroundDrawable(ImageTools.bitmapToDrawable(bitmap));
		
		//获取代理说明背景图
		if(mTheme==R.style.black){
			bitmap = new BitmapHelp().readBitMap(this, R.drawable.member_ship_service1);
		}else if(mTheme==R.style.blue){
			bitmap = new BitmapHelp().readBitMap(this, R.drawable.member_ship_service2);
		}else if(mTheme==R.style.green){
			bitmap = new BitmapHelp().readBitMap(this, R.drawable.member_ship_service3);
		}else if(mTheme==R.style.yellow){
			bitmap = new BitmapHelp().readBitMap(this, R.drawable.member_ship_service);
		}else if(mTheme==R.style.Default){
			bitmap = new BitmapHelp().readBitMap(this, R.drawable.member_ship_service2);
		}
		
		Bitmap dailiquanxians= new BitmapHelp().readBitMap(this, R.drawable.dailiquanxians);
		Bitmap dailishoufeis= new BitmapHelp().readBitMap(this, R.drawable.dailishoufeis);
		Bitmap dailikongzhis= new BitmapHelp().readBitMap(this, R.drawable.dailikongzhis);
		Bitmap dailijianjies= new BitmapHelp().readBitMap(this, R.drawable.dailijianjies);
		Bitmap ruzhitiaojians= new BitmapHelp().readBitMap(this, R.drawable.ruzhitiaojians);
		Bitmap jianxuntongzhiszx= new BitmapHelp().readBitMap(this, R.drawable.jianxuntongzhiszx);
		Bitmap qqxitongs= new BitmapHelp().readBitMap(this, R.drawable.qqxitongs);
		Bitmap lianxifangshizxc= new BitmapHelp().readBitMap(this, R.drawable.lianxifangshizxc);
		Bitmap businesspers= new BitmapHelp().readBitMap(this, R.drawable.businesspers);
		Bitmap myhts= new BitmapHelp().readBitMap(this, R.drawable.myhts);
		Bitmap shouquanzss= new BitmapHelp().readBitMap(this, R.drawable.shouquanzss);
		Bitmap workcards= new BitmapHelp().readBitMap(this, R.drawable.workcards);
		Bitmap mysjs= new BitmapHelp().readBitMap(this, R.drawable.mysjs);
		Bitmap dailitzs= new BitmapHelp().readBitMap(this, R.drawable.dailitzs);
		Bitmap zhuzijigous= new BitmapHelp().readBitMap(this, R.drawable.zhuzijigous);
		Bitmap gangqianpeixuns= new BitmapHelp().readBitMap(this, R.drawable.gangqianpeixuns);
		Bitmap richangguanlis= new BitmapHelp().readBitMap(this, R.drawable.richangguanlis);
		Bitmap yinanjiedas= new BitmapHelp().readBitMap(this, R.drawable.yinanjiedas);
		
		// The same Bitmap is wrapped twice, so both layouts share one decoded image.
		myagentLayout.setBackgroundDrawable(ImageTools.bitmapToDrawable(bitmap));
		agentsmLayout.setBackgroundDrawable(ImageTools.bitmapToDrawable(bitmap));
		dailiquanxian.setImageBitmap(dailiquanxians);
		dailishoufei.setImageBitmap(dailishoufeis);
		dailikongzhi.setImageBitmap(dailikongzhis);
		dailijianjie.setImageBitmap(dailijianjies);
		ruzhi.setImageBitmap(ruzhitiaojians);
		jianxun.setImageBitmap(jianxuntongzhiszx);
		qqxitong.setImageBitmap(qqxitongs);
		lianxifangshi.setImageBitmap(lianxifangshizxc);
		business.setImageBitmap(businesspers);
		xcbz.setImageBitmap(myhts);
		shouquanzs.setImageBitmap(shouquanzss);
		workcard.setImageBitmap(workcards);
		mysj.setImageBitmap(mysjs);
		dailitz.setImageBitmap(dailitzs);
		mysj1.setImageBitmap(zhuzijigous);
		dailitz1.setImageBitmap(gangqianpeixuns);
		shouquanzs1.setImageBitmap(richangguanlis);
		workcard1.setImageBitmap(yinanjiedas);
	}
	
	@SuppressWarnings("deprecation")
	public void initView() 
	{
		// Base address for the info pages. Each click case appends a key number, for example
		// query+"3" for the permissions page and query+"9&qtno=..." for pages that need the
		// account.
		query = "http://pay.agentportal.example/mobile/agentsm.aspx?key=";
		jianxun=(ImageView) findViewById(R.id.jianxuntonfzhi);
		qqxitong=(ImageView) findViewById(R.id.qqxitong1);
		ruzhi=(ImageView) findViewById(R.id.ruzhitiaojian);
		jianxun.setOnClickListener(this);
		qqxitong.setOnClickListener(this);
		ruzhi.setOnClickListener(this);
		xcbz=(ImageView) findViewById(R.id.myht1);
		xcbz.setOnClickListener(this);
		
		xingming1=(TextView) findViewById(R.id.xingming1);
		xingming2=(TextView) findViewById(R.id.xingming2);
		xingming3=(TextView) findViewById(R.id.xingming3);
		xingming4=(TextView) findViewById(R.id.xingming4);
		xingming5=(TextView) findViewById(R.id.xingming5);
		
		agentphotolayout=(LinearLayout) findViewById(R.id.agentphoto_layout);
		agentweblayout=(LinearLayout) findViewById(R.id.agentweb_layout);
		ill=(LinearLayout) findViewById(R.id.ill_layout);
		
		// The WebView is built in code with the application context and added to ill, rather than
		// inflated from the layout. onDestroy removes and destroys it.
		webView = new WebView(getApplicationContext());
		mProgressBar = (ProgressBar) findViewById(R.id.pb);
		noticeView=(TextView) findViewById(R.id.notice);
		
		dailitz=(ImageView) findViewById(R.id.dailitz1);
		shouquanzs=(ImageView) findViewById(R.id.shouquanzs1);
		workcard=(ImageView) findViewById(R.id.workcard1);
		mysj=(ImageView) findViewById(R.id.mysj1);
		dailitz1=(ImageView) findViewById(R.id.dailitz2);
		shouquanzs1=(ImageView) findViewById(R.id.shouquanzs2);
		workcard1=(ImageView) findViewById(R.id.workcard2);
		mysj1=(ImageView) findViewById(R.id.mysj2);
		business=(ImageView) findViewById(R.id.business);
		dailitz.setOnClickListener(this);
		shouquanzs.setOnClickListener(this);
		workcard.setOnClickListener(this);
		dailitz1.setOnClickListener(this);
		shouquanzs1.setOnClickListener(this);
		workcard1.setOnClickListener(this);
		business.setOnClickListener(this);
		mysj.setOnClickListener(this);
		mysj1.setOnClickListener(this);
		
		WebSettings ws = webView.getSettings();
		webView.setSelected(true);
		ws.setJavaScriptEnabled(true);// 设置支持javascript脚本
    	ws.setUseWideViewPort(true);// 将图片调整到适合webview的大小
		ws.setLoadWithOverviewMode(true); 
		ws.setSupportZoom(true); // 支持缩放
		ws.setBuiltInZoomControls(true);
		
		ws.setGeolocationEnabled(true);//设置WebView支持或者不支持HTML 5 Gelocation API。默认是关闭的。
		
		webView.clearHistory();
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getFilterTouchesWhenObscured();
		webView.setScrollBarStyle(
		WebView.SCROLLBARS_INSIDE_OVERLAY);
		
		ws.setBlockNetworkImage(false);
		ws.setBlockNetworkLoads(false);
		ws.setDomStorageEnabled(true);
		ws.setDefaultTextEncodingName("utf-8");
		
		ws.setAppCacheEnabled(true);
		
		webView.requestFocus();
		ws.setUseWideViewPort(true);
		// FILL_PARENT in both directions makes the WebView take up the whole ill container.
		ill.addView(webView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		
		dailism = (RadioButton)findViewById(R.id.dailism);
		dailism1 = (RadioButton)findViewById(R.id.dailism1);
		dailisq = (RadioButton)findViewById(R.id.dailisq);
		dailisq1 = (RadioButton)findViewById(R.id.dailisq1);
		myagent = (RadioButton)findViewById(R.id.myagent);
		myagent1 = (RadioButton)findViewById(R.id.myagent1);
		dailism.setOnClickListener(this);
		dailism1.setOnClickListener(this);
		dailisq.setOnClickListener(this);
		dailisq1.setOnClickListener(this);
		myagent.setOnClickListener(this);
		myagent1.setOnClickListener(this);
		mTitleNameView = (TextView) findViewById(R.id.ivTitleName);
		mTitleNameView.setText("代理说明");
		dailijianjie=(ImageView) findViewById(R.id.dailijianjie1);
		dailikongzhi=(ImageView) findViewById(R.id.dailikongzhi1);
		dailiquanxian=(ImageView) findViewById(R.id.dailiquanxian1);
		dailishoufei=(ImageView) findViewById(R.id.dailishoufei1);
		lianxifangshi=(ImageView) findViewById(R.id.lianxifangshi1);
		returnbtn=(ImageView) findViewById(R.id.show_left_fragment_btn);
		returnbtn.setVisibility(View.VISIBLE);
		returnbtn.setOnClickListener(this);
		dailijianjie.setOnClickListener(this);
		dailikongzhi.setOnClickListener(this);
		dailiquanxian.setOnClickListener(this);
		dailishoufei.setOnClickListener(this);
		
		lianxifangshi.setOnClickListener(this);
	}
	public void initData() 
	{
		// Either extra may be absent. If both are present, the dailisq block runs second and wins:
		// myagentLayout is hidden again and the title ends as 代理申请.
		dailisqExtra = getIntent().getStringExtra("dailisq");
		myagentExtra = getIntent().getStringExtra("myagent");
		if (myagentExtra!=null) {
			mTitleNameView.setText("我的代理");
			dailisq.setVisibility(View.VISIBLE);
			dailisq1.setVisibility(View.GONE);
			// Hiding agentsmLayout here leaves only myagentLayout visible for the 我的代理 entry.
			if (agentsmLayout.getVisibility()==View.VISIBLE) {
				agentsmLayout.setVisibility(View.GONE);
			}
			dailism.setVisibility(View.VISIBLE);
			dailism1.setVisibility(View.GONE);
			myagentLayout.setVisibility(View.VISIBLE);
			myagent1.setVisibility(View.VISIBLE);
			myagent.setVisibility(View.GONE);
		}
		
		
		if (dailisqExtra!=null) {
			myagentLayout.setVisibility(View.GONE);
			agentsmLayout.setVisibility(View.GONE);
			mTitleNameView.setText("代理申请");
			dailism.setVisibility(View.VISIBLE);
			dailism1.setVisibility(View.GONE);
			
			dailisq1.setVisibility(View.VISIBLE);
			dailisq.setVisibility(View.GONE);
		}
		
		
	}
	
	/**
	 * Each of the five text views chooses a photo type (xingming1 "gz", 2 "idcard1", 3 "idcard2",
	 * 4 "self1", 5 "self2"). It then asks photoHandler, through message 1, to fetch the image
	 * already on the server for that type.
	 */
	public void initTextview() {
		xingming1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				flag="gz";
				// imgview is only cleared once an upload has produced newBitmap, so the previous
				// picture does not linger while the new type loads.
				if (newBitmap!=null) {
					imgview.setImageBitmap(null);
				}
				// The thread only posts message 1. photoHandler then calls getImg(flag) on the UI
				// thread, and flag has already been set by this click.
				new Thread(){
					public void run() {
						photoHandler.sendEmptyMessage(1);
					}
				}.start();
				
			}
		});
		
		xingming2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				flag="idcard1";
				if (newBitmap!=null) {
					imgview.setImageBitmap(null);
				}
				new Thread(){
					public void run() {
						photoHandler.sendEmptyMessage(1);
					}
				}.start();
			}
		});
		
		xingming3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				flag="idcard2";
				if (newBitmap!=null) {
					imgview.setImageBitmap(null);
				}
				new Thread(){
					public void run() {
						photoHandler.sendEmptyMessage(1);
					}
				}.start();
				
			}
		});
		
		xingming4.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				flag="self1";
				if (newBitmap!=null) {
					imgview.setImageBitmap(null);
				}
				new Thread(){
					public void run() {
						photoHandler.sendEmptyMessage(1);
					}
				}.start();
				
			}
		});
		
		xingming5.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				flag="self2";
				if (newBitmap!=null) {
					imgview.setImageBitmap(null);
				}
				new Thread(){
					public void run() {
						photoHandler.sendEmptyMessage(1);
					}
				}.start();
			}
			});

	}
	
	/**
	 * Shows the wait dialog, then requests the server's file name for this account and photo type.
	 * The image download runs on a worker thread. A reply of "-1" means nothing has been uploaded,
	 * so no download is made and imgview is cleared.
	 */
	public void getImg(String flag){
		if (msearchDialog != null && !msearchDialog.isShowing()) {
			msearchDialog.show();
		}
		
		password1 = EncryptionHttp.encryption(password);//自定义加密
		// This local query and the local reString below shadow the fields of the same names. The
		// field values are left untouched.
		final String query = "http://pay.agentportal.example/mobile/fileupload.ashx?qtno="+user+"&pwd="+password1+"&t="+flag+"&opa=getimg";
		
		new Thread(){
			public void run() {
				final String reString = EncryptionHttp.executeHttpGet2(query);
				// Any reply other than "-1" is taken as a file name and appended to the image
				// folder address, together with the account parameters.
				final Bitmap bitmap = reString.equals("-1") ? null : getHttpBitmap("http://pay.agentportal.example/images/uploadsdlzz/"+reString+"?qtno="+user+"&pwd="+password1);
				runOnUiThread(new Runnable() {
					public void run() {
						if (!reString.equals("-1")) {
							imgview.setImageBitmap(bitmap);
						} else {
							imgview.setImageBitmap(null);
							T.show(agentActivity.this, "您还未上传照片！", 3);
						}
					}
				});
				// runOnUiThread from a worker posts its runnable first, and this message is queued
				// after it. The image is therefore set before message 2 dismisses the dialog.
				photoHandler.sendEmptyMessage(2);
			}
		}.start();
	}
	
	/**
	 * Each upload button pairs with a photo type: yhkzm "gz", jqbsz "self1", jqqsz "self2", sfzzm
	 * "idcard1", sfzfm "idcard2". The same codes are used by the text views in initTextview.
	 */
	public void initButton() {
		imgview = (ImageView)findViewById(R.id.imageView1);
		sfzzm = (Button) findViewById(R.id.sfzzm);
		sfzfm = (Button) findViewById(R.id.sfzfm);
		
		jqbsz = (Button) findViewById(R.id.jqbsz);
		jqqsz = (Button) findViewById(R.id.jqqsz);
		yhkzm = (Button) findViewById(R.id.yhkzm);
		
		yhkzm.setOnClickListener(new OnClickListener() {
	    	@Override
   			public void onClick(View v) {
	    		showQuickAction(v);
	    		// flag is assigned as soon as the click handler returns. This is before the user
	    		// can pick an item from the popup, so onActivityResult's upload sees the right
	    		// type.
	    		flag = "gz";
	    		
	    	}
	    });
		
		jqbsz.setOnClickListener(new OnClickListener() {
	    	@Override
   			public void onClick(View v) {
	    		showQuickAction(v);
	    		flag = "self1";
	    		
	    	}
	    });
		
		jqqsz.setOnClickListener(new OnClickListener() {
	    	@Override
   			public void onClick(View v) {
	    		showQuickAction(v);
	    		flag = "self2";
	    		
	    	}
	    });
		
		sfzzm.setOnClickListener(new OnClickListener() {
	    	@Override
   			public void onClick(View v) {
	    		showQuickAction(v);
	    		flag = "idcard1";
	    		
	    	}
	    });
		
		sfzfm.setOnClickListener(new OnClickListener() {
	    	@Override
   			public void onClick(View v) {
	    		showQuickAction(v);
	    		flag = "idcard2";
	    		
	    	}
	    });
	}
	
	/**
	 * Configures the WebView and then loads url1 only after its HTTP status has been checked on a
	 * worker thread.
	 */
	public void initweb(final String url1){
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar's maximum is 80, so a page counts as loaded once progress reaches 80.
				// The bar and notice are then hidden, and they are shown again only while progress
				// is below 80.
				mProgressBar.setMax(80);
				if (newProgress < 80) {// 加载中
					if (mProgressBar.getVisibility() == View.GONE) {
						mProgressBar.setVisibility(View.VISIBLE);
						noticeView.setVisibility(View.VISIBLE);
					}
					mProgressBar.setProgress(newProgress);
				} else {// 加载结束
					mProgressBar.setProgress(80);
					mProgressBar.setVisibility(View.GONE);
					noticeView.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url1) {
				// 不用系统的浏览器打开网页
				if (url1.startsWith("tel:")) {
					try {
						Intent intent = new Intent(
								Intent.ACTION_CALL, Uri.parse(url1));
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if (url1.startsWith("http:")||url1.startsWith("https:") ) {
					
					new Thread(){
						public void run() {
							// The parameter url1 shadows initweb's argument, so the link that was
							// tapped is the one checked and loaded.
							final int status = new EncryptionHttp().getRespStatus(url1);
							runOnUiThread(new Runnable() {
								public void run() {
									// Only 404, 500 and 400 stop loading. Any other status, for
									// example 403 or 302, goes on to loadUrl.
									if (status==404||status==500||status==400) {   //数据连接不成功
										webView.stopLoading();
										T.show(agentActivity.this, "服务器未响应或检查网络设置！",3);
									} else {
										webView.loadUrl(url1);
									}
								}
							});
						}
					}.start();
				} else if (url1.startsWith("mailto:")) {
					// For "mailto:a@b" the recipient becomes "a@b". It is passed as a one-element
					// array because EXTRA_EMAIL expects a String array.
					String email = url1.replace("mailto:", "");
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					String[] tos = { email };
					intent.putExtra(Intent.EXTRA_EMAIL, tos);
					intent.setType("text/plain");
					startActivity(intent);
				}
				return true;
			}
		});
		
		
		new Thread(){
			public void run() {
				final int status = new EncryptionHttp().getRespStatus(url1);
				runOnUiThread(new Runnable() {
					public void run() {
						// The status is kept in the error field on the UI thread.
						error = status;
						// onDestroy sets webView to null, so a status check that finishes after
						// the screen has closed returns here instead of loading.
						if (webView == null) {   //页面已关闭
							return;
						}
						if (error==404||error==500||error==400  ) {   //数据连接不成功
							webView.stopLoading();
							T.show(agentActivity.this, "服务器未响应或检查网络设置！",3);
							
						}  else {
							webView.loadUrl(url1);
						}
					}
				});
			}
		}.start();
		
	}
	
	/**
	 * Message 1 fetches the stored image for flag, message 2 dismisses the wait dialog, and
	 * message 3 reports an upload result that the upload thread has left in reString.
	 */
	Handler photoHandler = new Handler()
	{
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				try {
					getImg(flag);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:
				if (msearchDialog != null && msearchDialog.isShowing()) {
					msearchDialog.dismiss();
				}
				break;
				
			case 3:
				try {
					// "0" shows the shrunken newBitmap and "-2" shows the already-reviewed
					// message. Any other reply clears the preview. In all three cases the dialog
					// is dismissed afterwards.
					if (reString.equals("0")) {
						imgview.setImageBitmap(newBitmap);
					}else if (reString.equals("-2")) {
						T.show(agentActivity.this, "照片已审核，不能上传！", 3);
					}else {
						imgview.setImageBitmap(null);
						T.show(agentActivity.this, "图片上传失败", 3);
					}
					
					if (msearchDialog != null && msearchDialog.isShowing()) {
						msearchDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				
			default:
				break;
			}
		}
	};
	
	String uid,picturePath,pictureIdString;
	
	/**
	 * Offers a gallery item (id 1) and a camera item (id 2). Each starts an activity for a result,
	 * and the result is then handled by the matching branch of onActivityResult.
	 */
	private void showQuickAction(View view){
		QuickAction quickAction = new QuickAction(this, QuickAction.HORIZONTAL);
			
		ActionItem asItem = new ActionItem(1, "相册", null);
		ActionItem asItem1 = new ActionItem(2, "拍照", null);

		quickAction.addActionItem(asItem);
		quickAction.addActionItem(asItem1);

		//setup the action item click listener
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {	
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				switch (actionId) {
				case 1:
					try { 
						
						// uid is the current time in milliseconds as text, so each capture gets a
						// fresh name.
						uid = System.currentTimeMillis()+"";
						_picturePath = picturePath;
						_imageId = uid;
						
						Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(intent, REQUEST_CODE_LOCAL);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				case 2:
					try {
						
						uid = System.currentTimeMillis()+"";
						// With uid "123", the camera writes to RECORD_ROOT_PATH + "/123.png". The
						// path and id are copied into the static fields for the result handler.
						picturePath = ChatActivity.RECORD_ROOT_PATH + "/" + uid + ".png";
						_picturePath = picturePath;
						_imageId = uid;
						
						File out =new File(picturePath);
						Uri uri = Uri.fromFile(out);
						//调用摄像头
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
						// The camera uses request code RESULT_LOAD_IMAGE (19) and the gallery uses
						// REQUEST_CODE_LOCAL (11). onActivityResult tells the two flows apart by
						// these codes.
						startActivityForResult(intent, RESULT_LOAD_IMAGE);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}
		});

		quickAction.show(view);
	}
	
	/**
	 * Shown from the dailisq tab. Item 1 opens the application form in the embedded WebView, and
	 * item 2 shows the photo panel. In both cases the blank layout is hidden.
	 */
	private void showStatusQuickAction(View view){
		QuickAction quickAction = new QuickAction(this, QuickAction.HORIZONTAL);
			
		ActionItem asItem = new ActionItem(1, "基本资料填写", null);
		ActionItem asItem1 = new ActionItem(2, "上传照片", null);

		quickAction.addActionItem(asItem);
		quickAction.addActionItem(asItem1);

		//setup the action item click listener
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {	
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				switch (actionId) {
				case 1:
					// A login counts as present when user is non-null and the stored password has
					// at least 6 characters. Otherwise the user is sent to SplashActivity with a
					// "shenqing" extra, and this screen finishes.
					if (user != null && password.length()>5) {
						blanklayout.setVisibility(View.GONE);
						agentphotolayout.setVisibility(View.GONE);
						agentweblayout.setVisibility(View.VISIBLE);
						password1 = EncryptionHttp.encryption(password);
						initweb("http://pay.agentportal.example/mobile/agentapply.aspx?qtno="+user+"&pwd="+password1);
					}else {
						blanklayout.setVisibility(View.GONE);
						Intent intent = new Intent(agentActivity.this, SplashActivity.class);
						intent.putExtra("shenqing", "shenqing");
						startActivity(intent);
						finish();
					}
				break;

				case 2:
					blanklayout.setVisibility(View.GONE);
					agentweblayout.setVisibility(View.GONE);
					agentphotolayout.setVisibility(View.VISIBLE);
					break;
				}
			}
		});

		quickAction.show(view);
	}
	
	/**
	 * password1 is re-encrypted on every click before the switch. The mysj2, dailitz2, shouquanzs2
	 * and workcard2 cases rely on this value, because they do not recompute it.
	 */
	@Override
	public void onClick(View v) {
		password1 = EncryptionHttp.encryption(password);
		switch (v.getId()) {
		// Switches to the 说明 tab: dailism1 becomes the visible member of its pair, and the other
		// two pairs show their unselected members.
		case R.id.dailism:
			if(myagentLayout.getVisibility()== View.VISIBLE){
				myagentLayout.setVisibility(View.GONE);
			}
			mTitleNameView.setText("代理说明");
			agentsmLayout.setVisibility(View.VISIBLE);
			dailism1.setVisibility(View.VISIBLE);
			dailism.setVisibility(View.GONE);
			dailisq.setVisibility(View.VISIBLE);
			dailisq1.setVisibility(View.GONE);
			myagent.setVisibility(View.VISIBLE);
			myagent1.setVisibility(View.GONE);
			break;
		case R.id.dailism1:
			dailism1.setVisibility(View.VISIBLE);
			dailism.setVisibility(View.GONE);
			dailisq.setVisibility(View.VISIBLE);
			dailisq1.setVisibility(View.GONE);
			myagent.setVisibility(View.VISIBLE);
			myagent1.setVisibility(View.GONE);
			mTitleNameView.setText("代理说明");
			break;
		case R.id.dailisq:
			// Same login rule as showStatusQuickAction. Without a login, SplashActivity is started
			// with a "daili" extra, yet the layout changes below still run before the activity
			// finishes.
			if (user != null && password.length()>5) {
				showStatusQuickAction(v);
			} else {
				intent = new Intent(this, SplashActivity.class);
				intent.putExtra("daili", "daili");
				startActivity(intent);
				finish();
			}
			blanklayout.setVisibility(View.VISIBLE);
			myagentLayout.setVisibility(View.GONE);
			agentphotolayout.setVisibility(View.GONE);
			agentsmLayout.setVisibility(View.GONE);
			dailism.setVisibility(View.VISIBLE);
			dailism1.setVisibility(View.GONE);
			dailisq1.setVisibility(View.VISIBLE);
			dailisq.setVisibility(View.GONE);
			myagent.setVisibility(View.VISIBLE);
			myagent1.setVisibility(View.GONE);
			mTitleNameView.setText("代理申请");
			break;
		case R.id.dailisq1:
			blanklayout.setVisibility(View.VISIBLE);
			myagentLayout.setVisibility(View.GONE);
			agentphotolayout.setVisibility(View.GONE);
			agentsmLayout.setVisibility(View.GONE);
			dailism.setVisibility(View.VISIBLE);
			dailism1.setVisibility(View.GONE);
			dailisq.setVisibility(View.VISIBLE);
			dailisq1.setVisibility(View.GONE);
			myagent.setVisibility(View.VISIBLE);
			myagent1.setVisibility(View.GONE);
			mTitleNameView.setText("代理申请");
			break;
		case R.id.myagent:
			// Without a login, SplashActivity is started with a "business1" extra instead, and
			// this screen finishes.
			if (user != null && password.length()>5) {
				dailisq.setVisibility(View.VISIBLE);
				dailisq1.setVisibility(View.GONE);
				if (agentsmLayout.getVisibility()==View.VISIBLE) {
					agentsmLayout.setVisibility(View.GONE);
					dailism.setVisibility(View.VISIBLE);
					dailism1.setVisibility(View.GONE);
				}
				mTitleNameView.setText("我的代理");
				myagentLayout.setVisibility(View.VISIBLE);
				myagent1.setVisibility(View.VISIBLE);
				myagent.setVisibility(View.GONE);
			}else{
				intent = new Intent(this, SplashActivity.class);
				intent.putExtra("business1", "business1");
				startActivity(intent);
				finish();
			}
			
			break;
		case R.id.myagent1:
			dailisq.setVisibility(View.VISIBLE);
			dailisq1.setVisibility(View.GONE);
			if (agentsmLayout.getVisibility()==View.VISIBLE) {
				agentsmLayout.setVisibility(View.GONE);
				dailism.setVisibility(View.VISIBLE);
				dailism1.setVisibility(View.GONE);
			}
			mTitleNameView.setText("我的代理");
			myagentLayout.setVisibility(View.VISIBLE);
			myagent1.setVisibility(View.VISIBLE);
			myagent.setVisibility(View.GONE);
			break;
		// Each info tile opens WebBrowser with a title and query plus a key number, then finishes
		// this screen. Public pages pass the extra "id", and account pages pass "ids" and add qtno
		// and pwd.
		case R.id.dailiquanxian1:
			intent=new Intent();
			intent.setClass(this, WebBrowser.class);
			bundle=new Bundle();
			bundle.putString("title", "代理权限");
			bundle.putString("url", query+"3");
			intent.putExtras(bundle);
			intent.putExtra("id", "id");
			startActivity(intent);
			finish();
			break;
		case R.id.dailishoufei1:
			intent=new Intent();
			intent.setClass(this, WebBrowser.class);
			bundle=new Bundle();
			bundle.putString("title", "代理收费标准");
			bundle.putString("url", query+"4");
			intent.putExtras(bundle);
			intent.putExtra("id", "id");
			startActivity(intent);
			finish();
			break;
		case R.id.dailikongzhi1:
			intent=new Intent();
			intent.setClass(this, WebBrowser.class);
			bundle=new Bundle();
			bundle.putString("title", "代理控制指标");
			bundle.putString("url", query+"5");
			intent.putExtras(bundle);
			intent.putExtra("id", "id");
			startActivity(intent);
			finish();
			break;
		case R.id.dailijianjie1:
			intent=new Intent();
			intent.setClass(this, WebBrowser.class);
			bundle=new Bundle();
			bundle.putString("title", "代理简介");
			bundle.putString("url", query+"1");
			intent.putExtras(bundle);
			intent.putExtra("id", "id");
			startActivity(intent);
			finish();
			break;
		case R.id.ruzhitiaojian:
			intent=new Intent();
			intent.setClass(this, WebBrowser.class);
			bundle=new Bundle();
			bundle.putString("title", "入职条件");
			bundle.putString("url", query+"2");
			intent.putExtras(bundle);
			intent.putExtra("id", "id");
			startActivity(intent);
			finish();
			break;
		case R.id.jianxuntonfzhi:
			intent=new Intent();
			intent.setClass(this, WebBrowser.class);
			bundle=new Bundle();
			bundle.putString("title", "简讯通知");
			bundle.putString("url", query+"7");
			intent.putExtras(bundle);
			intent.putExtra("id", "id");
			startActivity(intent);
			finish();
			break;
		case R.id.qqxitong1:
			intent=new Intent();
			intent.setClass(this, WebBrowser.class);
			bundle=new Bundle();
			bundle.putString("title", "千渠系统");
			// Written as a full address, but it equals query+"6".
			bundle.putString("url", "http://pay.agentportal.example/mobile/agentsm.aspx?key=6");
			intent.putExtras(bundle);
			intent.putExtra("id", "id");
			startActivity(intent);
			finish();
			break;
		case R.id.lianxifangshi1:
			intent=new Intent();
			intent.setClass(this, WebBrowser.class);
			bundle=new Bundle();
			bundle.putString("title", "联系方式");
			bundle.putString("url", query+"8");
			intent.putExtras(bundle);
			intent.putExtra("id", "id");
			startActivity(intent);
			finish();
			break;
		// The back button in the title bar behaves like onBackPressed. It first closes an open
		// photo or web panel, and only then returns to SplashActivity.
		case R.id.show_left_fragment_btn:
			if (agentphotolayout.getVisibility()==View.VISIBLE) {
				blanklayout.setVisibility(View.VISIBLE);
				agentphotolayout.setVisibility(View.GONE);
			}else if (agentweblayout.getVisibility()==View.VISIBLE) {
				blanklayout.setVisibility(View.VISIBLE);
				agentweblayout.setVisibility(View.GONE);
			}else {
				intent = new Intent(this, SplashActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.business:
			//业务权限
			password1 = EncryptionHttp.encryption(password);
			String queryString = "http://pay.agentportal.example/mobile/agentmyqx.aspx?qtno="+user+"&pwd="+password1;
			intent=new Intent();
			intent.setClass(this, WebBrowser.class);
			bundle=new Bundle();
			bundle.putString("title", "业务权限");
			bundle.putString("url", queryString);
			intent.putExtras(bundle);
			intent.putExtra("ids", "ids");
			startActivity(intent);
			finish();
			break;
		case R.id.myht1:
			password1 = EncryptionHttp.encryption(password);
				intent=new Intent();
				intent.setClass(this, WebBrowser.class);
				bundle=new Bundle();
				bundle.putString("title", "薪酬标准");
				bundle.putString("url", query+"9&qtno="+user+"&pwd="+password1);
				intent.putExtras(bundle);
				intent.putExtra("ids", "ids");
				startActivity(intent);
				finish();
			break;
		case R.id.shouquanzs1:
			password1 = EncryptionHttp.encryption(password);
			 queryString = "http://pay.agentportal.example/mobile/agentmyzs.aspx?qtno="+user+"&pwd="+password1;
			intent=new Intent();
			intent.setClass(this, WebBrowser.class);
			bundle=new Bundle();
			bundle.putString("title", "授权证书");
			bundle.putString("url", queryString);
			intent.putExtras(bundle);
			intent.putExtra("ids", "ids");
			startActivity(intent);
			finish();
			break;
		case R.id.workcard1:
			password1 = EncryptionHttp.encryption(password);
			queryString = "http://pay.agentportal.example/mobile/agentmygz.aspx?qtno="+user+"&pwd="+password1;
			intent=new Intent();
			intent.setClass(this, WebBrowser.class);
			bundle=new Bundle();
			bundle.putString("title", "工作证");
			bundle.putString("url", queryString);
			intent.putExtras(bundle);
			intent.putExtra("ids", "ids");
			startActivity(intent);
			finish();
			break;
		case R.id.mysj1:
			    //我的收据
			password1 = EncryptionHttp.encryption(password);
			queryString = "http://pay.agentportal.example/mobile/agentmysj.aspx?qtno="+user+"&pwd="+password1;
			
			intent=new Intent();
			intent.setClass(this, WebBrowser.class);
			bundle=new Bundle();
			bundle.putString("title", "我的收据");
			bundle.putString("url", queryString);
			intent.putExtras(bundle);
			intent.putExtra("ids", "ids");
			startActivity(intent);
			finish();
			break;
		case R.id.dailitz1:
			password1 = EncryptionHttp.encryption(password);
			queryString = "http://pay.agentportal.example/mobile/agentnotelist.aspx?qtno="+user+"&pwd="+password1;
			
			intent=new Intent();
			intent.setClass(this, WebBrowser.class);
			bundle=new Bundle();
			bundle.putString("title", "代理通知");
			bundle.putString("url", queryString);
			intent.putExtras(bundle);
			intent.putExtra("ids", "ids");
			startActivity(intent);
			finish();
			break;
		case R.id.mysj2:
				//组织机构
			intent=new Intent();
			intent.setClass(this, WebBrowser.class);
			queryString = query+"10&qtno="+user+"&pwd="+password1;
			bundle=new Bundle();
			bundle.putString("title", "组织机构");
			bundle.putString("url", queryString);
			intent.putExtras(bundle);
			intent.putExtra("ids", "ids");
			startActivity(intent);
			finish();
			break;
		case R.id.dailitz2:
			intent=new Intent();
			intent.setClass(this, WebBrowser.class);
			bundle=new Bundle();
			queryString = query+"11&qtno="+user+"&pwd="+password1;
			bundle.putString("title", "岗前培训");
			bundle.putString("url", queryString);
			intent.putExtras(bundle);
			intent.putExtra("ids", "ids");
			startActivity(intent);
			finish();
			break;
		case R.id.shouquanzs2:
			intent=new Intent();
			intent.setClass(this, WebBrowser.class);
			bundle=new Bundle();
			bundle.putString("title", "日常管理");
			queryString = query+"12&qtno="+user+"&pwd="+password1;
			bundle.putString("url", queryString);
			intent.putExtras(bundle);
			intent.putExtra("ids", "ids");
			startActivity(intent);
			finish();
			break;
		case R.id.workcard2:
			intent=new Intent();
			intent.setClass(this, WebBrowser.class);
			bundle=new Bundle();
			bundle.putString("title", "疑难解答");
			queryString = query+"13&qtno="+user+"&pwd="+password1;
			bundle.putString("url", queryString);
			intent.putExtras(bundle);
			intent.putExtra("ids", "ids");
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// The WebView is detached from ill before it is destroyed. Setting webView to null lets a
		// pending status check in initweb return early.
		ill.removeAllViews();
		webView.stopLoading();
		webView.removeAllViews();
		webView.destroy();
		webView = null;
		ill = null;
		finish();
		super.onDestroy();
		System.gc();
	}
	
	/**
	 * Returns null if the download throws or if BitmapFactory cannot decode the stream. getImg
	 * passes that null straight to imgview.
	 */
	public Bitmap getHttpBitmap(String url)
	{
		Bitmap bitmap = null;
		InputStream in =null;
		try 
		{
			in = EncryptionHttp.executeHttpGet1(url);
			bitmap=BitmapFactory.decodeStream(in);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return bitmap;
	}
	
	private File outFile; 
	/**
	 * Both request codes are matched in onActivityResult. SCALE halves each side of the decoded
	 * picture: 700x500 becomes 350x250, which is a quarter of the pixels.
	 */
	private final static int RESULT_LOAD_IMAGE = 19;
	private static final int REQUEST_CODE_LOCAL = 11;//本地相册返回
	private static final int SCALE = 2;//照片缩小比例
	Bitmap bitmap = null;
	Bitmap newBitmap = null;
	String pathName,newfileName="";
	/**
	 * Written by the upload threads and read by photoHandler message 3. It starts empty, so a
	 * stray message 3 would take the failure branch.
	 */
	String reString = "";
	String picturepath;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The gallery path is handled only when the picker returned RESULT_OK with data. The
		// image's file path is read from the MediaStore DATA column of the returned row.
		if (requestCode == REQUEST_CODE_LOCAL && resultCode == RESULT_OK && null != data) {
			try {
				Uri selectedImage = data.getData();  
	            String[] filePathColumn = {MediaStore.Images.Media.DATA};  
	            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);  
	            try {
	            	cursor.moveToFirst();  
	            	int columnIndex = cursor.getColumnIndex(filePathColumn[0]);  
	            	picturePath = cursor.getString(columnIndex); 
	            } finally {
	            	cursor.close();  
	            }
				
				pathName = ChatActivity.FILE_ROOT_PATH;
				outFile = null;
				if (picturePath != "") {
					outFile = new File(picturePath);
					if (outFile.exists()) {
						
						// Stripping the parent folder plus "/" leaves the file name, for example
						// "/sdcard/DCIM/a.jpg" becomes "a.jpg".
						pictureIdString = picturePath.replace(outFile.getParent()+"/", "");
						
						// Decoding is done before the worker starts, so a null bitmap means no
						// dialog and no upload at all.
						bitmap = SmackImpl.decodeFile(outFile, 700);
						if (bitmap != null) 
						{
							if (msearchDialog != null && !msearchDialog.isShowing()) {
								msearchDialog.show();
							}
							new Thread(){
								public void run() {
										// The extension is cut from the first dot, so "a.jpg"
										// becomes "a.png", and so does "a.b.jpg", because ".b.jpg"
										// is replaced as a whole.
										if (!pictureIdString.contains(".png") && pictureIdString.contains(".")) {
											String mime = pictureIdString.substring(pictureIdString.indexOf("."));
											pictureIdString = pictureIdString.replace(mime, ".png");
										}
										picturePath = pathName+"/"+pictureIdString;
										
										// The original bitmap is recycled only after the scaled
										// copy exists. newBitmap is kept because photoHandler
										// shows it if the upload succeeds.
										newBitmap = ImageTools.zoomBitmap(bitmap, bitmap.getWidth()/SCALE, bitmap.getHeight()/SCALE);
										bitmap.recycle();
										System.gc();
										
										ImageTools.savePhotoToSDCard(newBitmap, pathName+"/",pictureIdString);
										
										password1 = EncryptionHttp.encryption(password);
										//开始上传图片
										HttpRequestClient client = new HttpRequestClient();
										// The saved copy under FILE_ROOT_PATH is uploaded together
										// with flag, which was set by the button that opened the
										// chooser. The reply is left in reString for message 3.
										reString = client.HttpRequestDL(user,password1,flag,"upload",picturePath);
										
										photoHandler.sendEmptyMessage(3);
								};
							}.start();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == RESULT_LOAD_IMAGE) {
				try {
					picturePath = _picturePath;
					pathName = ChatActivity.FILE_ROOT_PATH;
					pictureIdString = _imageId;
					outFile = null;
					if (picturePath != "") {
						outFile = new File(picturePath);
						if (outFile.exists()) {
							
							pictureIdString = picturePath.replace(outFile.getParent()+"/", "");
							
							// Camera files are named uid + ".png", so this rename normally leaves
							// the name unchanged. Unlike the gallery branch, it runs before
							// decoding.
							if (!pictureIdString.contains(".png")) {
								String mime = pictureIdString.substring(pictureIdString.indexOf("."));
								pictureIdString = pictureIdString.replace(mime, ".png");
							}
							
							bitmap = SmackImpl.decodeFile(outFile, 700);
							if (bitmap != null) 
							{
								if (msearchDialog != null && !msearchDialog.isShowing()) {
									msearchDialog.show();
								}
								new Thread(){
									public void run() {
										
											// From here the steps match the gallery branch:
											// shrink, save under FILE_ROOT_PATH, upload with flag,
											// then post message 3.
											picturePath = pathName+"/"+pictureIdString;
											
											newBitmap = ImageTools.zoomBitmap(bitmap, bitmap.getWidth()/SCALE, bitmap.getHeight()/SCALE);
											bitmap.recycle();
											System.gc();
											
											ImageTools.savePhotoToSDCard(newBitmap, pathName+"/",pictureIdString);
											
											password1 = EncryptionHttp.encryption(password);
											//开始上传图片
											HttpRequestClient client = new HttpRequestClient();
											reString = client.HttpRequestDL(user,password1,flag,"upload",picturePath);
											
											photoHandler.sendEmptyMessage(3);
									};
								}.start();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back closes the photo panel or the web panel first and shows the blank layout. Only when
		// neither is open does it go to SplashActivity and finish.
		if (agentphotolayout.getVisibility()==View.VISIBLE) {
			blanklayout.setVisibility(View.VISIBLE);
			agentphotolayout.setVisibility(View.GONE);
		}else if (agentweblayout.getVisibility()==View.VISIBLE) {
			blanklayout.setVisibility(View.VISIBLE);
			agentweblayout.setVisibility(View.GONE);
		}else {
			intent = new Intent(this, SplashActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	 /**
	  * Holds the distance between two fingers, measured when the second finger touches down.
	  */
	 double nLenStart ;
	@Override  
    public boolean onTouchEvent(MotionEvent event)  
    {  
        // Both branches act only when exactly two pointers are down, so a third finger is ignored.
        int nCnt = event.getPointerCount();//点的数目  
        event.getAction();  
	    //当屏幕上已经有一个点触摸时,再有另外一个点触摸屏幕时触发此事件  
        if((event.getAction()& MotionEvent. ACTION_MASK)==MotionEvent. ACTION_POINTER_DOWN&&2==nCnt)  
        {  
            for(int i = 0; i<nCnt; i++)  
            {  
                float x = event.getX(i);  
                float y = event.getY(i);  
                Point point = new Point( (int)x, (int)y);  
            }  
            //2个触点都按在其上时 计算长度  
            int xlen = Math.abs((int)event.getX(0)-(int)event.getX(1));  
            int ylen = Math.abs((int)event.getY(0)-(int)event.getY(1));  
            // For pointers at (0,0) and (30,40), xlen is 30 and ylen is 40, so the length is 50.
            // Each coordinate is cast to int before subtracting.
            nLenStart = Math.sqrt((double)xlen*xlen+(double)ylen*ylen) ;  
        }  
	    //当屏幕上有多个点被按住,松开其中一个点时触发此事件  
        else if((event.getAction()& MotionEvent.ACTION_MASK)== MotionEvent. ACTION_POINTER_UP&&2==nCnt)  
        {  
            for(int i = 0; i<nCnt; i++)  
            {  
                float x = event.getX(i);  
                float y = event.getY(i);  
                Point point = new Point( (int)x, (int)y);  
            }  
            int xlen = Math.abs((int)event.getX(0)-(int)event.getX(1));  
            int ylen = Math.abs((int)event.getY(0)-(int)event.getY(1));  
            double nLenEnd = Math.sqrt((double)xlen*xlen+(double)ylen*ylen) ;  
        }  
        // The event is always passed on to the Activity's default handling, so the result returned
        // is the default one.
        return super.onTouchEvent(event);  
    }  
	
}
