/*
 * Shows the recent-chat list from a cursor over the chat content provider. A content observer
 * registered in onResume and removed in onPause keeps the list current. The activity starts and
 * binds the XMPP service; once bound, it logs in with the saved account and password if the
 * service is not authenticated. Connection callbacks update the title and the state that
 * onBackPressed checks. Taps open a chat, long presses offer open or delete, and a left fling or
 * the title button moves to MainActivity. A local broadcast receiver shows friend requests and
 * answers them with presence packets.
 */
package com.ixrilor.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrilor.R;
import com.ixrilor.activity.ChatActivity;
import com.ixrilor.activity.FragmentCallBack;
import com.ixrilor.activity.MainActivity;
import com.ixrilor.activity.SplashActivity;
import com.ixrilor.adapter.RecentChatAdapter;
import com.ixrilor.app.XXApp;
import com.ixrilor.app.XXBroadcastReceiver;
import com.ixrilor.db.ChatProvider;
import com.ixrilor.entity.BitmapHelp;
import com.ixrilor.entity.Msg;
import com.ixrilor.entity.Notice;
import com.ixrilor.manager.PreferenceHelper;
import com.ixrilor.quickaction.ActionItem;
import com.ixrilor.quickaction.QuickAction;
import com.ixrilor.service.IConnectionStatusCallback;
import com.ixrilor.service.XXService;
import com.ixrilor.smack.XmppConnection;
import com.ixrilor.util.L;
import com.ixrilor.util.NetUtil;
import com.ixrilor.util.PreferenceUtils;
import com.ixrilor.util.T;
import com.ixrilor.util.Utils;
import com.ixrilor.util.XMPPHelper;
import com.ixrilor.view.CustomDialog;

import org.jivesoftware.smack.packet.Presence;

/**
 * 最近聊天记录界面
 * 
 * 
 */
public class RecentChatActivity extends Activity implements
		View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener,
		IConnectionStatusCallback, FragmentCallBack, View.OnTouchListener,
		GestureDetector.OnGestureListener, XXBroadcastReceiver.EventHandler {

	private ListView mSwipeListView;// 最近聊天列表
	private RecentChatAdapter mRecentChatAdapter;// 装饰器
	/**
	 * Holds the last state passed to connectionStatusChanged. It starts at 0 and is compared with
	 * XXService.CONNECTED in onBackPressed.
	 */
	private int connectedStatesa;
	private ImageView mTitleAddView; // 加按钮
	private ContentResolver mContentResolver;// 这个是为了用于删除聊天记录
	private Handler mhandler;// 事件处理机制
	private GestureDetector mGestureDetector;
	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected, so it stays null until the
	 * binding completes.
	 */
	private XXService mXxService;
	/**
	 * Created with the activity on the main thread and handed to ChatObserver, so observer
	 * callbacks run on the UI thread.
	 */
	private Handler mainHandler = new Handler();
	private TextView mTitleView;// 标题
	private int mTheme;
	private ContentObserver mChatObserver = new ChatObserver();

	/**
	 * The field shares its class's name, so BitmapHelp.readBitMap in initView resolves to this
	 * instance rather than to the type.
	 */
	BitmapHelp BitmapHelp = new BitmapHelp();
	ContacterReceiver receiver = new ContacterReceiver();
	/**
	 * Action filtered by the receiver, which is registered only with LocalBroadcastManager, so
	 * senders must broadcast through that manager.
	 */
	public static final String ROSTER_SUBSCRIPTION = "roster.subscribe";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mTheme = PreferenceHelper.getTheme(this);
		this.setTheme(mTheme);
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.recent_chat_fragment);
			XXApp.getInstance().addActivity(this);
			// Starting the service as well as binding it keeps the service alive when this
			// activity unbinds in onPause.
			Intent mServiceIntent = new Intent(this, XXService.class);
			startService(mServiceIntent);
			bindXMPPService();

			mhandler = new Handler();
			mContentResolver = this.getContentResolver();// new用于删除的
			mRecentChatAdapter = new RecentChatAdapter(this);
			initView();
			IntentFilter filter = new IntentFilter();
			filter.addAction(ROSTER_SUBSCRIPTION);
			LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
			new Thread() {
				@Override
				public void run() {
					// Calls XXService.BasicInfo on a background thread only while Utils.users is
					// empty, then sets Msg.basic to 1.
					if(Utils.users.size()==0){
						XXService.BasicInfo();
						Msg.basic = 1;
					}
				}
			}.start();

		} catch (Exception e) {
			// Any failure during setup exits through XXApp and then kills this process from a
			// separate thread.
			XXApp.getInstance().exit();
			new Thread() {
				public void run() {
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}.start();
		}
	}

	// 开始创建视图
	private void initView() {
		mTitleView = (TextView) findViewById(R.id.ivTitleName);
		mTitleView.setText(R.string.recent_chat_fragment_title);
		// 右上角按钮，跳转至主界面
		mTitleAddView = (ImageView) findViewById(R.id.show_right_fragment_btn);
		mTitleAddView.setImageResource(R.drawable.recent_chat_showright_pressed);
		mTitleAddView.setVisibility(View.VISIBLE);
		mTitleAddView.setOnClickListener(this);

		mSwipeListView = (ListView) findViewById(R.id.recent_listview);

		// 列表为空时显示的图片
		ImageView recent_empty = (ImageView) findViewById(R.id.recent_empty);
		Bitmap image = BitmapHelp.readBitMap(this,
				R.drawable.contact_user_null_bg);
		recent_empty.setImageBitmap(image);
		// The list view shows this image in place of the rows whenever the adapter has none.
		mSwipeListView.setEmptyView(recent_empty);
		mSwipeListView.setAdapter(mRecentChatAdapter);

		// 删除历史
		mSwipeListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View view, int position, long id) {
						String JID = queryJid(position);
						showdeleteMessageQuickAction(view, JID);
						// Returning true consumes the long press, so the item click listener is
						// not also fired.
						return true;
					}

				});

		// 跳转至聊天界面
		mSwipeListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View view,
							int position, long id) {
						String JID = queryJid(position);
						startActivity(JID);

					}

				});
		// Fed from dispatchTouchEvent, so it sees gestures over the whole screen and not only over
		// one view.
		mGestureDetector = new GestureDetector(this);// 手势监听
	}

	/**
	 * 获取最近聊天记录
	 * 
	 * @param position
	 * @return 最近聊天的jid
	 */
	public String queryJid(int position) {
		// The cursor is the adapter's own, so this moves its position. The adapter's query must
		// include a "jid" column.
		Cursor clickCursor = mRecentChatAdapter.getCursor();
		clickCursor.moveToPosition(position);
		return clickCursor.getString(clickCursor
				.getColumnIndex("jid"));
	}

	/**
	 * 删除聊天快捷操作栏
	 * 
	 * @param v
	 * @param JID
	 */
	private void showdeleteMessageQuickAction(View v, final String JID) {
		QuickAction quickAction = new QuickAction(this,
				QuickAction.HORIZONTAL);
		// The switch below matches these action ids 1 and 2, not the item position.
		quickAction.addActionItem(new ActionItem(1, "打开", null));
		quickAction.addActionItem(new ActionItem(2, "删除", null));
		quickAction
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					@Override
					public void onItemClick(QuickAction source, int position,
							int actionId) {
						switch (actionId) {
						case 1:
							startActivity(JID);
							break;
						case 2:
							String username = XMPPHelper
									.splitJidAndServer(JID);
							removeChatHistoryDialog(JID, username);
							break;
						default:
							break;
						}
					}

				});
		quickAction.show(v);
	}

	/**
	 * 启动聊天界面
	 * 
	 * @param JID
	 */
	public void startActivity(String JID) {
		// The chat screen receives the user name taken from the JID both as the intent's data URI
		// and as the INTENT_EXTRA_USERNAME extra.
		String userName = XMPPHelper.splitJidAndServer(JID);
		Uri userNameUri = Uri.parse(userName);
		Intent toChatIntent = new Intent(
				RecentChatActivity.this, ChatActivity.class);
		toChatIntent.setData(userNameUri);
		toChatIntent.putExtra(
				ChatActivity.INTENT_EXTRA_USERNAME, userName);
		startActivity(toChatIntent);
		XXApp.getInstance().addActivity(this);
	}

	/**
	 * 删除聊天记录
	 * 
	 * @param JID
	 */
	void removeChatHistory(String JID) {
		// Deletes every chat row whose jid equals the given JID, removing the whole conversation
		// rather than a single message.
		mContentResolver
				.delete(ChatProvider.CONTENT_URI,
						"jid = ?",
						new String[] { JID });
	}

	/**
	 * 删除历史记录对话框
	 */
	void removeChatHistoryDialog(final String JID,
			final String userName) {
		new CustomDialog.Builder(this)
				.setTitle(R.string.deleteChatHistory_title)
				.setMessage(
						getString(R.string.deleteChatHistory_text, userName, JID))
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								removeChatHistory(JID);
							}
						})
				.setNegativeButton(android.R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create().show();
	}

	/**
	 * 发送presence
	 * 
	 * @param type
	 * @param to
	 */
	protected void sendSubscribe(Presence.Type type, String to) {
		// Sends a presence of the given type addressed to to over the shared connection from
		// XmppConnection.getConnection().
		Presence presence = new Presence(type);
		presence.setTo(to);
		XmppConnection.getConnection().sendPacket(presence);
	}

	@Override
	public void onResume() {
		super.onResume();
		bindXMPPService();
		try {
			// The observer watches the chat provider and refreshes the recent list on any change
			// below that URI; onPause unregisters it.
			getContentResolver().registerContentObserver(
					ChatProvider.CONTENT_URI, true,
					mChatObserver);
			// Requerying here picks up changes made while the observer was unregistered during the
			// pause.
			mRecentChatAdapter.requery();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * 主题改变，接口回调
	 * 
	 * 
	 * 
	 */
	public static interface OnThemeChangedListener {
		void onChanged(String theme);
	}

	private OnThemeChangedListener listener;

	public void setOnThemeChangedListener(
			OnThemeChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * 
	 * SharedPreference监听事件
	 * 
	 * 
	 */
	private SharedPreferences sp;

	/**
	 * Only the themePackage key triggers the theme callback, which receives the stored value with
	 * "" as its default.
	 */
	@Override
	public void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {
		// 如果是主题
		if (key.equals("themePackage")) {
			// 回调改变主题
			listener.onChanged(sp.getString(
					"themePackage", ""));
		}
	}

	/**
	 * 
	 * 刷新最近聊天列表
	 * 
	 * 
	 */
	public void updateRoster() {
		mRecentChatAdapter.requery();
	}

	@Override
	public void onPause() {
		super.onPause();
		unbindXMPPService();
		// Pairs with registerContentObserver in onResume, so the list is refreshed only while the
		// screen is in the foreground.
		mContentResolver.unregisterContentObserver(mChatObserver);
	}

	private void bindXMPPService() {
		L.i(RecentChatActivity.class, "[SERVICE] Unbind");
		// BIND_AUTO_CREATE creates the service if it is not running. The flags are distinct bits,
		// so adding them gives the same result as OR.
		bindService(new Intent(this, XXService.class),
				mServiceConnection, Context.BIND_AUTO_CREATE
						+ Context.BIND_DEBUG_UNBIND);
	}

	private void unbindXMPPService() {
		try {
			unbindService(mServiceConnection);
			L.i(RecentChatActivity.class, "[SERVICE] Unbind");
		} catch (IllegalArgumentException e) {
			L.e(RecentChatActivity.class, "Service wasn't bound!");
		}
	}

	ServiceConnection mServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name,
				IBinder service) {
			// The cast holds only for the local binder that XXService returns within this process.
			mXxService = ((XXService.XXBinder) service).getService();

			// Registration routes the service's state changes to connectionStatusChanged below.
			mXxService
					.registerConnectionStatusCallback(RecentChatActivity.this);
			// When not yet authenticated, logs in with the stored account and password, each "" if
			// never saved.
			if (!mXxService.isAuthenticated()) {
				String usr = PreferenceUtils.getPrefString(
						RecentChatActivity.this,
						"account", "");// 你的账号
				String password = PreferenceUtils.getPrefString(
						RecentChatActivity.this,
						"password", "");
				mXxService.Login(usr, password);
			} else {
				mTitleView
						.setText(R.string.recent_chat_fragment_title);
			}
		}

		public void onServiceDisconnected(ComponentName name) {
			mXxService
					.unRegisterConnectionStatusCallback();
			mXxService = null;
		}
	};

	/**
	 * Opens SplashActivity with the "Psetting" extra and finishes this screen; the back press uses
	 * it.
	 */
	Runnable gotosplanAct = new Runnable() {
		public void run() {
			Intent intent = new Intent(
					RecentChatActivity.this, SplashActivity.class);
			intent.putExtra("Psetting", "Psetting");
			startActivity(intent);
			finish();
		}
	};
	/**
	 * Opens MainActivity and finishes this screen; the title button and the left fling both run
	 * it.
	 */
	Runnable gotomainAct = new Runnable() {
		public void run() {
			startActivity(new Intent(RecentChatActivity.this,
					MainActivity.class));
			finish();

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_right_fragment_btn:
			XXApp.getInstance().addActivity(this);
			// Posting runs the switch after the current click handling returns.
			mhandler.post(gotomainAct);
			break;
		}
	}

	/**
	 * 
	 * 聊天记录变化时刷新列表
	 * 
	 * 
	 */
	private class ChatObserver extends ContentObserver {
		public ChatObserver() {
			// mainHandler is declared above mChatObserver, so it is already set when field
			// initialization runs this constructor. Reordering the two declarations would pass
			// null.
			super(mainHandler);
		}

		@Override
		public void onChange(boolean selfChange) {
			// Runs on the main thread through mainHandler and requeries the adapter for any change
			// under the chat URI.
			updateRoster();
			L.i("xxchat", "selfChange" + selfChange);
		}
	}

	@Override
	public XXService getService() {
		return mXxService;
	}

	/**
	 * 
	 * 获取MainActivity,实现FragmentCallBack
	 * 
	 * 
	 */
	@Override
	public MainActivity getMainActivity() {
		return null;
	}

	private class ContacterReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Expects a Serializable "notice" extra. Only notice type 1 with status 1, a friend
			// request, opens the dialog.
			Notice notice = (Notice) intent.getExtras()
					.getSerializable("notice");
			String from = notice.getFrom();
			// 好友请求
			if (1 == notice.getNoticeType().intValue()) {
				if (notice.getStatus().intValue() == 1) {
					new AlertDialog.Builder(RecentChatActivity.this)
							.setMessage(from + "请求添加您为好友")
							.setTitle("提示")
							.setCancelable(false)
							.setPositiveButton(
									"添加",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											// Accepting first sends subscribed to grant the
											// sender's request, then sends subscribe to ask for
											// the reverse subscription.
											sendSubscribe(Presence.Type.subscribed,
													from);
											sendSubscribe(Presence.Type.subscribe,
													from);
										}
									})
							.setNegativeButton(
									"拒绝",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											// Refusing sends a single presence of type unsubscribe
											// to the sender.
											sendSubscribe(Presence.Type.unsubscribe,
													from);
										}
									}).show();
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		getService();
		// Both branches post gotosplanAct. Only when the last seen state is not CONNECTED does it
		// unbind first.
		if (connectedStatesa != XXService.CONNECTED) {
			unbindXMPPService();
			mhandler.post(gotosplanAct);
		} else
			mhandler.post(gotosplanAct);
	}

	/**
	 * 连接状态显示
	 * 
	 */
	@Override
	public void connectionStatusChanged(int connectedState, String reason) {
		// States other than these three leave both the title and connectedStatesa unchanged.
		switch (connectedState) {
		case XXService.CONNECTED:// 已连接
			mTitleView.setText(R.string.recent_chat_fragment_title);
			connectedStatesa = connectedState;
			break;
		case XXService.DISCONNECTED:// 未连接
			mTitleView.setText(R.string.login_prompt_no);
			connectedStatesa = connectedState;
			break;
		case XXService.CONNECTING:// 连接中
			mTitleView.setText(R.string.login_prompt_msg);
			connectedStatesa = connectedState;
			break;
		}

	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	/**
	 * A left fling needs more than 120 px of leftward travel, and minVelocity 0 accepts any
	 * nonzero horizontal speed. Going from x=400 to x=250 gives 150 and switches screens, while
	 * 300 to 250 gives 50 and does not.
	 */
	private int horizontalMinDistance = 120;
	private int minVelocity = 0;

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// e1 is the down event and e2 the latest one, so a positive difference means the finger
		// moved left.
		if (e1.getX() - e2.getX() > horizontalMinDistance
				&& Math.abs(velocityX) > minVelocity) {// 向左滑动
			mhandler.post(new Runnable() {
				public void run() {
					gotomainAct.run();
					// Called right after startActivity and finish, so the new screen slides in
					// from the right.
					overridePendingTransition(R.anim.new_dync_in_from_right,
							R.anim.new_dync_out_to_left);
				}
			});
		}
		// Returning false leaves the fling unconsumed for other handlers.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch reaches the detector before normal dispatch, so flings over list rows are
		// seen even when the rows consume them. The detector's result is ignored so normal
		// handling continues.
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onNetChange() {
		// Warns only when NetUtil reports no network at all.
		if (NetUtil.getNetworkState(this) == NetUtil.NETWORN_NONE) {
			T.showShort(this, R.string.net_error_tip);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver in onCreate.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		System.gc();
	}

}
