/*
 * An Android service that owns the chat connection: SmackImpl does the XMPP work, while the
 * service runs logins and roster changes on worker threads and posts results to one registered
 * IConnectionStatusCallback through a main-looper handler. Screens reach it through XXBinder; each
 * start can put it in the foreground and, with ACTION_AUTO_LOGIN, log in with the saved account,
 * which BootReceiver uses after boot. Static helpers copy vCard fields into Utils.users and member
 * card data into StringUtil, and newMessage posts chat notifications.
 */
package com.ixrilor.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.ixrilor.R;
import com.ixrilor.entity.Msg;
import com.ixrilor.entity.StringUtil;
import com.ixrilor.smack.SmackImpl;
import com.ixrilor.smack.XmppConnection;
import com.ixrilor.util.EncryptionHttp;
import com.ixrilor.util.L;
import com.ixrilor.util.PreferenceUtils;
import com.ixrilor.util.Utils;
import com.ixrilor.util.XMPPHelper;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.packet.VCard;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 聊天服务: keeps the XMPP connection (SmackImpl) of the logged-in account, started and bound by
 * the screens. Connection states go to the registered callback on the main thread.
 */
public class XXService extends Service {
	/**
	 * These codes are the connectedState values IConnectionStatusCallback describes.
	 */
	public static final int CONNECTED = 0;
	public static final int CONNECTING = 1;
	public static final int DISCONNECTED = -1;
	/** startService with this action logs in with the saved account (after boot). */
	public static final String ACTION_AUTO_LOGIN = "com.ixrilor.action.AUTO_LOGIN";
	/**
	 * The service's own notification and the message notification use separate ids, so a new
	 * message never replaces the running notice.
	 */
	private static final int NOTIFY_SERVICE = 1;
	private static final int NOTIFY_MESSAGE = 2;

	private IBinder mBinder = new XXBinder();
	private IConnectionStatusCallback mConnectionStatusCallback;
	private SmackImpl mSmackable;
	private Handler mMainHandler;

	public class XXBinder extends Binder {
		public XXService getService() {
			return XXService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		XmppConnection.init(this);
		mMainHandler = new Handler(Looper.getMainLooper());
		mSmackable = new SmackImpl(this);
		// SharedPreferences holds change listeners only weakly, so the listener is kept in a field
		// to stay registered.
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(
				mStatusListener);
	}

	/** The login screen stores status_mode ("xa": hidden login) once logged in: send it then. */
	private SharedPreferences.OnSharedPreferenceChangeListener mStatusListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			// A change made before login is ignored here.
			if ("status_mode".equals(key) && isAuthenticated())
				mSmackable.setStatusFromConfig();
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// On by default; every start applies the current setting again.
		if (PreferenceUtils.getPrefBoolean(this, "foregroundService", true))
			startForeground(NOTIFY_SERVICE, builder().setContentTitle(getString(R.string.app_name))
					.setContentText("正在运行").build());
		else
			stopForeground(true);
		// The intent is null when the system restarts the sticky service; a missing account or
		// password is passed as "".
		if (intent != null && ACTION_AUTO_LOGIN.equals(intent.getAction()) && !isAuthenticated())
			Login(PreferenceUtils.getPrefString(this, "account", ""),
					PreferenceUtils.getPrefString(this, "password", ""));
		// STICKY makes the system recreate the service after it is killed, delivering a null
		// intent.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the XMPP session whenever the service is destroyed.
		logout();
		stopForeground(true);
	}

	public void registerConnectionStatusCallback(IConnectionStatusCallback cb) {
		mConnectionStatusCallback = cb;
	}

	public void unRegisterConnectionStatusCallback() {
		mConnectionStatusCallback = null;
	}

	/**
	 * The callback is read when the runnable runs, so one unregistered before then gets nothing.
	 */
	public void postConnectionState(final int state, final String reason) {
		mMainHandler.post(new Runnable() {
			public void run() {
				if (mConnectionStatusCallback != null)
					mConnectionStatusCallback.connectionStatusChanged(state, reason);
			}
		});
	}

	public static String reason(Exception e) {
		// Falls back to toString when the exception has no message, so the reason is never null.
		return e.getMessage() != null ? e.getMessage() : e.toString();
	}

	/**
	 * Logs in off the main thread; reports 0 or -1 with the reason (1 only while reconnecting: the
	 * login screen's time-out stops at the first report).
	 */
	public void Login(final String account, final String password) {
		new Thread() {
			public void run() {
				try {
					mSmackable.login(account, password);
					// The vCard fields are stored before CONNECTED is reported, so the screen that
					// reacts finds Utils.users filled; an exception from here also reports
					// DISCONNECTED.
					BasicInfo();
					postConnectionState(CONNECTED, "");
				} catch (Exception e) {
					L.e(XXService.class, "login failed: " + e);
					postConnectionState(DISCONNECTED, reason(e));
				}
			}
		}.start();
	}

	public void logout() {
		mSmackable.logout();
	}

	public boolean isAuthenticated() {
		return mSmackable.isAuthenticated();
	}

	public void sendMessage(String jid, String body) {
		mSmackable.sendMessage(jid, body);
	}

	/** Adds user (account or JID) to the roster under alias and group, and asks for subscription. */
	public void addRosterItem(final String user, final String alias, final String group) {
		// Failures are only logged; no state is reported for roster changes.
		new Thread() {
			public void run() {
				try {
					mSmackable.addRosterItem(user, alias, group);
				} catch (Exception e) {
					L.e(XXService.class, "addRosterItem: " + e);
				}
			}
		}.start();
	}

	/** Sets the picture as the avatar of the account's vCard. */
	public void changeImage(File file) throws XMPPException, IOException {
		XMPPConnection connection = XmppConnection.getConnection();
		VCard card = new VCard();
		try {
			// If loading fails a fresh card is used, so a partly filled one is never saved.
			card.load(connection);
		} catch (XMPPException e) {
			card = new VCard(); // none yet
		}
		// One read may return fewer bytes than asked, so it loops until the array, sized to
		// file.length(), is full.
		byte[] bytes = new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		try {
			for (int n = 0; n < bytes.length;)
				n += Math.max(0, in.read(bytes, n, bytes.length - n));
		} finally {
			in.close();
		}
		card.setAvatar(bytes);
		card.save(connection);
	}

	/** Fills Utils.users (name, email, phone, nickname) from the logged-in account's vCard. */
	public static void BasicInfo() {
		XMPPConnection connection = XmppConnection.getConnection();
		// Without an authenticated connection Utils.users keeps its old values.
		if (!connection.isAuthenticated())
			return;
		VCard card = new VCard();
		try {
			card.load(connection);
		} catch (XMPPException e) {
			L.e(XXService.class, "vCard: " + e); // none yet: empty fields
		}
		// Missing fields are stored as "" rather than null.
		Utils.users.put("name", nz(card.getField("FN")));
		Utils.users.put("nickname", nz(card.getNickName()));
		Utils.users.put("email", nz(card.getEmailHome()));
		Utils.users.put("phone", nz(card.getPhoneHome("VOICE")));
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}

	/** The nickname in the vCard of the account uid, null when there is none. */
	public static String getNickname(String uid) {
		try {
			VCard card = new VCard();
			// A bare account gets "@" and SERVICE_NAME appended, so "bob" becomes "bob@" followed
			// by the service name.
			card.load(XmppConnection.getConnection(), uid.contains("@") ? uid : uid + "@"
					+ XmppConnection.SERVICE_NAME);
			return card.getNickName();
		} catch (Exception e) {
			// Any failure, including no connection, gives null.
			return null;
		}
	}

	/** Fills StringUtil's card fields for the member, as MyCard.mycard does. */
	public static void getMyCard(String userno, String password) {
		String result = EncryptionHttp.executeHttpGet("http://membership.example/qqmem/"
				+ "usermem.ashx?op=loginmdata&userno=" + userno + "&pwd="
				+ Utils.encryption(password));
		// The reply is read as kaming|kadate|idname|idcard, for example "Gold|T1|Name|X123456"; a
		// reply of 14 characters or fewer, or one without "|", leaves StringUtil unchanged.
		if (result.length() > 14 && result.contains("|")) {
			String kaming = result.substring(0, result.indexOf("|"));
			String kadate, idname = "", idcard = "";
			result = result.replace(kaming + "|", "");
			if (result.contains("|")) {
				kadate = result.substring(0, result.indexOf("|"));
				result = result.replace(kadate + "|", "");
				if (result.length() > 1 && result.contains("|")) {
					idname = result.substring(0, result.indexOf("|"));
					idcard = result.replace(idname + "|", "");
				}
			} else {
				// With no second "|" the rest is the validity date and both id fields stay "".
				kadate = result;
			}
			StringUtil.idcard = idcard;
			StringUtil.idname = idname;
			StringUtil.kaming = kaming;
			// The card number stored is the userno passed in, not a value from the reply.
			StringUtil.cardno = userno;
			StringUtil.kadate = kadate;
		}
	}

	private Notification.Builder builder() {
		Notification.Builder builder = new Notification.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher);
		// API 26 and above require a channel; creating the same channel id again on later calls is
		// allowed.
		if (Build.VERSION.SDK_INT >= 26) {
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
					.createNotificationChannel(new NotificationChannel("xx", getString(R.string.app_name),
							NotificationManager.IMPORTANCE_DEFAULT));
			builder.setChannelId("xx");
		}
		return builder;
	}

	/** 新消息通知, with sound, vibration, light and ticker as the settings say. */
	public void newMessage(String jid, String body) {
		String from = XMPPHelper.splitJidAndServer(jid);
		// A text body is shown as it is; a typed message shows its msg field, such as a location's
		// address.
		String text = Msg.analyseMsgBody(body).getMsg();
		Intent chat = new Intent().setClassName(this, "com.ixrilor.activity.ChatActivity")
				.setData(Uri.parse(jid)).putExtra("com.ixrilor.activity.ChatActivity.username", from)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Built from the settings: sound off by default, vibration and light on by default.
		int defaults = 0;
		if (PreferenceUtils.getPrefBoolean(this, "ringtone", false))
			defaults |= Notification.DEFAULT_SOUND;
		if (PreferenceUtils.getPrefBoolean(this, "vibration_list", true))
			defaults |= Notification.DEFAULT_VIBRATE;
		if (PreferenceUtils.getPrefBoolean(this, "led", true))
			defaults |= Notification.DEFAULT_LIGHTS;
		Notification.Builder builder = builder().setContentTitle(from).setContentText(text)
				.setDefaults(defaults).setAutoCancel(true).setContentIntent(PendingIntent
						.getActivity(this, 0, chat, PendingIntent.FLAG_UPDATE_CURRENT
								| (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0)));
		if (PreferenceUtils.getPrefBoolean(this, "ticker", true))
			builder.setTicker(from + ": " + text);
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFY_MESSAGE,
				builder.build());
	}

	/** 开机自启: starts the service and logs in after boot when auto_start is on. */
	public static class BootReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Starts only after boot, with auto_start on (the default) and a saved password that
			// is not empty.
			if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
					&& PreferenceUtils.getPrefBoolean(context, "auto_start", true)
					&& !TextUtils.isEmpty(PreferenceUtils.getPrefString(context, "password", "")))
				context.startService(new Intent(context, XXService.class).setAction(ACTION_AUTO_LOGIN));
		}
	}
}
