/*
 * A settings screen for an XMPP chat client. It binds to XXService while visible, tracks the
 * connection state and logs back in with the stored account when needed. It loads a set of boolean
 * preferences into switches and writes each toggle back, and it offers theme changes, account
 * switching, password change and exit. onCreate starts the service and registers a local receiver
 * for friend requests; onResume binds the service, reloads the views and joins
 * XXBroadcastReceiver's listeners; onPause undoes the binding and the listener entry. Leaving the
 * screen runs Runnables posted to mHandler, which open SplashActivity with different extras and
 * finish this activity.
 */
package com.ixrilor.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrilor.R;
import com.ixrilor.activity.ChangePasswordActivity;
import com.ixrilor.activity.ChatActivity;
import com.ixrilor.activity.FragmentCallBack;
import com.ixrilor.activity.MainActivity;
import com.ixrilor.activity.SplashActivity;
import com.ixrilor.app.XXApp;
import com.ixrilor.app.XXBroadcastReceiver;
import com.ixrilor.entity.Notice;
import com.ixrilor.entity.StringUtil;
import com.ixrilor.group.MUCInfo;
import com.ixrilor.manager.NoticeManager;
import com.ixrilor.manager.PreferenceHelper;
import com.ixrilor.service.IConnectionStatusCallback;
import com.ixrilor.service.XXService;
import com.ixrilor.smack.SmackImpl;
import com.ixrilor.smack.XmppConnection;
import com.ixrilor.switcher.Switch;
import com.ixrilor.util.DialogUtil;
import com.ixrilor.util.L;
import com.ixrilor.util.NetUtil;
import com.ixrilor.util.PreferenceUtils;
import com.ixrilor.util.T;
import com.ixrilor.util.Utils;
import com.ixrilor.view.CustomDialog;

import java.io.File;

import org.jivesoftware.smack.packet.Presence;

/**
 * 设置界面
 *
 */
public class SettingsActivity extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, IConnectionStatusCallback,
		XXBroadcastReceiver.EventHandler, FragmentCallBack {
	public final static String SYSTEM_EXIT = "system_exit";
	/**
	 * Static, so every instance shares it. readData fills it from the saved "account" preference,
	 * and onServiceConnected shows it when Utils.users has no "nickname" entry.
	 */
	public static String uid;

	ImageView returnbtn;

	Intent intent;

	private XXService mXxService;
	private TextView mTitleNameView;
	private TextView mNickView;
	private ImageView mStatusIcon, mHeadIcon;
	private View mAccountSettingView;
	private Switch mShowOfflineRosterSwitch, mNotifyRunBackgroundSwitch,
			mNewMsgSoundSwitch, mNewMsgVibratorSwitch, mNewMsgLedSwitch,
			mVisiableNewMsgSwitch, mShowHeadSwitch, mConnectionAutoSwitch,
			mPoweronReceiverMsgSwitch, mSendCrashSwitch;

	private View mChangePassword, changeskin, changeskin1, blackSkin,
			blueSkin, yellowSkin, greenSkin, defaltSkin;

	private View mExitMenuView;
	private Button mExitBtn;
	private Dialog mExitDialog;
	private Button mExitCancleBtn;
	private Button mExitConfimBtn;
	private Handler mHandler;
	ContacterReceiver receiver = new ContacterReceiver();

	private int mTheme;

	/**
	 * Last state passed to connectionStatusChanged. It stays at the int default of 0 until the
	 * service reports a state.
	 */
	int connectedStatesa;

	/**
	 * Binding is asynchronous, so these callbacks run after onResume has returned. Code that reads
	 * mXxService must therefore allow for null.
	 */
	ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mXxService = ((XXService.XXBinder) service).getService();
			mXxService.registerConnectionStatusCallback(SettingsActivity.this);
			// 未登录时使用保存的账号重新登录
			if (!mXxService.isAuthenticated()) {
				String usr = PreferenceUtils.getPrefString(SettingsActivity.this,
						"account", "");
				String password = PreferenceUtils.getPrefString(
						SettingsActivity.this, "password", "");
				XXApp.getInstance().addActivity(SettingsActivity.this);
				mXxService.Login(usr, password);
			} else {
				mTitleNameView.setText(R.string.settings_fragment_title);
			}
			// Runs after readData has set the nick to uid, so a known nickname replaces it. When
			// the map is empty, the text readData set is kept.
			if (Utils.users.size() != 0) {
				String nickname = Utils.users.get("nickname");
				if (nickname != null) {
					mNickView.setText(nickname);
				} else {
					mNickView.setText(uid);
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Stops status callbacks before the reference is dropped, so nothing reports to this
			// activity through a dead service.
			mXxService.unRegisterConnectionStatusCallback();
			mXxService = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 先判断XMPP连接服务是否已经启动，如果没有启动，则启动
		startService(new Intent(this, XXService.class));
		// The theme has to be applied before super.onCreate and setContentView, or the views
		// inflate with the previous style. The skin buttons depend on this by restarting through
		// SplashActivity.
		mTheme = PreferenceHelper.getTheme(this);
		setTheme(mTheme);
		super.onCreate(savedInstanceState);
		// If inflation or view lookup fails, every tracked activity is closed and the process is
		// killed from a separate thread rather than showing a half-built screen.
		try {
			setContentView(R.layout.main_settings_fragment);
			// 存储ACTIVITY
			XXApp.getInstance().addActivity(this);
			initview();
		} catch (Exception e) {
			XXApp.getInstance().exit();
			new Thread() {
				@Override
				public void run() {
					android.os.Process.killProcess(android.os.Process.myPid());

				}
			}.start();
		}
		// Created after the try block; every navigation Runnable is posted through it.
		mHandler = new Handler();

		// A local registration that is only undone in onDestroy, so requests are still received
		// while the activity is paused, unlike the service binding.
		IntentFilter contacterFilter = new IntentFilter();
		contacterFilter.addAction("roster.subscribe");
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, contacterFilter);
	}

	@Override
	public XXService getService() {
		return mXxService;
	}

	/**
	 * Expects a Serializable "notice" extra. Only a notice with type 1 and status 1 opens a
	 * dialog, and back cannot dismiss that dialog, so the user must accept or reject.
	 */
	private class ContacterReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
            Bundle recBundle = intent.getExtras();
            notice = (Notice)recBundle.getSerializable("notice");
            String from = notice.getFrom();
            if(1==notice.getNoticeType()&& 1 == notice.getStatus()){
            	new AlertDialog.Builder(SettingsActivity.this).setMessage(from+"请求添加您为好友").setTitle("提示").setCancelable(false).setPositiveButton("添加", new AlertDialog.OnClickListener(){

    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					// Accepting grants the sender's subscription and then asks for one in
    					// return, making it mutual.
    					sendSubscribe(Presence.Type.subscribed, from);
    					sendSubscribe(Presence.Type.subscribe, from);
    				}}).setNegativeButton("拒绝", new AlertDialog.OnClickListener(){
    					@Override
    					public void onClick(DialogInterface dialog, int which) {
    						sendSubscribe(Presence.Type.unsubscribe, from);
    					}}).show();
            }
		}	
	}
	/**
	 * Builds a presence packet of the given type addressed to the sender and sends it on the
	 * shared connection from XmppConnection.
	 */
	protected void sendSubscribe(Presence.Type type, String from) {
		Presence subscription = new Presence(type);
		subscription.setTo(from);
		XmppConnection.getConnection().sendPacket(subscription);
	}
	
	Notice notice;
	NoticeManager noticeManager;

	/**
	 * Mirrors onResume: the binding and the broadcast listener exist only while the activity is in
	 * the foreground.
	 */
	protected void onPause() {
		super.onPause();
		unbindXMPPService();
		// 注销广播监听
		XXBroadcastReceiver.mListeners.remove(this);
	};

	private void bindXMPPService() {
		L.i(SettingsActivity.class, "[SERVICE] Unbind");
		// BIND_AUTO_CREATE creates the service if it is not running. BIND_DEBUG_UNBIND keeps debug
		// information for unbind calls that do not match a bind.
		bindService(new Intent(SettingsActivity.this, XXService.class),
				mServiceConnection, Context.BIND_AUTO_CREATE
						| Context.BIND_DEBUG_UNBIND);
	}

	private void unbindXMPPService() {
		// The callback is removed first so the service stops calling into this activity.
		// unbindService throws IllegalArgumentException when the connection is not bound, and the
		// catch makes repeated calls harmless.
		try {
			if (mXxService != null)
				mXxService.unRegisterConnectionStatusCallback();
			unbindService(mServiceConnection);
			L.i(SettingsActivity.class, "[SERVICE] Unbind");
		} catch (IllegalArgumentException e) {
			L.e(SettingsActivity.class,
					"Service wasn't bound!");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);

		System.gc();
	}

	@Override
	public void onBackPressed() {
		getService();
		unbindXMPPService();
		// Both branches end by posting gotoSplanAct, so where the user lands does not depend on
		// connectedStatesa. The extra unbind is absorbed by the catch in unbindXMPPService.
		if (connectedStatesa != XXService.CONNECTED) {
			unbindXMPPService();
			this.mHandler.post(gotoSplanAct);
		} else {
			this.mHandler.post(gotoSplanAct);
		}

	}

	/**
	 * The "Psetting" extra tells SplashActivity that it was reached from settings.
	 */
	Runnable gotoSplanAct = new Runnable() {
		@Override
		public void run() {
			intent = new Intent(SettingsActivity.this,
					SplashActivity.class);
			// 设置后退
			intent.putExtra("Psetting", "Psetting");
			startActivity(intent);
			SettingsActivity.this.finish();
		}
	};
	/**
	 * Restarts without extras so onCreate, going through SplashActivity, reads the newly saved
	 * theme.
	 */
	Runnable gotoSplanskinAct = new Runnable() {
		@Override
		public void run() {
			intent = new Intent(SettingsActivity.this,
					SplashActivity.class);
			startActivity(intent);
			SettingsActivity.this.finish();
		}
	};
	/**
	 * Clears static session strings, the room list and the saved password before opening
	 * SplashActivity with "change". An empty password stops onServiceConnected from silently
	 * logging in again as the old user.
	 */
	Runnable gotoChangeuserAct = new Runnable() {
		@Override
		public void run() {
			Intent intent = new Intent(SettingsActivity.this,
					SplashActivity.class);
			// 设置切换用户
			intent.putExtra("change", "change");
			StringUtil.kaming = "";
			StringUtil.kadate = "";
			StringUtil.idcard = "";
			StringUtil.idname = "";
			 if(!MUCInfo.roomlist.isEmpty()){
					MUCInfo.roomlist.clear();
				}
				PreferenceUtils.setPrefString(SettingsActivity.this,
						"password", "");

			startActivity(intent);
			SettingsActivity.this.finish();
		}
	};

	/**
	 * Must run after setContentView. The exit menu view is inflated here, but its dialog is only
	 * built on the first exit_app click. Clickable views go to onClick and switches to
	 * onCheckedChanged.
	 */
	public void initview() {
		returnbtn = (ImageView) SettingsActivity.this
				.findViewById(R.id.show_left_fragment_btn);
		returnbtn.setVisibility(View.VISIBLE);
		returnbtn.setOnClickListener(SettingsActivity.this);
		mExitMenuView = LayoutInflater.from(this).inflate(
				R.layout.common_menu_dialog_2btn_layout, null);
		mExitCancleBtn = (Button) mExitMenuView.findViewById(R.id.btnCancel);
		mExitConfimBtn = (Button) mExitMenuView
				.findViewById(R.id.btn_exit_comfirm);
		mExitConfimBtn.setText(R.string.exit);

		mExitCancleBtn.setOnClickListener(this);
		mExitConfimBtn.setOnClickListener(this);
		mTitleNameView = (TextView) findViewById(R.id.ivTitleName);

		mTitleNameView.setText(R.string.settings_fragment_title);

		mAccountSettingView = findViewById(R.id.accountSetting);
		mAccountSettingView.setOnClickListener(this);

		mHeadIcon = (ImageView) findViewById(R.id.face);
		mStatusIcon = (ImageView) findViewById(R.id.statusIcon);

		mNickView = (TextView) findViewById(R.id.nick);

		mShowOfflineRosterSwitch = (Switch) findViewById(R.id.show_offline_roster_switch);
		mShowOfflineRosterSwitch.setOnCheckedChangeListener(this);

		mNotifyRunBackgroundSwitch = (Switch) findViewById(R.id.notify_run_background_switch);
		mNotifyRunBackgroundSwitch.setOnCheckedChangeListener(this);

		mNewMsgSoundSwitch = (Switch) findViewById(R.id.new_msg_sound_switch);
		mNewMsgSoundSwitch.setOnCheckedChangeListener(this);

		mNewMsgVibratorSwitch = (Switch) findViewById(R.id.new_msg_vibrator_switch);
		mNewMsgVibratorSwitch.setOnCheckedChangeListener(this);

		mNewMsgLedSwitch = (Switch) findViewById(R.id.new_msg_led_switch);
		mNewMsgLedSwitch.setOnCheckedChangeListener(this);

		mVisiableNewMsgSwitch = (Switch) findViewById(R.id.visiable_new_msg_switch);
		mVisiableNewMsgSwitch.setOnCheckedChangeListener(this);

		mShowHeadSwitch = (Switch) findViewById(R.id.show_head_switch);
		mShowHeadSwitch.setOnCheckedChangeListener(this);

		mConnectionAutoSwitch = (Switch) findViewById(R.id.connection_auto_switch);
		mConnectionAutoSwitch.setOnCheckedChangeListener(this);

		mPoweronReceiverMsgSwitch = (Switch) findViewById(R.id.poweron_receiver_msg_switch);
		mPoweronReceiverMsgSwitch.setOnCheckedChangeListener(this);

		mSendCrashSwitch = (Switch) findViewById(R.id.send_crash_switch);
		mSendCrashSwitch.setOnCheckedChangeListener(this);

		mChangePassword = findViewById(R.id.set_changepassword);
		changeskin = findViewById(R.id.change_skin);
		changeskin1 = findViewById(R.id.change_skin1);
		blackSkin = findViewById(R.id.black_skin);
		yellowSkin = findViewById(R.id.yellow_skin);
		blueSkin = findViewById(R.id.blue_skin);
		greenSkin = findViewById(R.id.green_skin);
		defaltSkin = findViewById(R.id.defalut_skin);
		mChangePassword.setOnClickListener(this);
		changeskin.setOnClickListener(this);
		changeskin1.setOnClickListener(this);
		defaltSkin.setOnClickListener(this);
		blackSkin.setOnClickListener(this);
		blueSkin.setOnClickListener(this);
		yellowSkin.setOnClickListener(this);
		greenSkin.setOnClickListener(this);
		mExitBtn = (Button) findViewById(R.id.exit_app);
		mExitBtn.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		bindXMPPService();
		try {
			readData();
		} catch (Exception e) {
			e.printStackTrace();
		}

		XXBroadcastReceiver.mListeners.add(this);

	};

	Bitmap bitmap = null;

	/**
	 * Example: account "alice" gives path ICON_ROOT_PATH/alice.png. newfileName is built from the
	 * same directory and file name, so resizePicture gets the same location as source and target.
	 */
	public void readData() {
		uid = PreferenceUtils.getPrefString(this, "account",
				"");
		String path = ChatActivity.ICON_ROOT_PATH + "/" + uid + ".png";
		File forg = new File(path);
		if (forg.exists()) {

			String newfileName = ChatActivity.ICON_ROOT_PATH + File.separator
					+ forg.getName();
			Boolean resizeP = Utils.resizePicture(path, newfileName);
			if (resizeP) {
				// bitmap is a field and is not reset here. If a later resize fails, the bitmap
				// decoded on an earlier resume is still shown.
				bitmap = SmackImpl.decodeFile(forg, 200);
			}
			if (bitmap == null) {
				mHeadIcon.setBackgroundResource(R.drawable.login_default_avatar);
			} else {
				mHeadIcon.setImageBitmap(bitmap);
			}
		} else
			mHeadIcon.setBackgroundResource(R.drawable.login_default_avatar);

		// 显示本人状态
		mStatusIcon.setImageResource(MainActivity.mStatusMap.get(PreferenceUtils
				.getPrefString(this, "status_mode",
						"available")));

		// 显示本人昵称
		mNickView.setText(uid);
		// 是否隐藏离现好友
		mShowOfflineRosterSwitch.setChecked(PreferenceUtils.getPrefBoolean(
				this, "showOffline", true));

		// The keys and defaults here have to match onCheckedChanged. Sound ("ringtone") defaults
		// to off and every other switch defaults to on.
		mNotifyRunBackgroundSwitch.setChecked(PreferenceUtils.getPrefBoolean(
				this, "foregroundService", true));
		mNewMsgSoundSwitch.setChecked(PreferenceUtils.getPrefBoolean(this,
				"ringtone", false));
		mNewMsgVibratorSwitch.setChecked(PreferenceUtils.getPrefBoolean(this,
				"vibration_list", true));
		mNewMsgLedSwitch.setChecked(PreferenceUtils.getPrefBoolean(this,
				"led", true));
		mVisiableNewMsgSwitch.setChecked(PreferenceUtils.getPrefBoolean(this,
				"ticker", true));
		mShowHeadSwitch.setChecked(PreferenceUtils.getPrefBoolean(this,
				"show_my_head", true));
		mConnectionAutoSwitch.setChecked(PreferenceUtils.getPrefBoolean(this,
				"reconnect", true));
		mPoweronReceiverMsgSwitch.setChecked(PreferenceUtils.getPrefBoolean(
				this, "auto_start", true));
		mSendCrashSwitch.setChecked(PreferenceUtils.getPrefBoolean(this,
				"reportcrash", true));

	}

	/***
	 * 切换用户
	 */
	public void logoutDialog() {
		// Yes leads the same way in both branches: all activities are closed, the service is
		// logged out and stopped if it is bound, and gotoChangeuserAct is posted. mXxService can
		// be null when the binding has not completed.
		new CustomDialog.Builder(this)
				.setTitle(getString(R.string.open_switch_account))
				.setMessage(getString(R.string.open_switch_account_msg))
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									int which) {
								// 停止服务

								XXService mXxService = getService();
								dialog.dismiss();
								if (connectedStatesa != XXService.CONNECTED) {
									XXApp.getInstance().exit();
									if (mXxService != null) {
										mXxService.logout();
										mXxService.stopSelf();
									}
									SettingsActivity.this.mHandler
											.post(gotoChangeuserAct);
								} else {
									XXApp.getInstance().exit();
									if (mXxService != null) {
										mXxService.logout();
										mXxService.stopSelf();
									}
									SettingsActivity.this.mHandler
											.post(gotoChangeuserAct);
								}

							}
						})
				.setNegativeButton(android.R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})

				.create().show();

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		// Each switch id writes under the same preference key that readData reads for it, so a key
		// must be renamed in both places together.
		switch (buttonView.getId()) {
		case R.id.show_offline_roster_switch:

			PreferenceUtils.setPrefBoolean(this,
					"showOffline", isChecked);

			break;
		case R.id.notify_run_background_switch:

			PreferenceUtils.setPrefBoolean(this,
					"foregroundService", isChecked);

			break;
		case R.id.new_msg_sound_switch:

			PreferenceUtils.setPrefBoolean(this,
					"ringtone", isChecked);

			break;
		case R.id.new_msg_vibrator_switch:

			PreferenceUtils.setPrefBoolean(this,
					"vibration_list", isChecked);

			break;
		case R.id.new_msg_led_switch:

			PreferenceUtils.setPrefBoolean(this,
					"led", isChecked);

			break;
		case R.id.visiable_new_msg_switch:

			PreferenceUtils.setPrefBoolean(this,
					"ticker", isChecked);

			break;
		case R.id.show_head_switch:

			PreferenceUtils.setPrefBoolean(this,
					"show_my_head", isChecked);

			break;
		case R.id.connection_auto_switch:

			PreferenceUtils.setPrefBoolean(this,
					"reconnect", isChecked);

			break;
		case R.id.poweron_receiver_msg_switch:

			PreferenceUtils.setPrefBoolean(this,
					"auto_start", isChecked);

			break;
		case R.id.send_crash_switch:

			PreferenceUtils.setPrefBoolean(this,
					"reportcrash", isChecked);

			break;

		default:

			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_left_fragment_btn:
			// Back on the title bar logs out and stops the service before going to the splash
			// screen, unlike onBackPressed, which only unbinds.
			XXService mXxService = getService();
			if (null != mXxService) {
				mXxService.logout();
				mXxService.stopSelf();

			}
			this.mHandler.post(gotoSplanAct);
			break;
		// This button lives in mExitMenuView, which is only visible inside mExitDialog, so the
		// dialog exists when this runs. System.exit ends the process after XXApp closes its
		// activities.
		case R.id.btn_exit_comfirm:
			getService();
			unbindXMPPService();
			if (mExitDialog.isShowing()) {
				mExitDialog.cancel();
			}
			XXApp.getInstance().exit();
			System.exit(0);
			break;
		// Checked for null because Cancel has a listener from initview even before the dialog
		// exists.
		case R.id.btnCancel:
			if (mExitDialog != null && mExitDialog.isShowing()) {
				mExitDialog.dismiss();
			}
			break;
		case R.id.accountSetting:
			logoutDialog();
			break;
		case R.id.set_changepassword:
			startActivity(new Intent(this, ChangePasswordActivity.class));
			// Finishing here means leaving the password screen does not return to this one.
			this.finish();
			break;

		// change_skin and change_skin1 swap places to open and close the panel of skin choices.
		case R.id.change_skin:
			changeskin1.setVisibility(View.VISIBLE);
			changeskin.setVisibility(View.GONE);
			blueSkin.setVisibility(View.VISIBLE);
			yellowSkin.setVisibility(View.VISIBLE);
			blackSkin.setVisibility(View.VISIBLE);
			greenSkin.setVisibility(View.VISIBLE);
			defaltSkin.setVisibility(View.VISIBLE);
			break;
		case R.id.change_skin1:
			changeskin.setVisibility(View.VISIBLE);
			changeskin1.setVisibility(View.GONE);
			blueSkin.setVisibility(View.GONE);
			yellowSkin.setVisibility(View.GONE);
			blackSkin.setVisibility(View.GONE);
			greenSkin.setVisibility(View.GONE);
			defaltSkin.setVisibility(View.GONE);
			break;
		case R.id.black_skin:
			// Saving the theme through PreferenceHelper is what matters. mTheme only takes effect
			// after the restart posted next, when onCreate reads the theme again.
			mTheme = R.style.black;
			// 设置样式
			PreferenceHelper.setTheme(this, R.style.black);
			this.mHandler.post(gotoSplanskinAct);
			break;
		case R.id.blue_skin:

			mTheme = R.style.blue;
			// 设置样式
			PreferenceHelper.setTheme(this, R.style.blue);
			this.mHandler.post(gotoSplanskinAct);

			break;
		case R.id.yellow_skin:

			mTheme = R.style.yellow;
			// 设置样式
			PreferenceHelper.setTheme(this, R.style.yellow);
			this.mHandler.post(gotoSplanskinAct);

			break;
		case R.id.green_skin:

			mTheme = R.style.green;
			// 设置样式
			PreferenceHelper.setTheme(this, R.style.green);
			this.mHandler.post(gotoSplanskinAct);

			break;
		case R.id.defalut_skin:

			mTheme = R.style.Default;
			// 设置样式
			PreferenceHelper.setTheme(this, R.style.Default);
			this.mHandler.post(gotoSplanskinAct);

			break;
		case R.id.exit_app:
			// Built once and then reused for later exit clicks.
			if (mExitDialog == null) {
				mExitDialog = DialogUtil
						.getMenuDialog(this, mExitMenuView);
			}
			mExitDialog.show();
			break;
		default:
			break;
		}
	}

	@Override
	public MainActivity getMainActivity() {
		return null;
	}

	@Override
	public void connectionStatusChanged(int connectedState, String reason) {

		// Only the three known states update the title and connectedStatesa; any other value
		// leaves both unchanged.
		switch (connectedState) {
		case XXService.DISCONNECTED:

			mTitleNameView.setText(R.string.login_prompt_no);
			connectedStatesa = connectedState;
			break;
		case XXService.CONNECTED:

			mTitleNameView.setText(R.string.settings_fragment_title);
			connectedStatesa = connectedState;
			break;
		case XXService.CONNECTING:

			mTitleNameView.setText(R.string.login_prompt_msg);
			connectedStatesa = connectedState;

			break;

		default:
			break;
		}
	}

	@Override
	public void onNetChange() {
		// Only the loss of network is reported, as a toast. Other network changes do nothing.
		if (NetUtil.getNetworkState(this) == NetUtil.NETWORN_NONE) {
			T.showShort(this, R.string.net_error_tip);
			return;
		}
	}

}
