/*
 * Shows the logged-in account's profile and lets the user replace the avatar. onCreate inflates
 * the views, starts and binds XXService, and starts a thread that polls Utils.users; once the map
 * has entries it posts message 1 to myhandler, which runs initData on the main thread. The service
 * link arrives in mServiceConnection: it either logs in with the stored account and password, or
 * fills the fields at once. Status callbacks then update the title and refill the fields through
 * getInfo. An avatar picked from the gallery (REQUEST_CODE_LOCAL) or taken with the camera
 * (RESULT_LOAD_IMAGE) is handled in onActivityResult, which saves a copy under ICON_ROOT_PATH
 * named by uid and uploads a file on a worker thread through mXxService.changeImage. The back key
 * and the left button both post gotosplanAct to return to SplashActivity; the left button also
 * logs out and stops the service.
 */
package com.ixrilor.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixrilor.Image.ImageTools;
import com.ixrilor.R;
import com.ixrilor.activity.ChatActivity;
import com.ixrilor.activity.FragmentCallBack;
import com.ixrilor.activity.MainActivity;
import com.ixrilor.activity.SplashActivity;
import com.ixrilor.activity.bandcardActivity;
import com.ixrilor.app.XXApp;
import com.ixrilor.app.XXBroadcastReceiver;
import com.ixrilor.entity.BitmapHelp;
import com.ixrilor.entity.Msg;
import com.ixrilor.manager.PreferenceHelper;
import com.ixrilor.quickaction.ActionItem;
import com.ixrilor.quickaction.QuickAction;
import com.ixrilor.service.IConnectionStatusCallback;
import com.ixrilor.service.XXService;
import com.ixrilor.smack.SmackImpl;
import com.ixrilor.util.DialogUtil;
import com.ixrilor.util.L;
import com.ixrilor.util.PreferenceUtils;
import com.ixrilor.util.T;
import com.ixrilor.util.Utils;
import com.ixrilor.view.AddItemDialog;

import java.io.File;

/**
 * Profile screen for the logged-in account. It binds to XXService, fills the fields from the
 * shared Utils.users map once that map has entries, and lets the user change the avatar or open
 * the edit screens. The static uploading flag is 1 while an avatar upload thread runs; while it is
 * 1, leaving the screen and opening the picker or edit screens are refused.
 */
public class userBasicActivity extends Activity implements View.OnClickListener,IConnectionStatusCallback,XXBroadcastReceiver.EventHandler,FragmentCallBack{
	/**
	 * Request code for the camera capture started from menu item 2. The camera branch of
	 * onActivityResult matches on this code alone and then relies on the file at picturePath
	 * existing.
	 */
	private static final int RESULT_LOAD_IMAGE = 19;

	/**
	 * File handed to changeImage by the upload threads. The worker reads this field when it runs,
	 * so the value it sees is whatever onActivityResult assigned last.
	 */
	File outFile ;
	@ViewInject(R.id.relator)
	LinearLayout relatorlayout;
	ImageView returnbtn,userPicture;
	private TextView mTitleNameView;
	TextView useremail,userqiantong,userphone,usernameTextView;
	/**
	 * Static, so it holds the view of whichever instance ran initview most recently.
	 */
	public static TextView nicknameTextView;
	LinearLayout nicklayout;
	private String nickname;
	/**
	 * Stored avatar path built in initData. It is separate from the static picturePath, which the
	 * picker and camera branches use.
	 */
	String picturepath = "";
	String name,email,nick,phone,uid,pass ;
	private ImageView morephoto ;
	Dialog msearchDialog;
	/**
	 * Last state stored by connectionStatusChanged. It keeps the int default until the first
	 * status arrives.
	 */
	private int connectedStatesa;
	private static final int REQUEST_CODE_LOCAL = 11;
	/**
	 * Set before the camera launches and read back in onActivityResult. Because it is static, it
	 * keeps its value if this activity is recreated while the camera is in front, as long as the
	 * process lives.
	 */
	private static String picturePath;
	private Handler mHandler;
	Bitmap bitmap = null;
	Bitmap newBitmap = null;
	/**
	 * Worker threads write this value and main-thread handlers read it. It is shared by every
	 * instance of this screen.
	 */
	static int uploading = 0;
	private int mTheme;
	String chang;
	private XXService mXxService;
	/**
	 * Divisor for each side of the decoded camera bitmap. For example, a 400x300 bitmap becomes
	 * 200x150 before it is saved.
	 */
	private int SCALE = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Starting the service, not only binding it, keeps it running after this screen unbinds in
		// onPause.
		startService(new Intent(this, XXService.class));
		// The theme must be set before super.onCreate and setContentView for the inflated views to
		// use it.
		mTheme = PreferenceHelper.getTheme(this);
		setTheme(mTheme);
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_basicinfo);
			ViewUtils.inject(this);
			initview();
		} catch (Exception e1) {
			XXApp.getInstance().exit();
					new Thread() {
						public void run() {
							android.os.Process.killProcess(android.os.Process.myPid());
						}
							}.start();	
		}
		bindXMPPService();
		mHandler = new Handler();

		 // Any non-null "changbasic" extra, even an empty one, starts a fresh basic-info fetch.
		 // Msg.basic = 1 records that a fetch was requested.
		 chang = getIntent().getStringExtra("changbasic");
		 if (chang!=null) {
				new Thread(){
					public void run() {
				XXService.BasicInfo();
				Msg.basic = 1;
					};
				}.start();
			}
		XXApp.getInstance().addActivity(this);
	
		
		new Thread(){
			public void run() {
				// Polls every 80 ms until Utils.users has entries, then hands off to myhandler so
				// initData runs on the main thread. Views can only be touched from there. The loop
				// ends only once the map has entries, because waitingForUsers is cleared only in that
				// branch.
				while(waitingForUsers){
					if (Utils.users.size()==0) {
						try {
							Thread.sleep(80);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}else{
						waitingForUsers = false;
						myhandler.sendEmptyMessage(1);
					}
				}
			};
		}.start();
		 // The loading dialog is shown only when Msg.basic is not yet 1. onServiceConnected (when
		 // already authenticated), the DISCONNECTED and CONNECTED callbacks, and the back key
		 // dismiss it.
		 msearchDialog = DialogUtil.getSearchDialog(this);
		 if (Msg.basic!=1) {
			 if (msearchDialog!=null&&!msearchDialog.isShowing()) {
					msearchDialog.show();
				}
		}
			// Fallback fetch for when the map is still empty as this thread starts. It can run
			// alongside the "changbasic" fetch above.
			new Thread(){
				public void run() {
					if (Utils.users.size()==0) {
							XXService.BasicInfo();
							Msg.basic = 1;
					}
				};
			}.start();
	}
	/**
	 * Binding is asynchronous, so mXxService stays null until onServiceConnected runs.
	 */
	private void bindXMPPService() {
		L.i(SettingsActivity.class, "[SERVICE] Unbind");
		Intent mServiceIntent = new Intent(this, XXService.class);

		bindService(mServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
	}

	/**
	 * unbindService throws IllegalArgumentException when nothing is bound. Catching it lets
	 * onPause, onBackPressed and the left button each call this without tracking whether the
	 * service is still bound.
	 */
	private void unbindXMPPService() {
		try {
			unbindService(mServiceConnection);
			L.i(SettingsActivity.class, "[SERVICE] Unbind");
		} catch (IllegalArgumentException e) {
			L.e(SettingsActivity.class, "Service wasn't bound!");
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
			// The binding and the status callback are dropped on every pause (the callback comes
			// back in onResume). After a pause, mXxService may still hold the last service
			// reference, because onServiceDisconnected is not called on unbind.
			if (mXxService != null)
				mXxService.unRegisterConnectionStatusCallback();
			unbindXMPPService();
	}
	@Override
	public XXService getService() {
		// May return null before the first connection. After an unbind it may return a stale
		// reference.
		return mXxService;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Frees the avatar bitmap last assigned to the field. The isRecycled check covers the case
		// where the camera branch already recycled it.
		if (bitmap!=null&&!bitmap.isRecycled()) {
			bitmap.recycle();
		}
		System.gc();
	}
	
	/** Initialize the UI */
	public void initview() {
		// relatorlayout is filled by ViewUtils.inject, so initview must run after the inject call
		// in onCreate.
		Bitmap image = new BitmapHelp().readBitMap(this, R.drawable.relator);
		relatorlayout.setBackgroundDrawable(ImageTools.bitmapToDrawable(image));
		
		nicklayout = (LinearLayout)findViewById(R.id.usernick_layout);
		nicklayout.setOnClickListener(this);
		morephoto = (ImageView)findViewById(R.id.show_right_fragment_btn);
		returnbtn = (ImageView)findViewById(R.id.show_left_fragment_btn);
		morephoto.setVisibility(View.VISIBLE);
		returnbtn.setVisibility(View.VISIBLE);
		morephoto.setBackgroundResource(R.drawable.more_selection);
		returnbtn.setOnClickListener(this);
		morephoto.setOnClickListener(this);
		userPicture = (ImageView)findViewById(R.id.userpicture);
		usernameTextView = (TextView)findViewById(R.id.user_name);
		nicknameTextView = (TextView)findViewById(R.id.usernick);
		nicknameTextView.setOnClickListener(this);
		userphone = (TextView)findViewById(R.id.userphone);
		useremail = (TextView)findViewById(R.id.useremail);
		userqiantong = (TextView)findViewById(R.id.userqianqunum);
		mTitleNameView = (TextView) findViewById(R.id.ivTitleName);
		mTitleNameView.setText("基本信息");
	}
	/**
	 * 更多选项的弹出框
	 * @param morephoto 弹出框的锚点视图
	 */
	private void showStatusQuickAction(View morephoto) {
		// Each ActionItem id below selects a case in the switch; the list position is not used.
		QuickAction quickAction = new QuickAction(this,
				QuickAction.VERTICAL);
		ActionItem albm = new ActionItem(1, "相册", null);
		ActionItem cmera = new ActionItem(2, "拍照", null);
		ActionItem band = new ActionItem(3, "实名绑定", null);
		ActionItem change = new ActionItem(4, "更改其他信息", null);
		quickAction.addActionItem(albm);
		quickAction.addActionItem(cmera);
		quickAction.addActionItem(band);
		quickAction.addActionItem(change);
		quickAction
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					public void onItemClick(QuickAction source, int pos,
							int actionId) {
						switch (actionId) {
						case 1:
							try{
								// A non-zero uploading means an upload thread has not yet reset
								// the flag. New picks are refused until it finishes or fails.
								if (uploading ==0) {
									Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
									startActivityForResult(photoPickerIntent,REQUEST_CODE_LOCAL);
								}else {
									T.show(userBasicActivity.this, "头像正在上传，请勿频繁操作", 3);
								}
							
							}catch (Exception e) {
								e.printStackTrace();
							}
							break;
						case 2:
							try{
								if (uploading ==0) {
									// uid is read again here because the camera output file is
									// named after it. The camera writes the photo to
									// FILE_ROOT_PATH/uid.png through EXTRA_OUTPUT.
									uid = PreferenceUtils.getPrefString(
											userBasicActivity.this, "account", "");	
									picturePath = ChatActivity.FILE_ROOT_PATH+"/"+uid+".png";
									File pFile = new File(picturePath);
									Uri filename1 = Uri.fromFile(pFile);
									Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
									intent.putExtra(MediaStore.EXTRA_OUTPUT, filename1);
									startActivityForResult(intent, RESULT_LOAD_IMAGE);
								}else {
									T.show(userBasicActivity.this, "头像正在上传，请勿频繁操作", 3);
								}
							
							}catch (Exception e) {
								e.printStackTrace();
							}
							break;
						case 3:
							// Opens the binding screen and closes this one, with no check of the
							// uploading flag.
							Intent band = new Intent(userBasicActivity.this,bandcardActivity.class);
							startActivity(band);
							finish();
							break;
						case 4:
						try{
							if (uploading ==0) {
							// Map lookups for keys that are absent put null extras on the intent.
							name = Utils.users.get("name");
							email = Utils.users.get("email");
							nickname = Utils.users.get("nickname");
							phone = Utils.users.get("phone");
							Intent inten = new Intent(userBasicActivity.this,
									changeBasicinfoActivity.class);
							inten.putExtra("name", name);
							inten.putExtra("phone", phone);
							inten.putExtra("email", email);
							inten.putExtra("nick", nickname);
							startActivity(inten);
							}else {
								T.show(userBasicActivity.this, "头像正在上传，请勿频繁操作", 3);	
							}
						}catch (Exception e) {
							e.printStackTrace();
						}
							break;

						default:
							break;
						}
					}
				});
		quickAction.show(morephoto);
	}
	/** 从相册选择或拍照后更改头像 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Gallery branch: it turns the content Uri into a file path through the MediaStore DATA
		// column of the first cursor row.
		if (requestCode == REQUEST_CODE_LOCAL&&resultCode==RESULT_OK && data!=null) {
			try{
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(selectedImage,filePathColumn, null, null, null);
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				picturePath  = cursor.getString(columnIndex);
				cursor.close();
				outFile = null;
				// The picked file is resized into ICON_ROOT_PATH/uid.png, and that copy is decoded
				// for the preview. outFile still points at the picked original, which is what the
				// worker uploads.
				if (!"".equals(picturePath)) {
					outFile = new File(picturePath);
					String newfileName = ChatActivity.ICON_ROOT_PATH+File.separator+uid+".png";
					Boolean resizeP  = Utils.resizePicture(picturePath,newfileName);
					bitmap = SmackImpl.decodeFile(new File(newfileName), 200);
					// The upload and the preview update both run only when resizePicture reports
					// success.
					if (resizeP) {
						new Thread(){
							public void run() {
								try{
									// The flag is set inside the worker, so there is a short
									// window before the thread runs when uploading is still 0. It
									// is reset on both success and failure, so a failed upload
									// does not lock the screen.
									uploading=1;
									mXxService.changeImage(outFile);
									uploading = 0;
									T.show(userBasicActivity.this, "头像上传完成", 3);
								}catch (Exception e) {
									uploading = 0;
									e.printStackTrace();
								}
							};
						}.start();
					if (bitmap == null) {
						// When decoding fails, the launcher icon is set as the view's background.
						userPicture.setBackgroundResource(R.drawable.ic_launcher);
					}else {
						userPicture.setImageBitmap(bitmap);
						userPicture. refreshDrawableState();
					}
					
				}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}else if (requestCode==RESULT_LOAD_IMAGE){
			try{
			// Camera branch: it decodes the capture, scales it by SCALE, saves it under
			// ICON_ROOT_PATH named by uid, deletes the capture, then uploads the saved file and
			// shows it.
			String iconfoder = ChatActivity.ICON_ROOT_PATH;
			outFile = null;
			if (!"".equals(picturePath)) {
				outFile = new File(picturePath);
				if (outFile.exists()) {
					bitmap = SmackImpl.decodeFile(outFile, 200);
					if (bitmap != null) {
						newBitmap = ImageTools.zoomBitmap(bitmap,
								bitmap.getWidth() / SCALE,
								bitmap.getHeight() / SCALE);
						// The source bitmap is recycled once zoomBitmap has produced newBitmap;
						// the field is reassigned at the decode below.
						bitmap.recycle();
						ImageTools.savePhotoToSDCard(newBitmap,iconfoder + "/", uid);
						// Deletes the capture in FILE_ROOT_PATH. From here on, picturePath and
						// outFile point at ICON_ROOT_PATH/uid.png, the file the worker uploads and
						// the preview decodes.
						outFile.delete();
						picturePath = iconfoder + "/" + uid + ".png";
						outFile = new File(picturePath);
						new Thread(){
							public void run() {
								try{
									uploading = 1;
									mXxService.changeImage(outFile);
									T.show(userBasicActivity.this, "头像上传完成", 3);
									uploading = 0;
								}catch (Exception e) {
									uploading = 0;
									e.printStackTrace();
								}
							};
							}.start();
						bitmap = SmackImpl.decodeFile(outFile, 200);
							userPicture.setImageBitmap(bitmap);
							userPicture. refreshDrawableState();
						
						
					}else {
						userPicture.setBackgroundResource(R.drawable.ic_launcher);
					}
				}
			}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	
	/** Initialize the data */
	public void initData() {
		pass = PreferenceUtils.getPrefString(this, "password", "");
		// The stored account is the uid that names the avatar file and fills the number label.
		uid = PreferenceUtils.getPrefString(this, "account", "");

		picturepath = ChatActivity.ICON_ROOT_PATH+"/"+uid+".png";
		File pFile = new File(picturepath);
		// If the file is missing, bitmap keeps its earlier value, so a resume after an avatar
		// change still shows the last decoded image.
		if (pFile.exists()) {
			bitmap = SmackImpl.decodeFile(pFile, 200);
		}
		if (bitmap == null) {
			userPicture.setBackgroundResource(R.drawable.ic_launcher);
		}else {
			userPicture.setImageBitmap(bitmap);
		}
		// Both branches fill the four fields only when nickname is non-null. When the map is
		// empty, the else branch redraws whatever name, email, nickname and phone an earlier call
		// left in the fields.
		if (Utils.users.size() != 0) {
			name = Utils.users.get("name");
			email = Utils.users.get("email");
			nickname = Utils.users.get("nickname");
			phone = Utils.users.get("phone");
			if (nickname != null) {
				usernameTextView.setText(getString(R.string.xingming)+ name);
				useremail.setText(getString(R.string.youjian) + email);
				nicknameTextView.setText(getString(R.string.nicheng)
						+ nickname);
				userphone.setText(getString(R.string.dianhua) + phone);
			}
		} else {
			if (nickname != null) {
				usernameTextView.setText(getString(R.string.xingming)+ name);
				useremail.setText(getString(R.string.youjian) + email);
				nicknameTextView.setText(getString(R.string.nicheng)
						+ nickname);
				userphone.setText(getString(R.string.dianhua) + phone);
			}
		}
		// Set on every call. An empty stored account leaves only the label text.
		userqiantong.setText(getString(R.string.qiantonghao) + uid);
	}
	/**
	 * 获取数据
	 */
	public void getInfo(){
		// Same lookups as the map branch of initData, without the avatar or uid. The CONNECTED
		// status callback uses it. A missing "nickname" key leaves all four text views unchanged.
		name = Utils.users.get("name");
		email = Utils.users.get("email");
		nickname = Utils.users.get("nickname");
		phone = Utils.users.get("phone");
		if (nickname != null) {
			usernameTextView.setText(getString(R.string.xingming)+ name);
			useremail.setText(getString(R.string.youjian) + email);
			nicknameTextView.setText(getString(R.string.nicheng)
					+ nickname);
			userphone.setText(getString(R.string.dianhua) + phone);
		}
	}
	@Override
	public void onBackPressed() {
		if (msearchDialog!=null&&msearchDialog.isShowing()) {
			msearchDialog.dismiss();
		}
		// Leaving the screen during an upload is blocked so the upload thread can reset uploading
		// first. Unlike the left button, this path returns to the splash screen without logging
		// out.
		if (uploading ==0) {
			getService();
			unbindXMPPService();
			// Both branches post gotosplanAct. The CONNECTED branch unbinds a second time, which
			// unbindXMPPService absorbs.
			if (connectedStatesa!=XXService.CONNECTED) {
				mHandler.post(gotosplanAct);
			
			}else {
				unbindXMPPService();
				mHandler.post(gotosplanAct);
			}
		}else {
			T.show(userBasicActivity.this, "头像正在上传，请勿退出", 3);
		}
		
	}
	/**
	 * Cleared only by the polling thread started in onCreate, which stops once this is false.
	 */
	Boolean waitingForUsers = true;
	@SuppressLint("HandlerLeak")
	Handler myhandler = new Handler(){
		public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			initData();
			break;
		default:
			break;
		}
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.usernick_layout:{
			// Nickname edit dialog. Unlike the menu items, it has no uploading check.
			AddItemDialog changenick = new AddItemDialog(this);
			changenick.show();
		}
			break;
		case R.id.show_left_fragment_btn:
			if (uploading ==0) {
				// The service reference is taken before unbinding so logout and stopSelf can still
				// reach it. A null reference skips both, and the screen still returns to the
				// splash screen.
				XXService service= getService();
				unbindXMPPService();
				if (connectedStatesa!=XXService.CONNECTED) {
					if (service != null) {
						service.logout();
						service.stopSelf();
					}
					mHandler.post(gotosplanAct);
				}else {
					unbindXMPPService();
					if (service != null) {
						service.logout();
						service.stopSelf();
					}
					mHandler.post(gotosplanAct);
				}
			}else {
				T.show(userBasicActivity.this, "头像正在上传，请勿退出", 3);
			}
			
			break;
		case R.id.show_right_fragment_btn:
			showStatusQuickAction(v);
			break;

		default:
			break;
		}
	}
	/**
	 * Posted to mHandler, so it runs after the current click or key handling returns. finish
	 * closes this screen behind the splash screen.
	 */
	Runnable gotosplanAct = new Runnable() {
		public void run() {
			Intent in = new Intent(userBasicActivity.this,SplashActivity.class);
			in.putExtra("Psetting", "Psetting");
			startActivity(in);
			finish();
		}
	};
	ServiceConnection mServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {

			// The cast only works for the binder returned by XXService, its XXBinder.
			mXxService =  ((XXService.XXBinder) service).getService();
			// Register connection status callback
			mXxService.registerConnectionStatusCallback(userBasicActivity.this);
			// When the service is not authenticated, it logs in with the stored credentials. The
			// fields are then filled by the polling thread or a later CONNECTED status.
			if (!mXxService.isAuthenticated()) {
				String usr = PreferenceUtils
						.getPrefString(userBasicActivity.this,
								"account", "");
				String password = PreferenceUtils.getPrefString(userBasicActivity.this,
						"password", "");
				mXxService.Login(usr,password);
			} else {
				// Already authenticated: the fields are filled now and the loading dialog is
				// closed.
				mTitleNameView.setText("基本信息");
				initData();
				if (msearchDialog!=null&&msearchDialog.isShowing()) {
					msearchDialog.dismiss();
				}
			}
		}
		// Android calls this only when the service process dies or crashes, not on unbind.
		public void onServiceDisconnected(ComponentName name) {
			mXxService.unRegisterConnectionStatusCallback();
			mXxService = null;
		}

	};	
	@Override
	public void onResume() {
		super.onResume();
		// initData also runs on the first resume, before binding completes or the map may be
		// filled. The polling thread refills the fields later. Re-registering restores the
		// callback dropped in onPause; on the first resume mXxService is null, so
		// onServiceConnected does the registering.
		initData();
		if (mXxService != null)
			mXxService.registerConnectionStatusCallback(this);
	}

	@Override
	public void onNetChange() {

	}
	/** Called when connection state changed. */
	@Override
	public void connectionStatusChanged(int connectedState, String reason) {
		// The states are -1 for disconnected, 1 for connecting and 0 for connected. Only states -1
		// and 0 close the dialog and ask for basic info when the map is empty. A value outside the
		// three leaves connectedStatesa unchanged.
		switch (connectedState) {
			// disconnected
			case XXService.DISCONNECTED:
				mTitleNameView.setText(R.string.login_prompt_no);
				connectedStatesa = connectedState;
				if (msearchDialog!=null&&msearchDialog.isShowing()) {
					msearchDialog.dismiss();
				}
				if (Utils.users.isEmpty()) {
					XXService.BasicInfo();
				}
				break;
			// connecting
			case XXService.CONNECTING:
				mTitleNameView.setText("正在连接");
				connectedStatesa = connectedState;
				break;
			// connected
			case XXService.CONNECTED:
				mTitleNameView.setText("基本信息");
				if (msearchDialog!=null&&msearchDialog.isShowing()) {
					msearchDialog.dismiss();
				}
				// The fields are refilled from the map before the state is stored, and a fetch is
				// requested if the map is still empty.
				getInfo();
				connectedStatesa = connectedState;
				if (Utils.users.isEmpty()) {
					XXService.BasicInfo();
				}
				break;
		}
	}
	@Override
	public MainActivity getMainActivity() {
		// This activity supplies no MainActivity to FragmentCallBack callers.
		return null;
	}
}
