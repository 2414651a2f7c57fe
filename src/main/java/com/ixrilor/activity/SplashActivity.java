/*
 * Runs the app's main screen as one layout holding several panels (picture gallery, first-run
 * help, login form, personal settings, membership grid and an embedded WebView) and switches
 * between them only by toggling visibility. Clicks and quick-action items either swap panels, load
 * a page into the embedded WebView after a background HTTP status probe, or start another activity
 * and finish this one. Login goes through the bound XXService, whose connectionStatusChanged
 * callback saves preferences and routes to the destination chosen earlier through the setting
 * field. A Timer task and a helper thread advance the gallery, paused from onPause and resumed
 * from onResume through timeCondition and timeFlag. Back presses unwind the visible panel, and on
 * the bare home panel a second press within 3 seconds exits the whole application.
 */
package com.ixrilor.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrilor.Image.GuideGallery;
import com.ixrilor.Image.ImageTools;
import com.ixrilor.R;
import com.ixrilor.adapter.ImageAdapter;
import com.ixrilor.app.XXApp;
import com.ixrilor.entity.BitmapHelp;
import com.ixrilor.entity.Msg;
import com.ixrilor.entity.Notice;
import com.ixrilor.entity.StringUtil;
import com.ixrilor.fragment.SettingsActivity;
import com.ixrilor.fragment.userBasicActivity;
import com.ixrilor.manager.PreferenceHelper;
import com.ixrilor.manager.UpdateManager;
import com.ixrilor.pictrue.ShowAllPhoto;
import com.ixrilor.quickaction.ActionItem;
import com.ixrilor.quickaction.QuickAction;
import com.ixrilor.service.IConnectionStatusCallback;
import com.ixrilor.service.XXService;
import com.ixrilor.smack.XmppConnection;
import com.ixrilor.sysContact.SysContactActivity;
import com.ixrilor.util.DialogUtil;
import com.ixrilor.util.EncryptionHttp;
import com.ixrilor.util.L;
import com.ixrilor.util.PreferenceUtils;
import com.ixrilor.util.T;
import com.ixrilor.util.Utils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.packet.Presence;

/**
 * 主页面
 *
 */
public class SplashActivity extends FragmentActivity implements OnClickListener, IConnectionStatusCallback,
        OnTouchListener, OnGestureListener {
    /**
     * Action set on the intent in bindXMPPService when binding to XXService.
     */
    public static final String LOGIN_ACTION = "com.ixrilor.action.LOGIN";
    /**
     * Filled from the saved "account" preference after a successful connection; being static, it
     * outlives this instance.
     */
    public static String USERID;
    /**
     * Overwritten with the saved account at the start of every onClick and with the typed account
     * in onLoginClick.
     */
    public static String mAccount;
    /**
     * Set from the saved password before the guarded navigations in onClick, or from the password
     * field on login or in the default click case.
     */
    public static String mPassword;
    TextView personbtn;
    TextView personbtn1;
    ImageView serchbtn;
    ImageView returnbtn;
    ImageView morebtn;
    ImageView mycard;
    ImageView youhuiqiye;
    ImageView zangcheng;
    ImageView fuwuqidao;
    /**
     * Written on the main thread in onDestroy and read by the loop in timeThread; volatile so that
     * loop sees the change and ends within one 1.5 second sleep.
     */
    private volatile boolean isExit = false;
    /**
     * Time of the last back press on the home panel that did not exit. returnback exits if the
     * next press comes within 3000 ms; for example, a press at 10000 stores 10000 and a press at
     * 12000 gives 2000 < 3000, so the app exits.
     */
    private long firstTime;
    /**
     * Created in initview, shown in onLoginClick, and dismissed by the timeout handler or by
     * connectionStatusChanged.
     */
    private Dialog mLoginDialog;
    private EditText mAccountEt;
    private EditText mPasswordEt;
    // Search EditText
    EditText serchText;
    ImageView ablumbtn;
    ImageView collectionbtn;
    ImageView settingsbtn;
    ImageView aboutbtn;
    ImageView thecontact;
    ImageView Membershipservice;
    ImageView helpButton;
    ImageView qianqulianhao;
    ImageView qianqubaihe;
    View loginlayout;
    View navigatelayout;
    View navigatelayout1;
    ImageView huiyuanhd;
    ImageView youhuitj;
    ImageView lianmeng;
    ImageView lianmengqiye;
    ImageView shangwufw;
    ImageView huiyuanquanli;
    ImageView huiyuanwenda;
    ImageView gongsixuanc;
    ImageView lianxifangshi;
    ImageView qqtjianjie;
    ImageView jianxuntongzhi;
    ImageView julebujianjie;
    ImageView julebuguangw;
    ImageView qianquscjianjie;
    ImageView basicbtn;
    TextView kefu;
    TextView proxyservice;
    TextView shangcheng;
    View weblayout;
    private TextView mTipsTextView;
    private Animation mTipsAnimation;
    /**
     * Index of the gallery dot currently drawn as selected; changePointView moves the highlight
     * away from it.
     */
    private int positon = 0;
    private Thread timeThread = null;
    /**
     * onResume clears it; timeThread's next tick sees false, wakes the waiting ImageTimerTask,
     * then sets it back to true, so each resume gives one wake-up.
     */
    public boolean timeFlag = true;
    LinearLayout ill;
    View helpLayout;
    View picturelayout;
    RelativeLayout relatorlayout;
    private RelativeLayout personSetting;
    private RelativeLayout membership;
    MemberCard membercard;
    /**
     * Shared field written from gotoweb's background thread and from gotoaboutAct.
     */
    Intent intent;

    ImageView systeminfobtn;
    WebView webView;
    String accounts;
	TextView netTextView;
	private RelativeLayout findPassword;
	private Button registerBtn;
	ProgressBar mProgressBar;
	TextView noticeView;
	/**
	 * Reused in service for two different extras; only the second value survives.
	 */
	String sq1;
	String qita;
	ImageView youhuiqiyeImageView;
	/**
	 * Style resource id read in onCreate before any view is inflated and compared in setthemes to
	 * pick the banner images.
	 */
	public int mTheme;

    /**
     * Static count of dots created by init. The first init takes it from 0 to 8, all below 9, so 8
     * dots are added; a later onStart on the same instance takes it to 16 and adds none, avoiding
     * duplicates. The click cases that leave this activity reset it to 0 so the next instance
     * builds its dots again.
     */
    public static int counts = 0;
    Notice notice;
    private TextView mTitleNameView;
    
    /**打开画廊滚动*/
    public GuideGallery  images_ga;
    
    public List<String> urls; 
	
	private CheckBox mAutoSavePasswordCK;
	/** 隐身模式的CheckBox */
	private CheckBox mHideLoginCK;
	/**
	 * These four counters let connectionStatusChanged tell whether a CONNECTED callback matches
	 * the latest login: logincount grows per Login call, successcount per CONNECTED, failedcount
	 * on failures.
	 */
	int failedcount = 0;
	int logincount = 0;
	int successcount = 0;
	int successtmp = 0;
	/**
	 * Psetting1, mermber and change hold intent extras read in showLayout and cleared to null in
	 * returnback.
	 */
	String Psetting1 ="";
	LinearLayout updateView;
	String mermber ="";
	String change ="";
	/**
	 * Set to "Psetting" when a personal-area item led to the login panel; returnback then reopens
	 * the personal panel instead of the home panel.
	 */
	String loginString ="";
	/**
	 * Created in onCreate and recreated in onFling; isUpdate decides whether updateView may be
	 * shown, which happens only when PreferenceHelper.getUpdate is false.
	 */
	UpdateManager manager;
		/**
		 * Created during construction on the main thread, so messages sent from
		 * ConnectionOutTimeProcess's worker thread are handled on the UI thread, where dismissing
		 * the dialog is allowed.
		 */
		@SuppressLint("HandlerLeak")
		private Handler myHandler = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what){
				case LOGIN_OUT_TIME:
					// The timeout is stopped before dismissing the dialog so that a running
					// process does not post the message again.
					if(mLoginOutTimeProcess!=null&&mLoginOutTimeProcess.running){
						mLoginOutTimeProcess.stop();
					}
					if(mLoginDialog!=null&&mLoginDialog.isShowing())
						mLoginDialog.dismiss();
					T.showShort(SplashActivity.this, R.string.timeout_try_again);
					break;
				}
			}
		};
		/** Called when the activity is first created. */
		@Override
		protected void onCreate(Bundle savedInstanceState) {
	        // The theme is applied before super.onCreate and setContentView so that the inflated
	        // views pick it up. startService keeps XXService running on its own, apart from the
	        // binding made at the end of this method.
	        mTheme = PreferenceHelper.getTheme(this);
	 		setTheme(mTheme);
			super.onCreate(savedInstanceState);
			startService(new Intent(this, XXService.class));
			// Any exception during layout setup ends the app: XXApp.exit runs, then the process is
			// killed from a separate thread.
			try {
				setContentView(R.layout.splash_layout);
				// Account carried in StringUtil.maccount; when non-empty it takes priority over
				// the saved account when prefilling the login field.
				accounts = StringUtil.maccount;
				picturelayout = findViewById(R.id.pictureactivitylayout);
				picturelayout.setVisibility(View.VISIBLE);
				relatorlayout = (RelativeLayout) this.findViewById(R.id.middle_layout);
				// Passes the application's WindowManager into WebView internals; onDestroy later
				// passes null.
				setConfigCallback((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
				// picture starts the gallery timer before initview runs; the first timer run comes
				// 5 seconds later and reads images_ga, which init assigns in onStart.
				picture();
				initview();
			    // The thread only posts message 1, so setthemes, showLayout and service run in a
			    // later main-thread message instead of inside onCreate.
			    new Thread(){
									
					public void run(){
									loadHandler.sendEmptyMessage(1);
					};
				}.start();
				updateView = (LinearLayout)findViewById(R.id.update);
				updateView.setOnClickListener(this);
				manager = new UpdateManager(this);
				// 启动时检查更新
				if(manager.isUpdate()){
					if(PreferenceHelper.getUpdate(SplashActivity.this)){
						
					}else{
						updateView.setVisibility(View.VISIBLE);
					}
				}

			}catch(Exception e){

				XXApp.getInstance().exit();
				new Thread(){
					public void run(){
						
						android.os.Process.killProcess(android.os.Process.myPid());
						};
					}.start();
				
			}
			// Only a hint to the VM to collect garbage after loading many bitmaps.
			System.gc();
			// Registers this activity with XXApp, whose exit is called when the user leaves with a
			// double back press.
			XXApp.getInstance().addActivity(this);

			// Navigation runnables from click handlers are posted through this main-thread
			// handler.
			mHandler = new Handler();
			
			// mXxService stays null until onServiceConnected runs, so onLoginClick checks it
			// before calling Login.
			bindXMPPService();

		}
		/**
		 * 设置webview的configCallback函数
		 */
		public void setConfigCallback(WindowManager windowManager){
			// Walks WebView's private fields by reflection: mWebViewCore, then mBrowserFrame on
			// that field's type, then the static sConfigCallback; if that object exists, its
			// mWindowManager is replaced. If any field is missing on the running Android version,
			// the exception is caught and printed and nothing changes.
			try{
			    Field field = WebView.class.getDeclaredField("mWebViewCore");
			     field = field.getType().getDeclaredField("mBrowserFrame");
			     field = field.getType().getDeclaredField("sConfigCallback");
			     field.setAccessible(true);
			     // A null receiver works here only because sConfigCallback is static.
			     Object configCallback = field.get(null);
			     
			 
			     if(null != configCallback){
					     field = field.getType().getDeclaredField("mWindowManager");
					     field.setAccessible(true);
					     field.set(configCallback, windowManager);
			     }
			     
			    
			}
			catch (Exception e) {
			    e.printStackTrace();
			}
		}
		/**
		 * Loads each icon and background through BitmapHelp.readBitMap and assigns it; it must run
		 * on the main thread after initview, because it touches views found there. Runs from
		 * loadHandler.
		 */
		protected void setthemes() {
			
			Bitmap p = null;
			Bitmap bb;
			Bitmap sp = new BitmapHelp().readBitMap(this, R.drawable.basicinfo0);
			basicbtn.setImageBitmap(sp);
			sp = new BitmapHelp().readBitMap(this, R.drawable.photo_album0);
			ablumbtn.setImageBitmap(sp);
			sp = new BitmapHelp().readBitMap(this, R.drawable.collection0);
			collectionbtn.setImageBitmap(sp);
			sp = new BitmapHelp().readBitMap(this, R.drawable.setting_layout0);
			settingsbtn.setImageBitmap(sp);
			sp = new BitmapHelp().readBitMap(this, R.drawable.about_layout0);
			aboutbtn.setImageBitmap(sp);
			sp = new BitmapHelp().readBitMap(this, R.drawable.systeminfo0);
			systeminfobtn.setImageBitmap(sp);
			sp = new BitmapHelp().readBitMap(this, R.drawable.relatepeople);
			thecontact.setImageBitmap(sp);
			sp = new BitmapHelp().readBitMap(this, R.drawable.help_layout);
			helpButton.setImageBitmap(sp);
			sp = new BitmapHelp().readBitMap(this, R.drawable.bg);
			personSetting.setBackgroundDrawable(ImageTools
					.bitmapToDrawable(sp));
			sp = new BitmapHelp().readBitMap(this, R.drawable.main_bg01);
			Membershipservice.setBackgroundDrawable(ImageTools
					.bitmapToDrawable(sp));
			Membershipservice.setImageResource(R.drawable.card);
			sp = new BitmapHelp().readBitMap(this, R.drawable.main_bg02);
			youhuiqiyeImageView.setBackgroundDrawable(ImageTools
					.bitmapToDrawable(sp));
			youhuiqiyeImageView.setImageResource(R.drawable.youhuiqytb);
			sp = new BitmapHelp().readBitMap(this, R.drawable.main_bg01);
			youhuitj.setBackgroundDrawable(ImageTools
					.bitmapToDrawable(sp));
			youhuitj.setImageResource(R.drawable.youhuitujiantb);
			sp = new BitmapHelp().readBitMap(this, R.drawable.main_bg02);
			lianmeng.setBackgroundDrawable(ImageTools
					.bitmapToDrawable(sp));
			lianmeng.setImageResource(R.drawable.lianmengfwtb);
			sp = new BitmapHelp().readBitMap(this, R.drawable.main_bg01);
			lianmengqiye.setBackgroundDrawable(ImageTools
					.bitmapToDrawable(sp));
			lianmengqiye.setImageResource(R.drawable.lianmengqiytb);
			sp = new BitmapHelp().readBitMap(this, R.drawable.main_bg02);
			shangwufw.setBackgroundDrawable(ImageTools
					.bitmapToDrawable(sp));
			shangwufw.setImageResource(R.drawable.shangwufwtb);
			// 未匹配主题时沿用最后读取的背景图
			bb = sp;
			// Picks the banner (p) and membership background (bb) by the style id in mTheme; when
			// no style matches, p stays null and bb keeps the last background read above.
			if (mTheme == R.style.black) {
				p = new BitmapHelp().readBitMap(this,
						R.drawable.banner1);
				bb = new BitmapHelp().readBitMap(this,
						R.drawable.member_ship_service1);
			} else if (mTheme == R.style.blue) {
				p = new BitmapHelp().readBitMap(this,
						R.drawable.banner2);
				bb = new BitmapHelp().readBitMap(this,
						R.drawable.member_ship_service2);
			} else if (mTheme == R.style.green) {
				p = new BitmapHelp().readBitMap(this,
						R.drawable.banner3);
				bb = new BitmapHelp().readBitMap(this,
						R.drawable.member_ship_service3);
			} else if (mTheme == R.style.yellow) {
				p = new BitmapHelp().readBitMap(this,
						R.drawable.banner);
				bb = new BitmapHelp().readBitMap(this,
						R.drawable.member_ship_service);
			}else if (mTheme == R.style.Default) {
				p = new BitmapHelp().readBitMap(this, R.drawable.banner0);
				bb = new BitmapHelp().readBitMap(this, R.drawable.member_ship_service2);
			}
			Bitmap im1 = new BitmapHelp().readBitMap(this, R.drawable.youhuiqiyes);
			youhuiqiye.setImageBitmap(im1);
			 Bitmap im3 = new BitmapHelp().readBitMap(this, R.drawable.huiyuanhds);
			 huiyuanhd.setImageBitmap(im3);
			 Bitmap im4 = new BitmapHelp().readBitMap(this, R.drawable.hhuiyuankas);
			 mycard.setImageBitmap(im4);
			 Bitmap im5 = new BitmapHelp().readBitMap(this, R.drawable.qqlianhaos);
			 qianqulianhao.setImageBitmap(im5);
			 Bitmap im6 = new BitmapHelp().readBitMap(this, R.drawable.qianqubaihes);
			 qianqubaihe.setImageBitmap(im6);
			 Bitmap im7 = new BitmapHelp().readBitMap(this, R.drawable.huiyuanquanlis);
			 huiyuanquanli.setImageBitmap(im7);
			 Bitmap im8 = new BitmapHelp().readBitMap(this, R.drawable.jianxuntongzhis);
			 jianxuntongzhi.setImageBitmap(im8);
			 Bitmap im9 = new BitmapHelp().readBitMap(this, R.drawable.julebujjs);
			 julebujianjie.setImageBitmap(im9);
			 Bitmap im10 = new BitmapHelp().readBitMap(this, R.drawable.qqscjjs);
			 qianquscjianjie.setImageBitmap(im10);
			 Bitmap im11 = new BitmapHelp().readBitMap(this, R.drawable.jlbgwans);
			 julebuguangw.setImageBitmap(im11);
			 Bitmap im12 = new BitmapHelp().readBitMap(this, R.drawable.jlbzcs);
			 zangcheng.setImageBitmap(im12);
			 Bitmap im13 = new BitmapHelp().readBitMap(this, R.drawable.fuwuqidaos);
			 fuwuqidao.setImageBitmap(im13);
			 Bitmap im14 = new BitmapHelp().readBitMap(this, R.drawable.gongsxcs);
			 gongsixuanc.setImageBitmap(im14);
			 Bitmap im15 = new BitmapHelp().readBitMap(this, R.drawable.huiyuanwendas);
			 huiyuanwenda.setImageBitmap(im15);
			 Bitmap im16 = new BitmapHelp().readBitMap(this, R.drawable.lianxifangshis);
			 lianxifangshi.setImageBitmap(im16);
			 Bitmap im17 = new BitmapHelp().readBitMap(this, R.drawable.qqtjianjies);
			 qqtjianjie.setImageBitmap(im17);
			// The theme banner goes on the middle layout and the theme membership image on the
			// membership panel.
			relatorlayout.setBackgroundDrawable(ImageTools
					.bitmapToDrawable(p));
			membership.setBackgroundDrawable(ImageTools
					.bitmapToDrawable(bb));
		}
		/**
		 * Handles the single message posted from onCreate. The order matters: setthemes needs the
		 * views from initview, and service runs after showLayout so its login-panel choices
		 * override the panels showLayout opened.
		 */
		Handler loadHandler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1:
					setthemes();
					showLayout();
					service();
					break;
				default:
					break;
				
				
			}
			
			};
			};

	/**
	 * Schedules ImageTimerTask every 5000 ms after a 5000 ms delay and starts a thread that ticks
	 * every 1500 ms until isExit is set. onPause sets timeCondition false so the next task run
	 * blocks in wait; after onResume clears timeFlag, the next tick sets timeCondition true and
	 * calls notifyAll, releasing it.
	 */
	protected void picture() {
		
		
		/* 打开画廊滚动方法 */
		timeTaks = new ImageTimerTask();
		/** 打开定时器，执行操作 */
		autoGallery.scheduleAtFixedRate(timeTaks, 5000, 5000);
		timeThread = new Thread() {
			@Override
			public void run() {
				while (!isExit) {
					try {
						Thread.sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// 加同步锁
					synchronized (timeTaks) {
						if (!timeFlag) {
							// 开始执行指定的任务
							timeTaks.timeCondition = true;
							timeTaks.notifyAll();
						}
					}
					// 如果恰好阻塞在上面那里了，忽略此次的时间终止命令
					timeFlag = true;
				}
			}
		};
		timeThread.start();

	}

/**
 * Builds an intent for WebBrowser with "title" and "url" extras, starts it and finishes this
 * activity, all from a new thread.
 */
private void gotoweb(final String url, final String title) {
	new Thread() {

		@Override
		public void run() {
			intent = new Intent();
			intent.setClass(SplashActivity.this, WebBrowser.class);// 指定具体要启动的class
			Bundle mybundle = new Bundle();
			mybundle.putString("title", title);
			mybundle.putString("url", url);
			intent.putExtras(mybundle);
			startActivity(intent);
			finish();

		}

	}.start();
}
    /**
     * init runs on every onStart, not only once, which is why it guards the dot count with counts.
     */
    @Override
	protected void onStart() {
		super.onStart();
		init();
		
	}

	/**
	 * Attaches the adapter to the gallery and adds the page dots, with the first one drawn as
	 * selected.
	 */
	private void init() {
		images_ga = (GuideGallery) findViewById(R.id.image_wall_gallery);
		images_ga.setImageActivity(this);
		ImageAdapter mImageAdapterAdapter = new ImageAdapter(this);
		
		images_ga.setAdapter(mImageAdapterAdapter);
		LinearLayout mLinearLayout = (LinearLayout) findViewById(R.id.gallery_point_linear);
		for (int i = 0; i < 8; i++) {
			ImageView mImageView = new ImageView(this);
			if (i == 0) {
				mImageView.setBackgroundResource(R.drawable.feature_point_cur);
			} else {
				mImageView.setBackgroundResource(R.drawable.feature_point);
			}
			counts++;
			// Only the first 8 increments since counts was last reset add a dot; see counts.
			if ( counts < 9) {
				mLinearLayout.addView(mImageView);// 动态加点
			}
		}
		// Tapping a gallery item only prints its position.
		images_ga.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				System.out.println(arg2 + "arg2");
			}

		});
	}

	/**
	 * Repaints the dot at positon as plain and the dot at cur as selected, then remembers cur. For
	 * example, positon 2 and cur 3 unhighlight dot 2, highlight dot 3 and set positon to 3; an
	 * index with no child, such as 8 with dots 0 to 7, leaves everything unchanged.
	 */
	public void changePointView(int cur) {
		LinearLayout ll = (LinearLayout) findViewById(R.id.gallery_point_linear);
		View v = ll.getChildAt(positon);
		View v1 = ll.getChildAt(cur);
		if (v == null || v1 == null) {
		} else {
			ImageView iv = (ImageView) v;
			ImageView iv1 = (ImageView) v1;
			iv.setBackgroundResource(R.drawable.feature_point);
			iv1.setBackgroundResource(R.drawable.feature_point_cur);
			positon = cur;
		}
	}
	/**
	 * Each of the four extras opens the login panel and sets setting to the code
	 * connectionStatusChanged uses after login: 4 and 5 lead to agentActivity, 7 and 8 to
	 * unionActivity. If several extras are present, the last one checked decides setting.
	 */
	public void service() {
		daili = getIntent().getStringExtra("daili");
		if (daili != null) {
			T.show(this,"亲，登录后才可办理代理申请！", 3);
			setting = 4;
			helpLayout.setVisibility(View.GONE);
			loginlayout.setVisibility(View.VISIBLE);
			navigatelayout.setVisibility(View.GONE);
			navigatelayout1.setVisibility(View.VISIBLE);
			mTitleNameView.setText("登录注册");
			updateView.setVisibility(View.GONE);
			if(picturelayout.getVisibility() == View.VISIBLE)
			picturelayout.setVisibility(View.GONE);
		}
		business1 = getIntent().getStringExtra("business1");
		if (business1 != null) {
			T.show(this,  "亲，登录后才可查看您的代理！", 3);
			setting = 5;
			helpLayout.setVisibility(View.GONE);
			navigatelayout.setVisibility(View.GONE);
			navigatelayout1.setVisibility(View.VISIBLE);
			mTitleNameView.setText("登录注册");
			updateView.setVisibility(View.GONE);
			if(picturelayout.getVisibility() == View.VISIBLE)
			picturelayout.setVisibility(View.GONE);
			loginlayout.setVisibility(View.VISIBLE);
			
		}
		// sq1 first holds the "shenqing" extra and is then overwritten with "lianmeng".
		sq1 = getIntent().getStringExtra("shenqing");
		if (sq1 != null) {
			T.show(this,"亲，登录后才可办理联盟申请！", 3);
			setting = 7;
			helpLayout.setVisibility(View.GONE);
			updateView.setVisibility(View.GONE);
			if(picturelayout.getVisibility() == View.VISIBLE)
			picturelayout.setVisibility(View.GONE);
			navigatelayout.setVisibility(View.GONE);
			navigatelayout1.setVisibility(View.VISIBLE);
			mTitleNameView.setText("登录注册");
			loginlayout.setVisibility(View.VISIBLE);
		}
		sq1 = getIntent().getStringExtra("lianmeng");
		if (sq1 != null) {
			T.show(this,"亲，登录后才可查看您的联盟！", 3);
			setting = 8;
			helpLayout.setVisibility(View.GONE);
			if(picturelayout.getVisibility() == View.VISIBLE)
			picturelayout.setVisibility(View.GONE);
			navigatelayout.setVisibility(View.GONE);
			navigatelayout1.setVisibility(View.VISIBLE);
			mTitleNameView.setText("登录注册");
			updateView.setVisibility(View.GONE);
			loginlayout.setVisibility(View.VISIBLE);
		}
	}
	

	/** 发送Presence订阅消息 **/
	protected void sendSubscribe(Presence.Type type, String to) {
		// Builds a presence packet of the given type addressed to `to` and sends it over the
		// connection from XmppConnection.getConnection.
		Presence presence = new Presence(type);
		presence.setTo(to);
		XmppConnection.getConnection().sendPacket(presence);
	}
	/**
	 * Reads the navigation extras and opens the matching panel. Later blocks override earlier
	 * ones, and "qita" hides every content panel. Finally it prefills the account field from
	 * accounts and clears the password field.
	 */
	public void showLayout(){	
		membercard = new MemberCard();
		qita = getIntent().getStringExtra("qita");
		Psetting1 = getIntent().getStringExtra("Psetting");
		mermber = getIntent().getStringExtra("mermber");
		change = getIntent().getStringExtra("change");
		String loginStatu = PreferenceUtils.getPrefString(SplashActivity.this, "login_status", "");
		// An empty login_status marks the first launch: the help panel is shown and "islogined" is
		// written, so later launches go straight to the update check. onFling dismisses the help
		// panel.
		if(loginStatu == null || loginStatu == ""  ){
			helpLayout.setVisibility(View.VISIBLE);
			updateView.setVisibility(View.GONE);
			if(picturelayout.getVisibility() == View.VISIBLE)
			picturelayout.setVisibility(View.GONE);
			PreferenceUtils.setPrefString(SplashActivity.this, "login_status","islogined");
		}else{
			if(manager.isUpdate()){
				if(PreferenceHelper.getUpdate(SplashActivity.this)){
					
				}else{
					updateView.setVisibility(View.VISIBLE);
				}
			}
		}
		if (Psetting1 != null) {
			updateView.setVisibility(View.GONE);
			helpLayout.setVisibility(View.GONE);
			navigatelayout.setVisibility(View.GONE);
			navigatelayout1.setVisibility(View.VISIBLE);
			mTitleNameView.setText("个人");
			personSetting.setVisibility(View.VISIBLE);
			personbtn.setVisibility(View.GONE);
			personbtn1.setVisibility(View.VISIBLE);
			if(picturelayout.getVisibility() == View.VISIBLE)
			picturelayout.setVisibility(View.GONE);
		}
		if (mermber != null) {
			updateView.setVisibility(View.GONE);
			helpLayout.setVisibility(View.GONE);
			membership.setVisibility(View.VISIBLE);
			Membershipservice.setVisibility(View.GONE);
			navigatelayout.setVisibility(View.GONE);
			navigatelayout1.setVisibility(View.VISIBLE);
			mTitleNameView.setText("会员服务");
			if(picturelayout.getVisibility() == View.VISIBLE)
			picturelayout.setVisibility(View.GONE);
		}
		if (change != null) {
			navigatelayout.setVisibility(View.GONE);
			navigatelayout1.setVisibility(View.VISIBLE);
			mTitleNameView.setText("登录注册");
			updateView.setVisibility(View.GONE);
			helpLayout.setVisibility(View.GONE);
			loginlayout.setVisibility(View.VISIBLE);
			if(picturelayout.getVisibility() == View.VISIBLE)
			picturelayout.setVisibility(View.GONE);
		}
		if (qita != null) {
			updateView.setVisibility(View.GONE);
			helpLayout.setVisibility(View.GONE);
			personSetting.setVisibility(View.GONE);
			membership.setVisibility(View.GONE);
			loginlayout.setVisibility(View.GONE);
			Membershipservice.setVisibility(View.GONE);
			if(picturelayout.getVisibility() == View.VISIBLE)
			picturelayout.setVisibility(View.GONE);
		}
		if (accounts != null &&accounts.length() != 0) {
			mAccountEt.setText(accounts);
			mPasswordEt.setText("");
		}
	}
	/**
	 * Finds every view, attaches this activity as click listener, builds the WebView in code,
	 * prefills the login fields, and creates the login dialog and timeout process that
	 * onLoginClick uses. It must run before setthemes and showLayout, which use these fields.
	 */
	public void initview() {
		// The activity is also the gesture listener; dispatchTouchEvent feeds this detector every
		// touch.
		mGestureDetector = new GestureDetector(this);
		navigatelayout =  (LinearLayout) findViewById(R.id.navigatelayout);
		serchbtn=(ImageView) navigatelayout.findViewById(R.id.serchboxbtn);
		serchbtn.setOnClickListener(this);
		serchText=(EditText) navigatelayout.findViewById(R.id.serch_text);
		
		navigatelayout1 =  (LinearLayout) findViewById(R.id.navigatelayout1);
		mTitleNameView = (TextView) navigatelayout1
				.findViewById(R.id.ivTitleName);
		returnbtn = (ImageView) navigatelayout1.findViewById(R.id.show_left_fragment_btn);
		returnbtn.setVisibility(View.VISIBLE);
		returnbtn.setOnClickListener(this);
		morebtn = (ImageView) navigatelayout1.findViewById(R.id.show_right_fragment_btn);
		morebtn.setImageResource(R.drawable.recent_chat_showright_pressed1);
		morebtn.setVisibility(View.VISIBLE);
		morebtn.setOnClickListener(this);

		
		weblayout =  (LinearLayout) findViewById(R.id.weblayout);
		ill = (LinearLayout) weblayout.findViewById(R.id.ill_layout);
		// The WebView is created in code and added to ill, which is why onDestroy removes it from
		// ill before destroying it.
		webView = new WebView(this);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		mProgressBar =  (ProgressBar) weblayout.findViewById(R.id.pbs);
		noticeView =  (TextView) weblayout.findViewById(R.id.notices);
		WebSettings ws = webView.getSettings();
		// JavaScript, DOM storage, zoom and script-opened windows are enabled for the pages
		// initweb loads.
		ws.setJavaScriptEnabled(true);
		ws.setCacheMode(WebSettings.LOAD_DEFAULT);
		ws.setSupportZoom(true);
		ws.setBuiltInZoomControls(true);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		ws.setBlockNetworkImage(false);
		ws.setBlockNetworkLoads(false);
		ws.setDomStorageEnabled(true);
		ill.addView(webView, LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		julebujianjie = (ImageView) findViewById(R.id.julebujianjie);
		qianquscjianjie = (ImageView) findViewById(R.id.qianquscjianjie);
		julebuguangw = (ImageView) findViewById(R.id.julebuguangw);
		qianqulianhao = (ImageView) findViewById(R.id.qianqulianhao);
		qianqubaihe = (ImageView) findViewById(R.id.qianqubaihe);
		gongsixuanc = (ImageView) findViewById(R.id.gongsixuanc);
		lianxifangshi = (ImageView) findViewById(R.id.lianxifangshi1);
		qqtjianjie = (ImageView) findViewById(R.id.qqtjianjie);
		julebujianjie.setOnClickListener(this);
		qqtjianjie.setOnClickListener(this);
		julebujianjie.setOnClickListener(this);
		qianquscjianjie.setOnClickListener(this);
		julebuguangw.setOnClickListener(this);
		qianqulianhao.setOnClickListener(this);
		qianqubaihe.setOnClickListener(this);
		gongsixuanc.setOnClickListener(this);
		lianxifangshi.setOnClickListener(this);
		julebujianjie.setOnClickListener(this);
		shangcheng = (TextView) findViewById(R.id.shedeshangcheng1);
		lianmengqiye = (ImageView) findViewById(R.id.lianmengqiye1);
		shangwufw = (ImageView) findViewById(R.id.shangwufw);
		shangwufw.setOnClickListener(this);
		youhuitj = (ImageView) findViewById(R.id.youhuitj);
		youhuiqiyeImageView = (ImageView) findViewById(R.id.youhuiqiyev);
		shangcheng.setOnClickListener(this);
		lianmengqiye.setOnClickListener(this);
		youhuitj.setOnClickListener(this);
		youhuiqiyeImageView.setOnClickListener(this);
		helpLayout = (RelativeLayout) findViewById(R.id.help_layout);
		
		netTextView = (TextView) findViewById(R.id.help_web);
		netTextView.setBackgroundResource(R.drawable.welcome);
		personbtn = (TextView) findViewById(R.id.person);
		personbtn1 = (TextView) findViewById(R.id.person1);
		lianmeng = (ImageView) findViewById(R.id.lianmeng);
		personSetting = (RelativeLayout) findViewById(R.id.personal_setting);
		basicbtn = (ImageView) findViewById(R.id.basicinfo);
		ablumbtn = (ImageView) findViewById(R.id.photo_album);
		collectionbtn = (ImageView) findViewById(R.id.collection);
		settingsbtn = (ImageView) findViewById(R.id.setting_layout);
		aboutbtn = (ImageView) findViewById(R.id.about_layout);
		systeminfobtn= (ImageView) findViewById(R.id.systeminfo);
		basicbtn.setOnClickListener(this);
		ablumbtn.setOnClickListener(this);
		collectionbtn.setOnClickListener(this);
		settingsbtn.setOnClickListener(this);
		aboutbtn.setOnClickListener(this);
		systeminfobtn.setOnClickListener(this);
		Membershipservice = (ImageView) findViewById(R.id.Membership_service);
		membership = (RelativeLayout) findViewById(R.id.membership_service);
		mycard = (ImageView) findViewById(R.id.mycard);
		youhuiqiye = (ImageView) findViewById(R.id.youhuiqiye);
		zangcheng=(ImageView) findViewById(R.id.zangcheng);
		huiyuanwenda=(ImageView) findViewById(R.id.huiyuanwenda);
		huiyuanquanli=(ImageView) findViewById(R.id.huiyuanquanli);
		fuwuqidao=(ImageView) findViewById(R.id.fuwuqudao);
		jianxuntongzhi=(ImageView) findViewById(R.id.jianxuntonfzhi);
		huiyuanhd = (ImageView) findViewById(R.id.huiyuanhd);
		mycard.setOnClickListener(this);
		youhuiqiye.setOnClickListener(this);
		zangcheng.setOnClickListener(this);
		huiyuanwenda.setOnClickListener(this);
		huiyuanquanli.setOnClickListener(this);
		fuwuqidao.setOnClickListener(this);
		jianxuntongzhi.setOnClickListener(this);
		huiyuanhd.setOnClickListener(this);
		helpButton = (ImageView) findViewById(R.id.help);
		helpButton.setOnClickListener(this);
		thecontact = (ImageView) findViewById(R.id.thecontact);
		proxyservice = (TextView) findViewById(R.id.dailifuwu_layout);
		kefu = (TextView) findViewById(R.id.kefu_layout);
		proxyservice.setOnClickListener(this);
		kefu.setOnClickListener(this);
		
		findPassword = (RelativeLayout) findViewById(R.id.refind_password);
		loginlayout =  (RelativeLayout) findViewById(R.id.scrollAreaLayout);
		
		registerBtn = (Button) findViewById(R.id.register);
		thecontact.setOnClickListener(this);
		Membershipservice.setOnClickListener(this);
		personbtn.setOnClickListener(this);
		lianmeng.setOnClickListener(this);
		personbtn1.setOnClickListener(this);
		findPassword.setOnClickListener(this);
		// Resets counts before leaving so the next instance adds its gallery dots again.
		registerBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				counts = 0;
				mHandler.post(gotoRegisterAct);
			}
		});
		mTipsAnimation = AnimationUtils.loadAnimation(this,
				R.anim.connection);
		mAutoSavePasswordCK =  (CheckBox) findViewById(R.id.auto_save_password);
		mHideLoginCK = (CheckBox) findViewById(R.id.hide_login);

		mAccountEt =  (EditText) findViewById(R.id.account_input);
		mPasswordEt = (EditText) findViewById(R.id.password);

		
		String account = PreferenceUtils.getPrefString(this,
				"account", "");
		String password = PreferenceUtils.getPrefString(this,
				"password", "");
		// An account from StringUtil.maccount wins over the saved one, and the password field is
		// cleared in that case.
		if(accounts!= null&&accounts.length() != 0){
			mAccountEt.setText(accounts);
			mPasswordEt.setText("");
		}else{
			if (!TextUtils.isEmpty(account))
				mAccountEt.setText(account);
		}
		if (!TextUtils.isEmpty(password))
			mPasswordEt.setText(password);

		// Both objects are created here, so onLoginClick and the status callback can null-check
		// them before use.
		mLoginDialog = DialogUtil.getLoginDialog(SplashActivity.this);
		mLoginOutTimeProcess = new ConnectionOutTimeProcess();
	}

	/**
	 * Converts dp to pixels, rounding to the nearest integer by adding 0.5 before truncating: at
	 * density 1.5, 3 dp gives 4.5 + 0.5 = 5 and 10 dp gives 15.5, truncated to 15.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	/**
	 * Clearing timeFlag lets timeThread resume the gallery timer task, which onPause left waiting.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		timeFlag = false;
		String versionName = PreferenceUtils.getPrefString(this,
				"app_version", "");

		// Writes the current version string whenever the stored one differs or no account is
		// saved.
		if (!TextUtils.equals(versionName, getString(R.string.app_version))
				|| TextUtils.isEmpty(PreferenceUtils.getPrefString(this,
						"account", ""))) {
			PreferenceUtils.setPrefString(this, "app_version",
					getString(R.string.app_version));
		}

		if (mTipsTextView != null && mTipsAnimation != null)
			mTipsTextView.startAnimation(mTipsAnimation);
		
	}

	/**
	 * A false timeCondition makes the next ImageTimerTask run block in wait until timeThread
	 * releases it after onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		timeTaks.timeCondition = false;
		if (mTipsTextView != null && mTipsAnimation != null)
			mTipsTextView.clearAnimation();
	}

	/**
	 * The WebView is detached before destroy, and setting webView to null lets a pending status
	 * probe in initweb see that the page is closed and return. Setting isExit ends timeThread,
	 * cancel stops the gallery Timer, and stopping the timeout ends its polling thread.
	 */
	@Override
	protected void onDestroy() {
		ill.removeAllViews();
		webView.stopLoading();
		webView.removeAllViews();
		webView.destroy();
		webView = null;
		ill = null;
		setConfigCallback(null);
		super.onDestroy();
		unbindXMPPService();
		isExit = true;
		autoGallery.cancel();
		if (mLoginOutTimeProcess != null) {
			mLoginOutTimeProcess.stop();
			mLoginOutTimeProcess = null;
		}
		System.gc();
	}

	/**
	 * Reads the saved account and password on every click and dispatches by view id. Cases either
	 * swap panels, load a page into the embedded WebView through initweb, or leave this activity
	 * through gotoweb or a posted runnable; the cases that leave reset counts first.
	 */
	@Override
	public void onClick(View v) {
		String userString;
	String	password = PreferenceUtils.getPrefString(SplashActivity.this,
				"password", "");
		userString = PreferenceUtils.getPrefString(SplashActivity.this,
				"account", "");
		mAccount = userString;
		switch (v.getId()) {
		case R.id.jianxuntonfzhi:
			counts = 0;
			query = "http://pay.portal-one.example/mobile/applist.aspx";
			gotoweb(query, "简讯通知");
			break;
		case R.id.lianxifangshi1:
			counts = 0;
			query = "http://www.club-two.example/jmapi/mobile/jm_hy3097.aspx";
			gotoweb(query, "联系方式 ");
			break;
		// Panel-style web pages hide the other panels, show weblayout and store their start URL in
		// query, which returnback compares against when going back.
		case R.id.shedeshangcheng1:
			updateView.setVisibility(View.GONE);
			query = "http://www.portal-one.example/";
			personSetting.setVisibility(View.GONE);
			loginlayout.setVisibility(View.GONE);
			membership.setVisibility(View.GONE);
			personbtn1.setVisibility(View.GONE);
			personbtn.setVisibility(View.VISIBLE);
			helpLayout.setVisibility(View.GONE);
			if(weblayout.getVisibility() == View.GONE)
					weblayout.setVisibility(View.VISIBLE);
			initweb(query,"云桥商城");	
			break;
		case R.id.dailifuwu_layout:
			counts = 0;
			mHandler.post(gotoAgentAct);
			break;
		case R.id.kefu_layout:
			updateView.setVisibility(View.GONE);
			query = "http://pay.portal-one.example/qtkefu.html";
			personSetting.setVisibility(View.GONE);
			loginlayout.setVisibility(View.GONE);
			membership.setVisibility(View.GONE);
			helpLayout.setVisibility(View.GONE);
			personbtn1.setVisibility(View.GONE);
			personbtn.setVisibility(View.VISIBLE);
			weblayout.setVisibility(View.VISIBLE);
			initweb(query,"客服");
			break;
		// Opens the personal panel; query is cleared so returnback skips WebView history on the
		// next back press.
		case R.id.person:
			if(picturelayout.getVisibility() == View.VISIBLE)
			picturelayout.setVisibility(View.GONE);
			navigatelayout.setVisibility(View.GONE);
			navigatelayout1.setVisibility(View.VISIBLE);
			mTitleNameView.setText("个人");
			
			weblayout.setVisibility(View.GONE);
			query = "";
			updateView.setVisibility(View.GONE);
			thecontact.setVisibility(View.VISIBLE);
			personbtn.setVisibility(View.GONE);
			personbtn1.setVisibility(View.VISIBLE);
			Membershipservice.setVisibility(View.VISIBLE);
			personSetting.setVisibility(View.VISIBLE);
			membership.setVisibility(View.GONE);
			loginlayout.setVisibility(View.GONE);
			helpLayout.setVisibility(View.GONE);
			XXApp.getInstance().addActivity(this);
			break;
		// Returns from the personal panel to the home grid and the gallery, showing the update bar
		// when needed.
		case R.id.person1:
			if(manager.isUpdate()){
				if(PreferenceHelper.getUpdate(SplashActivity.this)){
					
				}else{
					updateView.setVisibility(View.VISIBLE);
				}
			}
			if(picturelayout.getVisibility() == View.GONE){
				picturelayout.setVisibility(View.VISIBLE);
			}
			navigatelayout1.setVisibility(View.GONE);
			navigatelayout.setVisibility(View.VISIBLE);
			thecontact.setVisibility(View.VISIBLE);
			personbtn1.setVisibility(View.GONE);
			personbtn.setVisibility(View.VISIBLE);
			Membershipservice.setVisibility(View.VISIBLE);
			personSetting.setVisibility(View.GONE);
			membership.setVisibility(View.GONE);
			loginlayout.setVisibility(View.GONE);
			helpLayout.setVisibility(View.GONE);
			XXApp.getInstance().addActivity(this);
			break;
		case R.id.show_left_fragment_btn:
			 returnback();
			break;
		case R.id.show_right_fragment_btn:
			showQuickAction(v);
			break;

		case R.id.youhuiqiye:
			counts = 0;
			query = "http://pay.portal-one.example/mobile/lmqyyouhui.aspx";
			 gotoweb(query, "优惠企业");
			break;
		case R.id.huiyuanhd:
			counts = 0;
			query = "http://pay.portal-one.example/mobile/tjlist.aspx";
			gotoweb(query, "会员活动");
			break;
		// Cached card data in StringUtil.kaming and StringUtil.kadate opens MyCard directly, and
		// both must be non-empty. Otherwise, with saved credentials, XXService.getMyCard runs on a
		// background thread and the choice between MyCard and MemberCard is made back on the UI
		// thread; without credentials MemberCard opens at once.
		case R.id.mycard:
			counts = 0;
			
			if(StringUtil.kaming.length()>0&&StringUtil.kadate.length()>0){
				Intent intent1 = new Intent(this, MyCard.class);
				intent1.putExtra("result1", StringUtil.kaming);
				intent1.putExtra("youxiaoqString", StringUtil.kadate);
				startActivity(intent1);
				finish();
			}
			else if (!TextUtils.isEmpty(password)
					&& !TextUtils.isEmpty(userString)) {
				new Thread() {
					public void run() {
				XXService.getMyCard(
						userString, password);
						runOnUiThread(new Runnable() {
							public void run() {
				if(StringUtil.kaming.length()>0&&StringUtil.kadate.length()>0){
					Intent intent1 = new Intent(SplashActivity.this, MyCard.class);
					intent1.putExtra("result1", StringUtil.kaming);
					intent1.putExtra("youxiaoqString", StringUtil.kadate);
					startActivity(intent1);
					finish();
				} 
				else{
					Intent intent = new Intent();
					intent.setClass(SplashActivity.this, MemberCard.class);// 指定具体要启动的class
				Bundle mybundle = new Bundle();
				mybundle.putString("title", "会员卡");
				intent.putExtras(mybundle);
				startActivity(intent);
				finish();
				}
							}
						});
					}
				}.start();
				
			} else {
				Intent intent = new Intent();
				intent.setClass(this, MemberCard.class);// 指定具体要启动的class
				Bundle mybundle = new Bundle();
				mybundle.putString("title", "会员卡");
				intent.putExtras(mybundle);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.qianqulianhao:
			counts = 0;
			query = "http://pay.portal-one.example/qqsale/web/numone.aspx";
			 gotoweb(query, "云桥靓号");
			break;
		case R.id.qianqubaihe:
			counts = 0;
			query = "http://www.club-two.example/jmapi/mobile/jm_hy3095.aspx";
			 gotoweb(query, "云桥百合");
			break;
		case R.id.huiyuanquanli:
			counts = 0;
			query = "http://www.club-two.example/jmapi/mobile/jm_userright.aspx";
			 gotoweb(query, "会员权利");
			break;
		case R.id.julebujianjie:
			counts = 0;
			query = "http://www.club-two.example/jmapi/mobile/jm_hy3093.aspx";
			gotoweb(query, "俱乐部简介");
			break;
		case R.id.qianquscjianjie:
			counts = 0;
			query = "http://www.club-two.example/jmapi/mobile/jm_hy3094.aspx";
			gotoweb(query, "云桥商城简介");
			break;
		case R.id.julebuguangw:
			counts = 0;
			query = "http://www.club-two.example";
			gotoweb(query, "俱乐部官网");
			break;
		case R.id.zangcheng:
			counts = 0;
			query = "http://www.club-two.example/jmapi/mobile/jm_ruleinfo.aspx";
			gotoweb(query, "俱乐部章程");
			break;
		case R.id.fuwuqudao:
			counts = 0;
			query = "http://www.club-two.example/jmapi/mobile/jm_userqudao.aspx";
			gotoweb(query, "服务渠道");
			break;
		case R.id.gongsixuanc:
			counts = 0;
			query = "http://www.club-two.example/jmapi/mobile/jm_hy3096.aspx";
			gotoweb(query, "公司宣传");
			break;
		case R.id.huiyuanwenda:
			counts = 0;
			query = "http://www.club-two.example/jmapi/mobile/jm_asklist.aspx";
			gotoweb(query, "会员问答");
			break;
		case R.id.qqtjianjie:
			counts = 0;
			query = "http://www.club-two.example/jmapi/mobile/jm_hy3098.aspx";
			gotoweb(query, "云桥通简介 ");
			break;
		case R.id.lianmengqiye1:
			query = "http://pay.portal-one.example/mobile/lmqysearch.aspx";
			personSetting.setVisibility(View.GONE);
			loginlayout.setVisibility(View.GONE);
			membership.setVisibility(View.GONE);
			updateView.setVisibility(View.GONE);
			helpLayout.setVisibility(View.GONE);
			personbtn1.setVisibility(View.GONE);
			personbtn.setVisibility(View.VISIBLE);
			weblayout.setVisibility(View.VISIBLE);
			initweb(query,"联盟企业");
		
			break;
		case R.id.youhuiqiyev:
			query = "http://pay.portal-one.example/mobile/lmqyyouhui.aspx";
			personSetting.setVisibility(View.GONE);
			loginlayout.setVisibility(View.GONE);
			updateView.setVisibility(View.GONE);
			membership.setVisibility(View.GONE);
			helpLayout.setVisibility(View.GONE);
			personbtn1.setVisibility(View.GONE);
			personbtn.setVisibility(View.VISIBLE);
			weblayout.setVisibility(View.VISIBLE);
			initweb(query,"优惠企业");
			break;
		case R.id.youhuitj:
			query = "http://pay.portal-one.example/mobile/tjlist.aspx";
			 personSetting.setVisibility(View.GONE);
			 loginlayout.setVisibility(View.GONE);
			 membership.setVisibility(View.GONE);
			 updateView.setVisibility(View.GONE);
			 helpLayout.setVisibility(View.GONE);
			 personbtn1.setVisibility(View.GONE);
			 personbtn.setVisibility(View.VISIBLE);
			 weblayout.setVisibility(View.VISIBLE);
			 initweb(query,"优惠推荐");
			break;
		// The search text is URL-encoded as UTF-8, so "a b" becomes "a+b". Java requires every
		// runtime to support UTF-8, so the catch is not reached in practice.
		case R.id.serchboxbtn:
			String ser="";
			try {
				ser = serchText.getText().toString();
				ser = URLEncoder.encode(ser, "utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			query = "http://pay.portal-one.example/mobile/lmqysearch.aspx?qyname="+ser;
			
			 personSetting.setVisibility(View.GONE);
			 loginlayout.setVisibility(View.GONE);
			 membership.setVisibility(View.GONE);
			 updateView.setVisibility(View.GONE);
			 helpLayout.setVisibility(View.GONE);
			 weblayout.setVisibility(View.VISIBLE);
			 initweb(query,"联盟企业");	
			// The search box is cleared after the query is built, so the next search starts empty.
			serchText.setText("");
			break;

		// Shows the membership grid and hides its own entry icon so it cannot be opened twice.
		case R.id.Membership_service:
			if(picturelayout.getVisibility() == View.VISIBLE)
			picturelayout.setVisibility(View.GONE);
			
			navigatelayout.setVisibility(View.GONE);
			navigatelayout1.setVisibility(View.VISIBLE);
			mTitleNameView.setText("会员服务");
			
			updateView.setVisibility(View.GONE);
			thecontact.setVisibility(View.VISIBLE);
			personbtn1.setVisibility(View.GONE);
			personbtn.setVisibility(View.VISIBLE);
			Membershipservice.setVisibility(View.GONE);
			personSetting.setVisibility(View.GONE);
			membership.setVisibility(View.VISIBLE);
			loginlayout.setVisibility(View.GONE);
			helpLayout.setVisibility(View.GONE);
			XXApp.getInstance().addActivity(this);
			
			break;
		case R.id.Membership_service1:
			if(manager.isUpdate()){
				if(PreferenceHelper.getUpdate(SplashActivity.this)){
					
				}else{
					updateView.setVisibility(View.VISIBLE);
				}
			}
			thecontact.setVisibility(View.VISIBLE);
			personbtn1.setVisibility(View.GONE);
			personbtn.setVisibility(View.VISIBLE);
			Membershipservice.setVisibility(View.VISIBLE);
			membership.setVisibility(View.GONE);
			loginlayout.setVisibility(View.GONE);
			personSetting.setVisibility(View.GONE);
			helpLayout.setVisibility(View.GONE);
			if(picturelayout.getVisibility() == View.GONE){
				picturelayout.setVisibility(View.VISIBLE);
			}
			XXApp.getInstance().addActivity(this);
			break;
			
		case R.id.lianmeng:
			counts = 0;
			mHandler.post(gotounionAct);
			break;
		case R.id.shangwufw:
			query = "http://pay.portal-one.example/mobile/swlist.aspx";
			 personSetting.setVisibility(View.GONE);
			 loginlayout.setVisibility(View.GONE);
			 membership.setVisibility(View.GONE);
			 helpLayout.setVisibility(View.GONE);
			 updateView.setVisibility(View.GONE);
			 weblayout.setVisibility(View.VISIBLE);
			 personbtn1.setVisibility(View.GONE);
			 personbtn.setVisibility(View.VISIBLE);
			 initweb(query,"商务服务");
			
			break;

		// Both a saved password and a saved account are needed; otherwise the login panel opens
		// with setting 2, so a later successful login posts gotoBasicAct, and loginString makes
		// back return to the personal panel.
		case R.id.basicinfo:
			if (!TextUtils.isEmpty(password)
					&& !TextUtils.isEmpty(userString)) {
				mPassword = password;
				counts = 0;
				mHandler.postDelayed(gotoBasicAct, 0);
				XXApp.getInstance().addActivity(this);
			} else {
				if(manager.isUpdate()){
					if(PreferenceHelper.getUpdate(SplashActivity.this)){
						
					}else{
						updateView.setVisibility(View.VISIBLE);
					}
				}
				T.show(this, "亲，登录后才能查看个人资料", 5);
				setting = 2;
				loginString = "Psetting";
				thecontact.setVisibility(View.VISIBLE);
				personbtn1.setVisibility(View.GONE);
				personbtn.setVisibility(View.VISIBLE);
				Membershipservice.setVisibility(View.VISIBLE);
				loginlayout.setVisibility(View.VISIBLE);
				personSetting.setVisibility(View.GONE);
				membership.setVisibility(View.GONE);
				navigatelayout.setVisibility(View.GONE);
				navigatelayout1.setVisibility(View.VISIBLE);
				updateView.setVisibility(View.GONE);
				mTitleNameView.setText("登录注册");
				helpLayout.setVisibility(View.GONE);
				if(picturelayout.getVisibility() == View.VISIBLE)
				picturelayout.setVisibility(View.GONE);
			}
			break;
		// Always opens the login panel with setting 0; after a successful login the default branch
		// of connectionStatusChanged shows the home panel.
		case R.id.collection:
			setting = 0;
			loginString = "Psetting";
			thecontact.setVisibility(View.VISIBLE);
			navigatelayout.setVisibility(View.GONE);
			navigatelayout1.setVisibility(View.VISIBLE);
			updateView.setVisibility(View.GONE);
			mTitleNameView.setText("登录注册");
			personbtn.setVisibility(View.VISIBLE);
			personbtn1.setVisibility(View.GONE);
			Membershipservice.setVisibility(View.VISIBLE);
			loginlayout.setVisibility(View.VISIBLE);
			personSetting.setVisibility(View.GONE);
			membership.setVisibility(View.GONE);
			helpLayout.setVisibility(View.GONE);
			if(picturelayout.getVisibility() == View.VISIBLE)
			picturelayout.setVisibility(View.GONE);
			break;
		// Only a saved password is checked here, unlike basicinfo; without it the login panel
		// opens with setting 1, which leads to SettingsActivity after login.
		case R.id.setting_layout:

			if (!TextUtils.isEmpty(password)) {
				counts = 0;
				mPassword = password;
				mHandler.postDelayed(gotoSettingAct, 0);
			} else {
				if(manager.isUpdate()){
					if(PreferenceHelper.getUpdate(SplashActivity.this)){
						
					}else{
						updateView.setVisibility(View.VISIBLE);
					}
				}
				setting = 1;
				T.show(this, "亲，登录后才能进入设置界面", 5);
				loginString = "Psetting";
				thecontact.setVisibility(View.VISIBLE);
				personbtn1.setVisibility(View.GONE);
				personbtn.setVisibility(View.VISIBLE);
				Membershipservice.setVisibility(View.VISIBLE);
				navigatelayout.setVisibility(View.GONE);
				navigatelayout1.setVisibility(View.VISIBLE);
				mTitleNameView.setText("登录注册");
				loginlayout.setVisibility(View.VISIBLE);
				updateView.setVisibility(View.GONE);
				personSetting.setVisibility(View.GONE);
				membership.setVisibility(View.GONE);
				helpLayout.setVisibility(View.GONE);
				if(picturelayout.getVisibility() == View.VISIBLE)
				picturelayout.setVisibility(View.GONE);
			}
			break;
		case R.id.photo_album:
			counts = 0;
			mHandler.postDelayed(gotoImagefileAct, 0);
			break;
		case R.id.thecontact:
			counts = 0;
			mPassword = password;
			mHandler.postDelayed(gotoQQrealtrAct, 0);
			XXApp.getInstance().addActivity(this);
			break;
		case R.id.help:
			counts = 0;
			mHandler.postDelayed(gotohelpeAct, 0);
			break;
		case R.id.systeminfo:
			counts = 0;
			query = "http://pay.portal-one.example/mobile/syslist.aspx";
			gotoweb(query, "系统消息");
			break;
		case R.id.about_layout:
			counts = 0;
			mHandler.post(gotoaboutAct);
			break;
		// Starts the update check and hides the update bar right away.
		case R.id.update:
			manager.checkUpdate();  
			updateView.setVisibility(View.GONE);
			break;
		case R.id.refind_password:
			counts = 0;
			Intent intent = new Intent(this, refindPassword.class);
			startActivity(intent);
			finish();
			break;

		// Any other id copies the typed password into mPassword.
		default:
			mPassword = mPasswordEt.getText().toString();
			XXApp.getInstance().addActivity(this);
			break;

		}
		
	}

    /**
     * Builds a six-item vertical menu whose action ids 1 to 6 repeat the effects of the matching
     * onClick cases: membership grid, three web panels, union screen and business list.
     */
    private void showQuickAction(View v) {
		QuickAction quickAction = new QuickAction(this,QuickAction.VERTICAL);
		quickAction.addActionItem(new ActionItem(1,"会员服务",null));
		quickAction.addActionItem(new ActionItem(2,"优惠企业", null));
		quickAction.addActionItem(new ActionItem(3,"优惠推荐", null));
		quickAction.addActionItem(new ActionItem(4,"联盟服务", null));
		quickAction.addActionItem(new ActionItem(5,"联盟企业", null));
		quickAction.addActionItem(new ActionItem(6,"商务服务", null));
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            public void onItemClick(QuickAction source, int pos, int actionId) {
    			switch (actionId) {
				case 1:
					if(picturelayout.getVisibility() == View.VISIBLE)
					picturelayout.setVisibility(View.GONE);
					navigatelayout.setVisibility(View.GONE);
					navigatelayout1.setVisibility(View.VISIBLE);
					mTitleNameView.setText("会员服务");
					query = "";
					 weblayout.setVisibility(View.GONE);
					updateView.setVisibility(View.GONE);
			    	 thecontact.setVisibility(View.VISIBLE);
			         personbtn1.setVisibility(View.GONE);
					 personbtn.setVisibility(View.VISIBLE);
			    	 Membershipservice.setVisibility(View.GONE);
			    	 personSetting.setVisibility(View.GONE);
			    	 membership.setVisibility(View.VISIBLE);
			    	 loginlayout.setVisibility(View.GONE);
		             helpLayout.setVisibility(View.GONE);
		             XXApp.getInstance().addActivity(SplashActivity.this);
					break;
				case 2:
					personbtn1.setVisibility(View.GONE);
		    		personbtn.setVisibility(View.VISIBLE);
					updateView.setVisibility(View.GONE);
		    		query = "http://pay.portal-one.example/mobile/lmqyyouhui.aspx";
		   		 personSetting.setVisibility(View.GONE);
		   		 loginlayout.setVisibility(View.GONE);
		   		 membership.setVisibility(View.GONE);
		   		 helpLayout.setVisibility(View.GONE);
		   		 weblayout.setVisibility(View.VISIBLE);
		   		 initweb(query,"优惠企业");
					break;

				case 3:
					query = "http://pay.portal-one.example/mobile/tjlist.aspx";
		    		 personSetting.setVisibility(View.GONE);
		    		 loginlayout.setVisibility(View.GONE);
		    		 membership.setVisibility(View.GONE);
		    		 updateView.setVisibility(View.GONE);
		    		 helpLayout.setVisibility(View.GONE);
		    		 personbtn1.setVisibility(View.GONE);
		    		 personbtn.setVisibility(View.VISIBLE);
		    		 weblayout.setVisibility(View.VISIBLE);
		    		 personbtn1.setVisibility(View.GONE);
					 personbtn.setVisibility(View.VISIBLE);
		    		 initweb(query,"优惠推荐");
					break;
				case 4:
					counts = 0;
					mHandler.post(gotounionAct);
					break;
				case 5:
					query = "http://pay.portal-one.example/mobile/lmqysearch.aspx";
					 personSetting.setVisibility(View.GONE);
					 loginlayout.setVisibility(View.GONE);
					 membership.setVisibility(View.GONE);
					 helpLayout.setVisibility(View.GONE);
					 updateView.setVisibility(View.GONE);
					 updateView.setVisibility(View.GONE);
					 personbtn1.setVisibility(View.GONE);
					 personbtn.setVisibility(View.VISIBLE);
					 weblayout.setVisibility(View.VISIBLE);
					 initweb(query,"联盟企业");	
					break;
				case 6:
					query = "http://pay.portal-one.example/mobile/swlist.aspx";
					 personSetting.setVisibility(View.GONE);
					 loginlayout.setVisibility(View.GONE);
					 membership.setVisibility(View.GONE);
					 updateView.setVisibility(View.GONE);
					 helpLayout.setVisibility(View.GONE);
					 weblayout.setVisibility(View.VISIBLE);
					 personbtn1.setVisibility(View.GONE);
					 personbtn.setVisibility(View.VISIBLE);
					 initweb(query,"商务服务");
					break;
				default:
					break;
				}
            }
        });
		quickAction.show(v);
	}
	
	/**
	 * super is not called, so the default finish never happens; every back press goes through
	 * returnback.
	 */
	public void onBackPressed() {
		   returnback();  
	}
	 
	/**
	 * Resolves back in three steps: go back in WebView history while the page differs from the
	 * panel's start URL; on the bare home panel require a second press within 3 seconds to exit;
	 * otherwise close the open panels, reset the extras state and return to home, or to the
	 * personal panel when loginString is set.
	 */
	protected void returnback() {
		// query is empty after the person and quick-action membership paths, so no history step
		// happens once those have cleared it.
		if (webView.canGoBack() && !webView.getUrl().equals(query) && query.length() != 0) {
			webView.goBack();
			// For the two list pages the title bar follows the page title, so it is re-read from
			// the history's current item after going back.
			if(query.equals("http://pay.portal-one.example/mobile/swlist.aspx" )||query.equals("http://pay.portal-one.example/mobile/tjlist.aspx")){
				 // WebView获得历史记录（当前页面）
				   WebBackForwardList mWebBackForwardList = webView.copyBackForwardList(); 
				   String title = mWebBackForwardList.getCurrentItem().getTitle();// 当前页面Title.
				   mTitleNameView.setText(title);
			}
		} else {
			webView.clearView();
		if (loginlayout.getVisibility() == View.GONE && membership.getVisibility() == View.GONE && personSetting.getVisibility() == View.GONE && helpLayout.getVisibility() == View.GONE && weblayout.getVisibility() == View.GONE) {
			long secondTime = System.currentTimeMillis();
			// The exit order ends XXApp's activities, finishes this one, unbinds, stops and logs
			// out the service if bound, then ends the process with System.exit.
			if (secondTime - firstTime < 3000) {// 如果3秒钟内 连续点击返回，则系统退出。
				XXApp.getInstance().exit();
				finish();
				unbindXMPPService();
				if (mXxService != null) {
					mXxService.stopSelf();
					mXxService.logout();
				}
				System.exit(0);// 完全退出应用程序
			} else {
				firstTime = System.currentTimeMillis();// 更新firstTime
				T.showShort(this, R.string.press_again_backrun);
			}
		} else {
			 if (weblayout.getVisibility() == View.VISIBLE) {
				 navigatelayout1.setVisibility(View.GONE);
		          	 navigatelayout.setVisibility(View.VISIBLE);
		          		 weblayout.setVisibility(View.GONE);
		           }
			 if (loginlayout.getVisibility() == View.VISIBLE) {
				 navigatelayout1.setVisibility(View.GONE);
		          	 navigatelayout.setVisibility(View.VISIBLE);
		          		 loginlayout.setVisibility(View.GONE);
		           }
				if (membership.getVisibility() == View.VISIBLE) {
					 navigatelayout1.setVisibility(View.GONE);
			          	 navigatelayout.setVisibility(View.VISIBLE);
			          		 membership.setVisibility(View.GONE);
			          
				}

				if (personSetting.getVisibility() == View.VISIBLE) {
					 navigatelayout1.setVisibility(View.GONE);
			          	 navigatelayout.setVisibility(View.VISIBLE);
				    personbtn1.setVisibility(View.GONE);
					personSetting.setVisibility(View.GONE);
					loginlayout.setVisibility(View.GONE);
					membership.setVisibility(View.GONE);
					personbtn.setVisibility(View.VISIBLE);
					loginString = "";

				}
			 // Clearing the extras state keeps them from affecting later navigation in this
			 // instance.
			 qita = null;
			 Psetting1 = null;
			 mermber = null;
			 change = null;
			 if(manager.isUpdate()){
					if(PreferenceHelper.getUpdate(SplashActivity.this)){
						
					}else{
						 navigatelayout1.setVisibility(View.GONE);
				          	 navigatelayout.setVisibility(View.VISIBLE);
						updateView.setVisibility(View.VISIBLE);
					}
				}
				thecontact.setVisibility(View.VISIBLE);
				personbtn1.setVisibility(View.GONE);
				personbtn.setVisibility(View.VISIBLE);
				helpLayout.setVisibility(View.GONE);
				Membershipservice.setVisibility(View.VISIBLE);
				if(picturelayout.getVisibility() == View.GONE){
					picturelayout.setVisibility(View.VISIBLE);
				}
				if(helpLayout.getVisibility()==View.VISIBLE){
					helpLayout.setVisibility(View.GONE);
					loginlayout.setVisibility(View.GONE);
					personSetting.setVisibility(View.GONE);
				}
				// A pending "Psetting" means back from the login panel should land on the personal
				// panel rather than the home grid.
				if(loginString != ""){
					helpLayout.setVisibility(View.GONE);
					loginlayout.setVisibility(View.GONE);
					personSetting.setVisibility(View.VISIBLE);
					personbtn1.setVisibility(View.VISIBLE);
					personbtn.setVisibility(View.GONE);
				    navigatelayout.setVisibility(View.GONE);
			        navigatelayout1.setVisibility(View.VISIBLE);
					mTitleNameView.setText("个人");
					updateView.setVisibility(View.GONE);
					if(picturelayout.getVisibility() == View.VISIBLE)
						picturelayout.setVisibility(View.GONE);
				}else if(loginString != ""&&loginlayout.getVisibility()==View.VISIBLE){
					helpLayout.setVisibility(View.GONE);
					loginlayout.setVisibility(View.GONE);
					personSetting.setVisibility(View.VISIBLE);
					navigatelayout1.setVisibility(View.GONE);
					 navigatelayout.setVisibility(View.VISIBLE);
					mTitleNameView.setText("个人");
					personbtn1.setVisibility(View.VISIBLE);
					personbtn.setVisibility(View.GONE);
					if(picturelayout.getVisibility() == View.VISIBLE)
						picturelayout.setVisibility(View.GONE);
						loginString = "";
				}
		}
		}
	}
	/**
	 * Touch Login button handle
	 * 
	 * @param v
	 */
	String savedAccount;

	/**
	 * Reads the typed credentials and, when the account differs from the saved one, clears the
	 * cached lists in Utils and the Msg flags so the previous user's data is dropped. With both
	 * fields filled, it starts the 20 second timeout and the dialog, then calls Login on the bound
	 * service; if the service is not bound yet, only the timeout will close the dialog.
	 */
	public void onLoginClick(View v) {
		if(setting == 0 && mXxService != null){
			mXxService.stopSelf();
		}
		counts = 0;
		// The id fields in StringUtil are cleared on every login attempt, whether or not the
		// account changed.
		StringUtil.idcard ="";
		StringUtil.idname ="";
		mAccount = mAccountEt.getText().toString();
		mPassword = mPasswordEt.getText().toString();
		savedAccount = PreferenceUtils.getPrefString(
				SplashActivity.this, "account", "");
		if(!savedAccount.equals(mAccount)){
			Msg.serch = 0;
			Msg.basic = 0;
			if(!Utils.childList.isEmpty()){
				Utils.childList.clear();
			}
			if(!Utils.list.isEmpty()){
				Utils.list.clear();
			}
			if(!Utils.username.isEmpty()){
				Utils.username.clear();
			}
			if(!Utils.users.isEmpty()){
				Utils.users.clear();
			}
		}
		if (TextUtils.isEmpty(mAccount)) {
			T.showShort(SplashActivity.this, R.string.null_account_prompt);
		} else if (TextUtils.isEmpty(mPassword)) {
			T.showShort(SplashActivity.this, R.string.password_input_prompt);
		} else {
				if(mLoginOutTimeProcess!=null&&(!mLoginOutTimeProcess.running)){
					mLoginOutTimeProcess.start();
				}
				if(mLoginDialog!=null&&(!mLoginDialog.isShowing()))
					mLoginDialog.show();
				
				if(mXxService != null){
					// logincount must grow before Login, because connectionStatusChanged compares
					// it with the success and failure counts.
					logincount++;
					mXxService.Login(mAccount, mPassword);
					// Basic info is fetched on a background thread only when Utils.users is empty,
					// and Msg.basic is set to 1 after the call returns.
					new Thread(){
						public void run(){
							if(Utils.users.size() == 0){
								XXService.BasicInfo();
								Msg.basic = 1;
							}
						}
					}.start();
				}
		}
	}

	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected, so every use must null-check
	 * it.
	 */
	private XXService mXxService;

	/**
	 * On connect, registers this activity as the status callback, so login results arrive in
	 * connectionStatusChanged; on disconnect, unregisters before dropping the reference.
	 */
	ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mXxService = ((XXService.XXBinder) service).getService();
			mXxService.registerConnectionStatusCallback(SplashActivity.this);

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mXxService.unRegisterConnectionStatusCallback();
			mXxService = null;
		}

	};
	/**
	 * Replaced in service by the "daili" and "business1" extras, which may be null.
	 */
	String daili = "";
	String business1 = "";
	/**
	 * unbindService throws IllegalArgumentException when nothing is bound; both returnback and
	 * onDestroy call this method, so the second call ends up in the catch.
	 */
	private void unbindXMPPService() {
		try {
			unbindService(mServiceConnection);
			L.i(SplashActivity.class, "[SERVICE] Unbind");
		} catch (IllegalArgumentException e) {
			L.e(SplashActivity.class, "Service wasn't bound!");
		}
	}

	/**
	 * BIND_AUTO_CREATE creates the service if it is not running; onCreate has already started it
	 * with startService.
	 */
	private void bindXMPPService() {
		L.i(SplashActivity.class, "[SERVICE] Unbind");
		Intent mServiceIntent = new Intent(this, XXService.class);
		mServiceIntent.setAction(LOGIN_ACTION);
		bindService(mServiceIntent, mServiceConnection,
				Context.BIND_AUTO_CREATE | Context.BIND_DEBUG_UNBIND);
	}

	private Handler mHandler;
	private ConnectionOutTimeProcess mLoginOutTimeProcess;

	/**
	 * Always stores the account. The password is stored only when its checkbox is checked and
	 * blanked otherwise, and the hidden-login checkbox picks the status_mode string "xa" or
	 * "available".
	 */
	private void save2Preferences() {
		boolean isAutoSavePassword = mAutoSavePasswordCK.isChecked();
		boolean isHideLogin =mHideLoginCK.isChecked();
	
		PreferenceUtils.setPrefString(this, "account", mAccount);
		if (isAutoSavePassword)
			PreferenceUtils.setPrefString(this, "password", mPassword);
		else
			PreferenceUtils.setPrefString(this, "password", "");
		if (isHideLogin)
			PreferenceUtils.setPrefString(this, "status_mode", "xa");
		else
			PreferenceUtils.setPrefString(this, "status_mode",
					"available");

	}

	/**
	 * Start URL of the page in the embedded WebView; returnback, onTouch and onReceivedTitle
	 * compare against it, and an empty value means no web panel is active.
	 */
	String query = "";
	/**
	 * Destination code used after a successful login: 1 settings, 2 basic info, 4 and 5
	 * agentActivity, 7 and 8 unionActivity, anything else the home panel.
	 */
	private int setting = 0;
	int error;

	/**
	 * Stops the login timeout, then handles the result. CONNECTED proceeds only when logincount -
	 * successcount equals failedcount: for example, a failed first attempt leaves logincount 1 and
	 * failedcount 1, and a successful second attempt gives logincount 2 and successcount 1, so 2 -
	 * 1 = 1 and the login goes through. On a match it saves preferences, sets USERID and routes by
	 * setting.
	 */
	@Override
	public void connectionStatusChanged(int connectedState, String reason) {
		if(mLoginOutTimeProcess != null && mLoginOutTimeProcess.running){
			mLoginOutTimeProcess.stop();
		}
		if (connectedState == XXService.CONNECTED) {
			successcount ++;
				if(logincount - successcount ==  failedcount ){
			save2Preferences();
			USERID = PreferenceUtils.getPrefString(SplashActivity.this,
					"account", "");
			// Routing happens only when an account was actually saved by save2Preferences just
			// above.
			if (PreferenceUtils.getPrefString(SplashActivity.this,
					"account", "") != "") {	
				if(mLoginDialog!=null&&mLoginDialog.isShowing())
					mLoginDialog.dismiss();
				if (setting == 1) {
					mHandler.postDelayed(gotoSettingAct, 0);
				} else if (setting == 2) {
					mHandler.postDelayed(gotoBasicAct, 0);
				} else if (setting == 4) {
					Intent intent = new Intent(this, agentActivity.class);
					intent.putExtra("dailisq", "dailisq");// 呈现申请界面
					startActivity(intent);
					finish();
				} else if (setting == 5) {
					Intent intent = new Intent(this, agentActivity.class);
					intent.putExtra("myagent", "myagent");// 呈现我的代理界面
					startActivity(intent);
					finish();
				} else if (setting == 7) {
					Intent intent = new Intent(this, unionActivity.class);
					intent.putExtra("dailisq", "dailisq");
					startActivity(intent);
					finish();
				} else if (setting == 8) {
					Intent intent = new Intent(this, unionActivity.class);
					intent.putExtra("myagent", "myagent");
					startActivity(intent);
					finish();
				} else{
					T.show(SplashActivity.this, "登录成功", 3);
					loginlayout.setVisibility(View.GONE);
					picturelayout.setVisibility(View.VISIBLE);
					navigatelayout1.setVisibility(View.GONE);
					navigatelayout.setVisibility(View.VISIBLE);
					personbtn.setVisibility(View.VISIBLE);
					personbtn1.setVisibility(View.GONE);
				}
				
				successtmp = successcount;
			}
				}
		else{
			// When the counters do not match, the dialog closes, failedcount catches up with
			// logincount, and all counters reset once more than one login has been attempted.
			if(mLoginDialog!=null&&mLoginDialog.isShowing())
				mLoginDialog.dismiss();
			// The reason is passed on only when it is longer than two characters.
			if(reason.length() > 2){
				T.showShort(this,reason);
				
			}
			failedcount = logincount;
			if(logincount > 1){
				successcount = 0;
				failedcount = 0;
				logincount = 0;
			}
		}
			
		} else if (connectedState == XXService.DISCONNECTED){
			// On DISCONNECTED the reason is passed on only if a login was attempted, and the
			// counters reset once more than three logins have been attempted.
			failedcount++;
			if(mLoginDialog!=null&&mLoginDialog.isShowing())
				mLoginDialog.dismiss();
			if(logincount != 0){
				T.showShort(SplashActivity.this, reason);
			}
			if(logincount > 3){
				successcount = 0;
				failedcount = 0;
				logincount = 0;
			}
		}
	}
	/**
	 * Switches to the titled navigation bar, installs the WebView clients, then probes the URL's
	 * HTTP status on a background thread and loads the page on the UI thread unless the status is
	 * 400, 404 or 500.
	 */
	public void initweb(final String url,String temp){
		navigatelayout.setVisibility(View.GONE);
        navigatelayout1.setVisibility(View.VISIBLE);
        mTitleNameView.setText(temp);
		webView.setWebChromeClient(new WebChromeClient(){
			// The title bar follows the page title only for the two list pages; other pages keep
			// the title passed in.
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				if(query.equals("http://pay.portal-one.example/mobile/swlist.aspx" )||query.equals("http://pay.portal-one.example/mobile/tjlist.aspx")){
					mTitleNameView.setText(title);
				}
			}
			 // The bar's maximum is 80, and it hides once progress reaches 80: progress 45 shows
			 // 45 of 80, while 85 hides both the bar and the notice.
			 public void onProgressChanged(WebView view, int progress) {
				 mProgressBar.setMax(80);
		            if (progress < 80) {
		                if (mProgressBar.getVisibility() == View.GONE){
		                	mProgressBar.setVisibility(View.VISIBLE);
		    				noticeView.setVisibility(View.VISIBLE);
		                }
		                mProgressBar.setProgress(progress);
		            } else {
		            	mProgressBar.setProgress(80);
		            	mProgressBar.setVisibility(View.GONE);
		    			noticeView.setVisibility(View.GONE);
		            }
		            super.onProgressChanged(view, progress);
		        }
		});
		
		webView.setWebViewClient(new WebViewClient() {
			
			// Every link is intercepted, since the method returns true. tel: links start
			// ACTION_CALL, http and https links get the same status probe before loading, mailto:
			// links start ACTION_SEND with the address, and any other scheme is ignored.
			public boolean shouldOverrideUrlLoading(WebView view,
					String url) {
				if (url.startsWith("tel:")) { // Tel
					try {
						Intent intent = new Intent(
								Intent.ACTION_CALL, Uri.parse(url));
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if (url.startsWith("http:") || url.startsWith("https:") ) { 
					new Thread(){
						public void run(){
							final int status = new EncryptionHttp().getRespStatus(url);
							runOnUiThread(new Runnable(){
								public void run(){
									// Only 400, 404 and 500 block the load; any other status,
									// including other error codes, loads the URL.
									if(status == 404 || status == 500 ||  status == 400){
										view.stopLoading();
										T.show(SplashActivity.this, "服务器未响应或检查网络设置！", 3);
									}
									else{
										view.loadUrl(url);
									}
								}
							});
						}
					}.start();
				} else if (url.startsWith("mailto:")) { // Email
					String email = url.replace("mailto:", "");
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
			public void run(){
				final int status = new EncryptionHttp().getRespStatus(url);
				runOnUiThread(new Runnable(){
					public void run(){
						error = status;
						// onDestroy sets webView to null, so a probe that finishes after the page
						// closed returns here instead of loading.
						if(webView == null){// 页面已关闭
							return;
						}
						if(error == 404 || error == 500 ||  error == 400){
							webView.stopLoading();
							T.show(SplashActivity.this, "服务器未响应或检查网络设置！", 3);
						}
						else{
							webView.loadUrl(url);
						}
					}
				});
			}
		}.start();
	
	}
	/**
	 * On ACTION_DOWN while the web panel is visible, reloads the panel's start URL; returning
	 * false lets the touch continue to the view.
	 */
	@Override
	public boolean onTouch(View arg0, MotionEvent event) {
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		       if(weblayout.getVisibility() == View.VISIBLE){
		 		webView.loadUrl(query);
		       }
			break;

		default:
			break;
		}
		return false;
	}

	/**
	 * Minimum horizontal travel in pixels for onFling. With minVelocity 0, any non-zero horizontal
	 * speed passes the velocity test.
	 */
	private int horizontalMinDistance = 50; 
	private int minVelocity         = 0; 
	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}
	/**
	 * A horizontal fling of more than 50 pixels in either direction while the first-run help panel
	 * is visible hides it, shows the gallery and re-runs the update check. For example, down at x
	 * = 300 and up at x = 200 gives 100 > 50, a left fling.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		
	       if(e1.getX() - e2.getX() > horizontalMinDistance && Math.abs(velocityX) > minVelocity){ 
	    	   if(helpLayout.getVisibility() == View.VISIBLE){
	        		helpLayout.setVisibility(View.GONE);
	        		picturelayout = findViewById(R.id.pictureactivitylayout);
					picturelayout.setVisibility(View.VISIBLE);
					manager = new UpdateManager(this);
					if(manager.isUpdate()){
						if(PreferenceHelper.getUpdate(SplashActivity.this)){
							
						}else{
							updateView.setVisibility(View.VISIBLE);
						}
					}
				}
	        	    //向左手势 
	        } 
	       else if(e2.getX() - e1.getX() > horizontalMinDistance && Math.abs(velocityX) > minVelocity){
	        	if(helpLayout.getVisibility() == View.VISIBLE){
	        		helpLayout.setVisibility(View.GONE);
	        		picturelayout = findViewById(R.id.pictureactivitylayout);
					picturelayout.setVisibility(View.VISIBLE);
					manager = new UpdateManager(this);
					if(manager.isUpdate()){
						if(PreferenceHelper.getUpdate(SplashActivity.this)){
							
						}else{
							updateView.setVisibility(View.VISIBLE);
						}
					}
				}
	        } 
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {
		
	}
	
	/**
	 * scroll
	 * 
	 * @param e1
	 *            A ACTION_DOWN
	 * @param e2
	 *            cur motionEvent
	 * @param distanceX
	 *            distance X
	 * @param distanceY
	 *            distance Y
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	/**
	 * 触摸屏显示时调用
	 * 
	 * @param e
	 */
	@Override
	public void onShowPress(MotionEvent e) {

	}

	/**
	 * 触摸屏抬起时
	 * 
	 * @param e
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	/**
	 * Every touch goes to the gesture detector before normal dispatch, so flings are seen even
	 * over child views that consume the touch.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
	       mGestureDetector.onTouchEvent(ev);
	       return super.dispatchTouchEvent(ev);
	 }
	
	 private GestureDetector      mGestureDetector;  //手势检测监视着
	
	
	

	/** 登陆时，设置超时操作 */
	@SuppressWarnings("unused")
	class ConnectionOutTimeProcess implements Runnable{
		/**
		 * Login timeout: start records the time and runs a new polling thread, which checks every
		 * 10 ms and, once more than 20000 ms have passed, sends LOGIN_OUT_TIME to myHandler and
		 * stops. stop clears running, which ends the loop; running is volatile because the UI
		 * thread and the poller both read and write it.
		 */
		private Thread thread = null;
		public volatile boolean running = false;
		private long startTime = 0;

		@Override
		public void run() {
			while(running){
				if(System.currentTimeMillis() - startTime > 20*1000){
					myHandler.sendEmptyMessage(LOGIN_OUT_TIME);
					stop();
				}
				try {
					Thread.sleep(10);
				} catch (Exception e) {
				}
			}
		}

		/**
		 * running is set before the thread starts, so the loop does not exit at once.
		 */
		public void start(){
			thread = new Thread(this);
			running = true;
			startTime = System.currentTimeMillis();
			thread.start();
		}
		public void stop(){
			running = false;
			thread = null;
			startTime = 0;
		}
	}
	/**
	 * Message code that myHandler treats as a login timeout.
	 */
	private static final int LOGIN_OUT_TIME = 0;
	/**
	 * Created in picture and shared with timeThread, onPause and the synchronized blocks that
	 * pause and wake it.
	 */
	public ImageTimerTask timeTaks = null;
	int gallerypisition = 0;
	/**
	 * Each run waits while timeCondition is false, then reads the gallery's selected position plus
	 * one and sends it as "pos" with what 1 to autoGalleryHandler, which selects it on the UI
	 * thread. For example, selected item 2 gives pos 3.
	 */
	public class ImageTimerTask extends TimerTask {
		/**
		 * Volatile because onPause and timeThread write it from other threads while the Timer
		 * thread reads it.
		 */
		public volatile boolean timeCondition = true;

		@Override
		public void run() {

			synchronized (this) {
				// wait releases the lock until timeThread's notifyAll, and the loop re-checks the
				// flag after every wake-up.
				while (timeCondition == false) {
					try {
						Thread.sleep(100);
						this.wait();
					} catch (InterruptedException e) {
						// Clears the interrupt flag so the loop can keep waiting.
						Thread.interrupted();
					}
				}
			}

			try {
				// Exceptions here, such as images_ga not yet being set, are caught and printed,
				// and that tick is skipped.
				gallerypisition = images_ga.getSelectedItemPosition() + 1;
				System.out.println(gallerypisition);
				Message msg = new Message();
				Bundle date = new Bundle();
				date.putInt("pos", gallerypisition);
				msg.setData(date);
				msg.what = 1;
				autoGalleryHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * java.util.Timer runs its tasks one after another on a single thread, so a task blocked in
	 * wait holds back the later runs; with fixed-rate scheduling the missed runs then fire back to
	 * back. Cancelled in onDestroy.
	 */
	Timer autoGallery = new Timer();

	/*
	 * responsible for receiving msg
	 */
	final Handler autoGalleryHandler = new Handler() {
		// Created during construction on the main thread, so the gallery selection changes there
		// and not on the Timer thread.
		public void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
			case 1:
				images_ga.setSelection(message.getData().getInt("pos"));
				break;
			default:
				break;
			}
		}
	};
	
	
	
	/**
	 * Each of these runnables starts its target activity and finishes this one; they are posted
	 * through mHandler from click handlers or from connectionStatusChanged.
	 */
	Runnable gotoRegisterAct = new Runnable() {
		public void run() {
			Intent intent = new Intent(SplashActivity.this, RegisterAcivity.class);
			startActivity(intent);
			finish();
		}
	};
	Runnable gotoSettingAct = new Runnable() {
		public void run() {
			Intent intent = new Intent(SplashActivity.this, SettingsActivity.class);
			startActivity(intent);
			finish();
		}
	};
	Runnable gotoBasicAct = new Runnable() {
		public void run() {

			Intent intent = new Intent(SplashActivity.this, userBasicActivity.class);
			startActivity(intent);
			finish();

		}
	};
	Runnable gotoQQrealtrAct = new Runnable() {
		public void run() {
			Intent intent = new Intent(SplashActivity.this, SysContactActivity.class);
			startActivity(intent);
			finish();

		}
	};
	Runnable gotoImagefileAct = new Runnable() {
		public void run() {

			Intent intent = new Intent(SplashActivity.this,ShowAllPhoto.class);
			startActivity(intent);
			finish();
		}
	};

	Runnable gotohelpeAct = new Runnable() {
		public void run() {

			Intent intent = new Intent(SplashActivity.this, helpActivity.class);
			startActivity(intent);
			finish();

		}
	};
	Runnable gotoAgentAct = new Runnable() {
		public void run() {

			Intent intent = new Intent(SplashActivity.this, agentActivity.class);
			startActivity(intent);
			finish();

		}
	};
	Runnable gotounionAct = new Runnable() {
		public void run() {

			Intent intent = new Intent(SplashActivity.this, unionActivity.class);
			startActivity(intent);
			finish();

		}
	};
	
	Runnable gotoaboutAct = new Runnable() {
		public void run() {
			intent = new Intent(SplashActivity.this, AboutActivity.class);
			startActivity(intent);
			finish();
		}
	};


}
