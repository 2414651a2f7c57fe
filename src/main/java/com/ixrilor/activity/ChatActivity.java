/*
 * Runs a one-to-one or group XMPP chat screen: it lists stored messages for one JID, sends text,
 * faces, voice, files, pictures and locations, and keeps the title in step with the roster.
 * onCreate wires the views, reads the JID from the intent data, builds the face pages and posts
 * message 1 to chathandler, which loads the message cursor through an AsyncQueryHandler. onResume
 * and every roster change run updateContactStatus, which completes the JID and, for a
 * "@conference" id, joins that room with MultiUserChat. The XXService binding is opened and closed
 * with window focus, and each send goes through the static mXxService: text raw, other kinds as
 * Msg JSON, often after a file transfer via sendFileto. mWithJabberID, mXxService and the camera
 * path fields are static, so they are shared by all instances in the process.
 */
package com.ixrilor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrilor.Image.ImageTools;
import com.ixrilor.R;
import com.ixrilor.adapter.ChatAdapter;
import com.ixrilor.adapter.FaceAdapter;
import com.ixrilor.adapter.FacePageAdeapter;
import com.ixrilor.app.XXApp;
import com.ixrilor.db.ChatProvider;
import com.ixrilor.db.RosterProvider;
import com.ixrilor.entity.HttpRequestClient;
import com.ixrilor.entity.Msg;
import com.ixrilor.file.FormFiles;
import com.ixrilor.manager.PreferenceHelper;
import com.ixrilor.map.BaiduActivity;
import com.ixrilor.pictrue.AlbumActivity;
import com.ixrilor.pictrue.Bimp;
import com.ixrilor.service.IConnectionStatusCallback;
import com.ixrilor.service.XXService;
import com.ixrilor.smack.SmackImpl;
import com.ixrilor.smack.XmppConnection;
import com.ixrilor.ui.selfview.RecordButton;
import com.ixrilor.util.L;
import com.ixrilor.util.PreferenceUtils;
import com.ixrilor.util.StatusMode;
import com.ixrilor.util.T;
import com.ixrilor.util.TimeUtil;
import com.ixrilor.util.Utils;
import com.ixrilor.util.XMPPHelper;
import com.ixrilor.view.CirclePageIndicator;
import com.ixrilor.xlistview.MsgHeader;
import com.ixrilor.xlistview.MsgListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * 聊天界面
 */
public class ChatActivity extends Activity
		implements View.OnTouchListener, View.OnClickListener, MsgListView.IXListViewListener,
		IConnectionStatusCallback {

	public static String MsgStatus;

	public static String MsgType;

	/**
	 * Set from the "fileSize" extra of a file-picker result just before sendFile runs; public and
	 * static, so other classes can read the last value.
	 */
	public static String Filesize;

	/**
	 * Request code of the camera capture, matched in onActivityResult next to the literal codes 2
	 * (file), 3 (location) and 4 (album).
	 */
	private static final int REQUEST_CODE_CAMERA = 11;

	public static File out;

	/**
	 * Set by initGroup from the "account" preference and used as the nickname when joining a room.
	 */
	public static String uid;

	/**
	 * The static initializer below creates these three directories when the class loads; mkdirs
	 * also creates missing parents and leaves existing ones alone.
	 */
	public static String RECORD_ROOT_PATH = Environment
			.getExternalStorageDirectory().getPath() + "/chat/record"; // 聊天录音路径

	public static String FILE_ROOT_PATH = Environment
			.getExternalStorageDirectory().getPath() + "/chat/file"; // 聊天发文件路径

	public static String ICON_ROOT_PATH = Environment
			.getExternalStorageDirectory().getPath() + "/chat/icon"; // 聊天头像路径

	static {
		File root = new File(FILE_ROOT_PATH);
		root.mkdirs();

		File root1 = new File(RECORD_ROOT_PATH);
		root1.mkdirs();

		File root2 = new File(ICON_ROOT_PATH);
		root2.mkdirs();

	}

	/**
	 * Room joined by initGroup; a new object replaces it on each join.
	 */
	private MultiUserChat chat;

	private static final String LTAG = ChatActivity.class.getSimpleName();

	public static final String INTENT_EXTRA_USERNAME = ChatActivity.class
			.getName() + ".username"; // 这里是相对JID

	/**
	 * Static, so shared by all instances: set from the lowercased intent data in initData, given
	 * the server suffix in updateContactStatus, replaced by the room id in initGroup, and used
	 * both as the send target and as the selection argument of the message query.
	 */
	private static String mWithJabberID = ""; // 这里是绝对JID

	/**
	 * Filled from the "nickname" extra in onCreate and may be replaced by the Utils.userinfo
	 * lookup in updateContactStatus.
	 */
	public static String nickname;

	/**
	 * User part of INTENT_EXTRA_USERNAME; it is the first Msg argument of every media message and
	 * the fallback target in sendMessageIfNotNull.
	 */
	private String mWithJabberusername; // 用户名

	private ImageView mTitleStatusView;

	private TextView mTitleNameView;

	private MsgHeader mHeaderView;

	public MsgListView mMsgListView;

	private Button mSendMsgBtn;

	private Button mFaceSwitchBtn;

	private Button mFaceSwitchBtn1;

	private EditText mChatEditText;

	private LinearLayout mFaceRoot;

	private ViewPager mFaceViewPager;

	/**
	 * Page shown in the face pager; getGridView multiplies it by XXApp.NUM to find which face was
	 * tapped.
	 */
	private int mCurrentPage = 0;

	/**
	 * Kept in step with mFaceRoot's visibility and with which of the two face buttons is shown.
	 */
	private boolean mIsFaceShow = false;

	private InputMethodManager mInputMethodManager;

	/**
	 * Face keys in the map's iteration order; getGridView relies on this index matching the order
	 * of the map's values().toArray(), since both come from the same map.
	 */
	private List<String> mFaceMapKeys;

	// 聊天服务
	private static XXService mXxService;

	/**
	 * Records voice; the listener set in sendVoice sends each finished recording.
	 */
	private RecordButton recordbtn;

	// 聊天界面背景
	private int mTheme;

	public static final int REQUEST_CODE_LOCAL = 19;

	/**
	 * File the RecordButton writes its next recording to; it gets a fresh timestamped name after
	 * each finished recording.
	 */
	String path;

	private ImageView takePhoto;

	private TextView returnback;

	private Button morebtn;

	private LinearLayout moreLayout;

	private ImageView picture;

	private ImageView location;

	private ImageView file;

	private ImageView video;

	private ImageView voiceCall;

	private WindowManager.LayoutParams mWindowNanagerParams;

	/**
	 * Registered on the roster URI in onCreate and removed in onDestroy; each change reruns
	 * updateContactStatus.
	 */
	protected ContentObserver mContactObserver = new ContactObserver();

	private Button morebtn1;

	private static final int SCALE = 2; // 照片缩小比例

	private Button voice;

	private Button keyboard;

	private RelativeLayout inputLayout;

	private Button personbtn;

	BroadcastReceiver receiver;

	/**
	 * Millisecond time of the last media message; it feeds both formatted time fields and, for
	 * files, pictures and locations, the id field of Msg.
	 */
	long sendTime;

	int DEFAULT_KEYS_DIALER = 12;

	/**
	 * Columns read by updateContactStatus for the title status icon.
	 */
	private static final String[] STATUS_QUERY = new String[] {
			"status_mode",
			"status_message", };

	/**
	 * Columns of the message cursor; the same array is handed to ChatAdapter.
	 */
	private static final String[] PROJECTION_FROM = new String[] {// 设置要从数据库中查询出来的字段
			"_id",
			"date",
			"from_me",
			"jid",
			"GJid",
			"message",
			"read"
	};

	/**
	 * Current list adapter; its cursor is closed when a reload replaces it and in onDestroy.
	 */
	ChatAdapter adapter;

	private String groupRoom;

	protected void unbindXMPPService() {
		// unbindService throws IllegalArgumentException when this connection is not bound, so the
		// many unbind calls (focus loss, onDestroy) are harmless when repeated.
		try {
			unbindService(mServiceConnection);
		} catch (IllegalArgumentException e) {
			L.e("Service wasn't bound!");
		}
	}

	protected void bindXMPPService() {
		// The JID is put on the intent as data; BIND_AUTO_CREATE starts the service if it is not
		// running, and the two flags are separate bits, so adding them equals OR-ing them.
		Intent mServiceIntent = new Intent(this, XXService.class);
		Uri chatURI = Uri.parse(mWithJabberID);
		mServiceIntent.setData(chatURI);

		// Bind to the remote service
		bindService(mServiceIntent, mServiceConnection,
				BIND_AUTO_CREATE + BIND_DEBUG_UNBIND);
	}

	/**
	 * Binding completes later through mServiceConnection, so a call that finds no service starts a
	 * bind and reports false; the caller then shows a failure toast, and a later call can succeed
	 * once onServiceConnected has run.
	 */
	public boolean RefreshService() {
		if (mXxService == null) {
			try {
				bindXMPPService();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		if (mXxService != null) {
			return true;
		} else {
			return false;
		}
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 设置主题
		mTheme = PreferenceHelper.getTheme(this);
		// The theme must be set before super.onCreate and setContentView so the layout is inflated
		// with it.
		setTheme(mTheme);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat);

		XXApp.getInstance().addActivity(this); // 加入到应用程序管理中

		// 数据库监听
		this.getContentResolver().registerContentObserver(
				RosterProvider.CONTENT_URI, true, mContactObserver);

		// 进行初始化聊天界面
		initView();
		// initView must run first because initData's header and initFacePage use views it has
		// found.
		initData();
		initFacePage();

		// 初始化聊天消息
		new Thread() {
			public void run() {
				// The handler belongs to the main thread, so message 1 runs setChatWindowAdapter
				// there after onCreate has returned.
				chathandler.sendEmptyMessage(1);
			};
		}.start();

		ssString = getIntent().getStringExtra("ss");
		ss1 = this.getIntent().getStringExtra("ss12");
		nickname = getIntent().getStringExtra("nickname");

	}

	String ssString;
	String ss1;

	/**
	 * 加入群聊
	 */
	public void initGroup() {
		// Uses the shared connection from XmppConnection; the room is groupRoom, which
		// updateContactStatus sets just before calling here.
		chat = new MultiUserChat(XmppConnection.getConnection(), groupRoom);
		// Empty string when no account has been stored.
		uid = PreferenceUtils.getPrefString(this, "account",
				"");

		try {
			// Joins with the account name as nickname and an empty password. If the join throws,
			// the user is told; mWithJabberID already names the room (see updateContactStatus).
			chat.join(uid, "");
		} catch (XMPPException e) {
			e.printStackTrace();
			T.show(ChatActivity.this, "加入群聊失败", 3);
		}
	
		// 进行绝对jid赋值
		mWithJabberID = groupRoom; // 群聊的id
	}

	@Override
	protected void onResume() {
		super.onResume();

		updateContactStatus();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	protected void updateContactStatus() {

		// The "@ixrilor" suffix is added only to an id without a server part, so repeated calls
		// and room ids ("room@conference.ixrilor") stay unchanged. For example, "bob" becomes
		// "bob@ixrilor".
		if (!mWithJabberID.contains("@")) {
			mWithJabberID = mWithJabberID + "@ixrilor";
		}

		// Looks up the roster row of the full JID; a room id has no such row, so only the
		// conference branch can use it.
		Cursor cursor = getContentResolver().query(RosterProvider.CONTENT_URI,
				STATUS_QUERY, "jid = ?",
				new String[] { mWithJabberID }, null);

		int MODE_IDX = cursor
				.getColumnIndex("status_mode");
		int MSG_IDX = cursor
				.getColumnIndex("status_message");

		if (mWithJabberID.contains("@conference")) {
			String jid = mWithJabberID.substring(0, mWithJabberID.indexOf("@"));
			mTitleNameView.setText(jid);
			groupRoom = mWithJabberID;
			initGroup();
		} else if (cursor.getCount() == 1) {
			cursor.moveToFirst();

			int status_mode = cursor.getInt(MODE_IDX);
			String status_message = cursor.getString(MSG_IDX);

			L.d("contact status changed: " + status_mode + " " + status_message);

			// The title comes from the username extra with the server part split off, and is
			// replaced by the name in Utils.userinfo when the map has one; with an empty map the
			// nickname from the intent stays.
			String jid = getIntent().getStringExtra(INTENT_EXTRA_USERNAME);

			jid = XMPPHelper.splitJidAndServer(jid);

			if (Utils.userinfo.size() != 0) {
				nickname = Utils.userinfo.get(jid);
				if (nickname != null) {
					jid = nickname;
				} else {
					nickname = jid;
				}
			}

			mTitleNameView.setText(jid);

			// status_mode is an ordinal of StatusMode; a drawable id of -1 hides the icon instead
			// of showing one.
			int statusId = StatusMode.values()[status_mode].getDrawableId();
			if (statusId != -1) {
				mTitleStatusView.setImageResource(statusId);
				mTitleStatusView.setVisibility(View.VISIBLE);
			} else {
				mTitleStatusView.setVisibility(View.GONE);
			}

		}
		// Closed on every branch, including the room branch that never reads it.
		cursor.close();

	}

	/**
	 * what 1 reloads the whole message cursor; what 2 only scrolls to the last row after a send.
	 */
	Handler chathandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 1:
				setChatWindowAdapter();
				break;

			case 2:
				mMsgListView.clearChoices();
				mMsgListView.setSelection(mMsgListView.getCount() - 1); // 滑动到底部
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {

		super.onDestroy();

		// Recycles the last face or camera bitmaps still held in these fields.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}

		if (newBitmap != null && !newBitmap.isRecycled()) {
			newBitmap.recycle();
		}

		if (adapter != null && adapter.bitmap != null && !adapter.bitmap.isRecycled()) {
			adapter.bitmap.recycle();
		}

		if (adapter != null) {
			adapter.getCursor().close();
		}

		System.gc();

		// Resets the count that setChatWindowAdapter uses to pick its scroll position, so the next
		// chat screen starts at the bottom.
		Msg.msgcount = 0;

		// Losing focus already unbinds, so unbinding here only happens while the window still has
		// focus.
		if (hasWindowFocus()) {
			unbindXMPPService();
		}

		this.getContentResolver().unregisterContentObserver(
				mContactObserver);

	}

	/**
	 * 绑定activity
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);
		// The service stays bound only while this window has focus; a dialog or another activity
		// in front drops the binding, and each regain binds again.
		if (hasFocus) {
			try {
				bindXMPPService();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				unbindXMPPService();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取好友信息
	 */
	protected void initData() {
		mHeaderView = new MsgHeader(ChatActivity.this);

		if (groupRoom == null) {
			getSystemService(NOTIFICATION_SERVICE);
			// The JID is lowercased, for example "Bob@ixrilor" becomes "bob@ixrilor", so it
			// matches the lowercase suffix check and the stored rows.
			mWithJabberID = getIntent().getDataString().toLowerCase();
			mWithJabberusername = XMPPHelper.splitJidAndServer(getIntent()
					.getStringExtra(INTENT_EXTRA_USERNAME)); // 获取用户名

			getIntent().getStringExtra("USERID"); // 获取自己的用户ID
			getIntent().getStringExtra("user");
			getIntent().getStringExtra("FRIENDID"); // 获取好友ID
		}

		// Copies the face keys once; their order decides which key a face index maps to.
		Set<String> keySet = XXApp.getInstance().getFaceMap().keySet();
		System.out.println(keySet.size());
		mFaceMapKeys = new ArrayList<String>();
		mFaceMapKeys.addAll(keySet);
	}

	/**
	 * 设置聊天邮件列表
	 */
	protected void setChatWindowAdapter() {

		String selection = "jid = ?";

		// The query runs off the main thread, and onQueryComplete is called on the thread that
		// created the handler, here the main thread.
		new AsyncQueryHandler(getContentResolver()) {

			@Override
			protected void onQueryComplete(int token, Object cookie,
					Cursor cursor) {

				// A reload replaces the list's adapter, so the cursor of the one before is closed.
				if (adapter != null) {
					adapter.getCursor().close();
				}
				adapter = new ChatAdapter(ChatActivity.this, cursor,
						PROJECTION_FROM);
				mMsgListView.setAdapter(adapter);
				// With a positive Msg.msgcount the list is positioned only when the row count
				// equals its square: msgcount 3 with 9 rows selects row 7, computed as 3*2+1; any
				// other count leaves the new list at the top.
				if (Msg.msgcount > 0) {
					if (cursor.getCount() == (Msg.msgcount * Msg.msgcount)) {
						adapter.getCount();
						mMsgListView.setSelection(Msg.msgcount
								* (Msg.msgcount - 1) + 1);
					}
				} else {
					// With no count set, the view jumps to the last row, as on first load.
					mMsgListView.setSelection(adapter.getCount() - 1); // 滑动到底部
				}
			}

		}.startQuery(0, null, ChatProvider.CONTENT_URI, // 获得数据库中符合条件的模块
				PROJECTION_FROM, selection, new String[] { mWithJabberID }, null);
	}

	/**
	 * 初始化界面
	 */
	protected void initView() {
		returnback = (TextView) findViewById(R.id.back_main);
		personbtn = (Button) findViewById(R.id.person_information);

		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		mWindowNanagerParams = getWindow().getAttributes();

		picture = (ImageView) findViewById(R.id.btn_picture);

		voiceCall = (ImageView) findViewById(R.id.btn_voice_call);

		recordbtn = (RecordButton) findViewById(R.id.record_button);

		file = (ImageView) findViewById(R.id.btn_file);

		video = (ImageView) findViewById(R.id.btn_video);

		location = (ImageView) findViewById(R.id.btn_location);

		takePhoto = (ImageView) findViewById(R.id.btn_take_picture);

		morebtn = (Button) findViewById(R.id.btn_more);

		morebtn1 = (Button) findViewById(R.id.btn_more1);

		moreLayout = (LinearLayout) findViewById(R.id.more);

		inputLayout = (RelativeLayout) findViewById(R.id.edittext_layout);

		voice = (Button) findViewById(R.id.btn_set_mode_voice);

		keyboard = (Button) findViewById(R.id.btn_set_mode_keyboard);

		file.setOnClickListener(this);

		takePhoto.setOnClickListener(this);

		returnback.setOnClickListener(this);

		personbtn.setOnClickListener(this);

		picture.setOnClickListener(this);

		location.setOnClickListener(this);

		morebtn.setOnClickListener(this);

		morebtn1.setOnClickListener(this);

		voice.setOnClickListener(this);

		keyboard.setOnClickListener(this);

		// 聊天邮件列表
		mMsgListView = (MsgListView) findViewById(R.id.msg_listView);

		// 第一次收起键盘
		mMsgListView.setOnTouchListener(this);
		// 设置不可加载更多
		mMsgListView.setPullLoadEnable(false);
		// 添加监听器
		mMsgListView.setXListViewListener(this);

		// 发送按钮
		mSendMsgBtn = (Button) findViewById(R.id.send);
		mFaceSwitchBtn = (Button) findViewById(R.id.face_switch_btn);
		mFaceSwitchBtn1 = (Button) findViewById(R.id.face_switch_btn1);

		mChatEditText = (EditText) findViewById(R.id.input); // 聊天输入部分
		mFaceRoot = (LinearLayout) findViewById(R.id.face_ll);
		mFaceViewPager = (ViewPager) findViewById(R.id.face_pager);

		mChatEditText.setOnTouchListener(this);

		mTitleNameView = (TextView) findViewById(R.id.ivTitleName); // 用户名
		mTitleStatusView = (ImageView) findViewById(R.id.ivTitleStatus); // 用户状态

		// 返回键先收起表情面板
		mChatEditText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean isHide = false;
				if ((keyCode == KeyEvent.KEYCODE_BACK)
						&& (mWindowNanagerParams.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE || mIsFaceShow)) {
					if (mFaceRoot.getVisibility() == View.VISIBLE) {
						mFaceRoot.setVisibility(View.GONE);
						mIsFaceShow = false;
						mFaceSwitchBtn.setVisibility(View.VISIBLE);
						mFaceSwitchBtn1.setVisibility(View.GONE);
					}
					isHide = true;
				}
				return isHide;
			}
		});

		// The watcher swaps the send button and the more button as the text becomes empty or not.
		mChatEditText.addTextChangedListener(watcher);

		// 注册各类事件监听
		mFaceSwitchBtn.setOnClickListener(this);
		mFaceSwitchBtn1.setOnClickListener(this);
		mSendMsgBtn.setOnClickListener(this);
		// Arms the record button with its first save path and its send-on-finish listener.
		sendVoice();
	}

	/**
	 * 发送语音
	 */
	public void sendVoice() {
		path = FILE_ROOT_PATH;
		File file = new File(path);
		file.mkdirs();
		// Each recording gets a millisecond-stamped .amr name inside FILE_ROOT_PATH.
		path += "/" + System.currentTimeMillis() + ".amr";
		recordbtn.setSavePath(path);
		try {
			recordbtn
					.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
						public void onFinishedRecord(String audioPath, int time) {

							// A null path means the recording failed; only a toast is shown.
							if (audioPath != null) {

								// A new name is set before sending so the next recording cannot
								// overwrite the one now being sent.
								path = (FILE_ROOT_PATH + "/"
										+ System.currentTimeMillis()
										+ ".amr");
								recordbtn.setSavePath(path);

								String fileName = null;
								// The file name is the last path segment, for example
								// "/x/chat/file/123.amr" gives "123.amr".
								String[] pathStrings = audioPath.split("/");
								if (pathStrings != null
										&& pathStrings.length > 0) {
									fileName = pathStrings[pathStrings.length - 1];
								}

								sendTime = new Date().getTime();
								// Voice uses Msg.TYPE[0], with the recording length, not a
								// timestamp, in the second and seventh fields.
								Msg sendChatMsg = new Msg(mWithJabberusername, time + "",
										TimeUtil.getTime(time),
										SplashActivity.mAccount, Msg.TYPE[0],
										fileName, time + "", audioPath,
										TimeUtil.getTime1(sendTime));

								// The audio file is transferred before the JSON message describing
								// it is sent.
								sendFileto(audioPath);
								System.out.println("发送语音");
								System.out.println(Msg.toJson(sendChatMsg)
										+ "发送消息");
								if (RefreshService()) {
									mXxService.sendMessage(mWithJabberID, Msg.toJson(sendChatMsg));

								} else {
									T.show(ChatActivity.this, "发送语音失败", 3);
								}
								// Spins until HttpRequestClient.send leaves 0, then asks
								// myhHandler to report an unsupported offline transfer.
								new Thread() {
									public void run() {
										while (HttpRequestClient.send == 0) {
										}

										myhHandler.sendEmptyMessage(1);
									}
								}.start();
							} else {
								Toast.makeText(ChatActivity.this, "发送失败", Toast.LENGTH_SHORT)
										.show();
							}
						}
					});

		} catch (Exception e1) {
			// Any exception while arming the recorder is reported as a missing storage card.
			Toast.makeText(this, "没有内存卡,请安装内存卡！", Toast.LENGTH_SHORT).show();
		}
	}

	// 发送文件，图片先压缩
	public void sendFileto(String path) {

		try {
			// Images are recognised by a substring anywhere in the path, not by the extension
			// alone.
			if (path.contains("jpg") || path.contains("png")
					|| path.contains("jpeg")) {
				File forg = new File(path);
				// A resized copy is written to FILE_ROOT_PATH under the same name, and the file at
				// the source path is sent only when resizing reports success; a source already in
				// FILE_ROOT_PATH is overwritten by its resized copy.
				String newfileName = FILE_ROOT_PATH + File.separator
						+ forg.getName();
				Boolean resizeP = Utils.resizePicture(path, newfileName);

				if (resizeP) {
					SmackImpl.sendFile(mWithJabberID, forg);
				}
			} else {
				SmackImpl.sendFile(mWithJabberID, new File(path));
			}

			// Posts message 2 so the list scrolls to its last row after the send.
			new Thread() {
				public void run() {
					chathandler.sendEmptyMessage(2);
				};
			}.start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onRefresh() {
		// The refresh reloads the whole cursor; the header is stopped at once because the query
		// finishes on its own later.
		setChatWindowAdapter();
		mMsgListView.stopRefresh();

	}

	public void onLoadMore() {
	}

	@Override
	public void onClick(View v) {
		// Each branch keeps the pairs face button/keyboard-face button and more/less button
		// showing exactly one member, and closes the more panel when another panel opens.
		switch (v.getId()) {
		case R.id.back_main:// 返回按钮
			finish();
			break;
		case R.id.btn_set_mode_voice:// 调到语音输入
			mFaceRoot.setVisibility(View.GONE);
			mFaceSwitchBtn.setVisibility(View.VISIBLE);
			mFaceSwitchBtn1.setVisibility(View.GONE);
			keyboard.setVisibility(View.VISIBLE); // 录制语音按钮
			inputLayout.setVisibility(View.GONE);
			recordbtn.setVisibility(View.VISIBLE); // 录制语音文件布局
			voice.setVisibility(View.GONE);
			if (moreLayout.getVisibility() == View.VISIBLE) {
				moreLayout.setVisibility(View.GONE);
				morebtn.setVisibility(View.VISIBLE);
				morebtn1.setVisibility(View.GONE);
			}
			break;
		case R.id.btn_set_mode_keyboard:
			mInputMethodManager.showSoftInput(mChatEditText, 0);
			keyboard.setVisibility(View.GONE);
			inputLayout.setVisibility(View.VISIBLE);
			recordbtn.setVisibility(View.GONE);
			voice.setVisibility(View.VISIBLE);
			if (moreLayout.getVisibility() == View.VISIBLE) {
				moreLayout.setVisibility(View.GONE);
				morebtn.setVisibility(View.VISIBLE);
				morebtn1.setVisibility(View.GONE);
			}
			break;
		case R.id.face_switch_btn: // 表情笑脸
			if (!mIsFaceShow) {
				mInputMethodManager.hideSoftInputFromWindow(
						mChatEditText.getWindowToken(), 0);
				try {
					// Sleeps on the UI thread for 80 ms so the keyboard is gone before the face
					// panel appears.
					Thread.sleep(80);// 解决此方法一闪而过
				} catch (Exception e) {
					e.printStackTrace();
				}
				mFaceSwitchBtn.setVisibility(View.GONE);
				mFaceSwitchBtn1.setVisibility(View.VISIBLE);
				mFaceRoot.setVisibility(View.VISIBLE);
				if (moreLayout.getVisibility() == View.VISIBLE) {
					moreLayout.setVisibility(View.GONE);
					morebtn.setVisibility(View.VISIBLE);
					morebtn1.setVisibility(View.GONE);
				}
				if (recordbtn.getVisibility() == View.VISIBLE) {
					inputLayout.setVisibility(View.VISIBLE);
					recordbtn.setVisibility(View.GONE);
					keyboard.setVisibility(View.GONE);
					voice.setVisibility(View.VISIBLE);
				}
				mIsFaceShow = true;
			} else {
				mFaceRoot.setVisibility(View.GONE);
				mFaceSwitchBtn.setVisibility(View.VISIBLE);
				mFaceSwitchBtn1.setVisibility(View.GONE);
				if (moreLayout.getVisibility() == View.VISIBLE) {
					moreLayout.setVisibility(View.GONE);
					morebtn.setVisibility(View.VISIBLE);
					morebtn1.setVisibility(View.GONE);
				}
				mIsFaceShow = false;
			}
			break;
		case R.id.face_switch_btn1:// 键盘笑脸
			mFaceRoot.setVisibility(View.GONE);
			mFaceSwitchBtn1.setVisibility(View.GONE);
			mFaceSwitchBtn.setVisibility(View.VISIBLE);
			if (moreLayout.getVisibility() == View.VISIBLE) {
				moreLayout.setVisibility(View.GONE);
				morebtn.setVisibility(View.VISIBLE);
				morebtn1.setVisibility(View.GONE);
			}
			break;
		case R.id.btn_more:
			mInputMethodManager.hideSoftInputFromWindow(
					mChatEditText.getWindowToken(), 0);
			mFaceRoot.setVisibility(View.GONE);
			mFaceSwitchBtn.setVisibility(View.VISIBLE);
			mFaceSwitchBtn1.setVisibility(View.GONE);
			moreLayout.setVisibility(View.VISIBLE);
			morebtn.setVisibility(View.GONE);
			morebtn1.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_more1:
			mFaceRoot.setVisibility(View.GONE);
			mFaceSwitchBtn.setVisibility(View.VISIBLE);
			mFaceSwitchBtn1.setVisibility(View.GONE);
			moreLayout.setVisibility(View.GONE);
			morebtn.setVisibility(View.VISIBLE);
			morebtn1.setVisibility(View.GONE);
			break;
		case R.id.send: // 发送聊天消息
			sendMessageIfNotNull();
			break;
		case R.id.btn_take_picture:// 拍照
			sendTakePicture();
			if (moreLayout.getVisibility() == View.VISIBLE) {
				moreLayout.setVisibility(View.GONE);
				morebtn.setVisibility(View.VISIBLE);
				morebtn1.setVisibility(View.GONE);
			}
			break;
		case R.id.btn_picture:// 本地图片
			selectPicFromLocal();
			if (moreLayout.getVisibility() == View.VISIBLE) {
				moreLayout.setVisibility(View.GONE);
				morebtn.setVisibility(View.VISIBLE);
				morebtn1.setVisibility(View.GONE);
			}
			break;
		case R.id.btn_location:// 地理位置
			// Request codes 3 (location), 2 (file) and 4 (album, in selectPicFromLocal) are
			// matched in onActivityResult.
			Intent intent = new Intent(this, BaiduActivity.class);
			startActivityForResult(intent, 3);
			if (moreLayout.getVisibility() == View.VISIBLE) {
				moreLayout.setVisibility(View.GONE);
				morebtn.setVisibility(View.VISIBLE);
				morebtn1.setVisibility(View.GONE);
			}
			break;
		case R.id.btn_file://文件
			Intent intent1 = new Intent(this, FormFiles.class);
			startActivityForResult(intent1, 2);
			if (moreLayout.getVisibility() == View.VISIBLE) {
				moreLayout.setVisibility(View.GONE);
				morebtn.setVisibility(View.VISIBLE);
				morebtn1.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	private void sendMessageIfNotNull() {
		// Only non-empty text is handled; with no service bound the text is still cleared and
		// nothing is sent.
		if (mChatEditText.getText().toString().length() >= 1) {
			if (mXxService != null) {
				String str = mChatEditText.getText().toString();
				// Face keys are padded with spaces when both brackets occur, for example
				// "hi[smile]ok" becomes "hi [smile] ok".
				if (str.contains("[") && str.contains("]")) {
					str = str.replace("[", " [");
					str = str.replace("]", "] ");
				}
				if (mWithJabberID == null) {
					mWithJabberID = mWithJabberusername;
				}
				// Text goes out raw, unlike the media sends, which wrap a Msg in JSON.
				mXxService.sendMessage(mWithJabberID, str);
				new Thread() {
					public void run() {
						chathandler.sendEmptyMessage(2);
					};
				}.start();

			}
			// Clearing the field fires the watcher, which brings the more button back.
			mChatEditText.setText(null);
		}
	}

	/**
	 * 照相事件
	 */
	static String _picturePath = "";

	static String _imageId = "";

	private void sendTakePicture() {

		// 这个才是原图,其他都是缩略图
		String str = String.valueOf(System.currentTimeMillis());
		String path = FILE_ROOT_PATH;
		File pathfileFile = new File(path);
		if (!pathfileFile.exists()) {
			// mkdir creates only the last directory; the static initializer has already created
			// its parents.
			pathfileFile.mkdir();
		}
		_picturePath = path + "/" + str + ".png";
		_imageId = str;

		try {
			// The camera writes to the same str + ".png" file recorded in _picturePath.
			Uri _uri = Uri.fromFile(new File(path + "/", str + ".png"));
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, _uri);
			// The result comes back to onActivityResult under REQUEST_CODE_CAMERA whatever the
			// result code is.
			startActivityForResult(intent, REQUEST_CODE_CAMERA);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		// Touching the list hides the keyboard and the face panel and marks faces hidden.
		case R.id.msg_listView:
			mInputMethodManager.hideSoftInputFromWindow(
					mChatEditText.getWindowToken(), 0);
			if (mFaceRoot.getVisibility() == View.VISIBLE) {
				mFaceRoot.setVisibility(View.GONE);
				mFaceSwitchBtn.setVisibility(View.VISIBLE);
				mFaceSwitchBtn1.setVisibility(View.GONE);
				mIsFaceShow = false;
			}
			mHeaderView.getState();
			mIsFaceShow = false;
			break;
		case R.id.input: // 输入框
			// Touching the input closes the more and face panels so only the keyboard remains.
			mInputMethodManager.showSoftInput(mChatEditText, 0);
			if (moreLayout.getVisibility() == View.VISIBLE) {
				moreLayout.setVisibility(View.GONE);
				morebtn.setVisibility(View.VISIBLE);
				morebtn1.setVisibility(View.GONE);
			}
			if (mFaceRoot.getVisibility() == View.VISIBLE) {
				mFaceRoot.setVisibility(View.GONE);
				mFaceSwitchBtn.setVisibility(View.VISIBLE);
				mFaceSwitchBtn1.setVisibility(View.GONE);
				mIsFaceShow = false;
			}
			break;
		default:
			break;
		}
		// Returning false lets the list keep scrolling and the field keep placing its cursor.
		return false;
	}

	// ** 加载表情 */
	protected void initFacePage() {
		List<View> lv = new ArrayList<View>();
		// Nine face pages; page i gets a FaceAdapter built for index i.
		for (int i = 0; i < 9; ++i) {
			lv.add(getGridView(i));
		}
		FacePageAdeapter adapter = new FacePageAdeapter(lv);
		mFaceViewPager.setAdapter(adapter);
		mFaceViewPager.setCurrentItem(mCurrentPage);
		CirclePageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mFaceViewPager);
		adapter.notifyDataSetChanged();
		mFaceRoot.setVisibility(View.GONE);
		mFaceSwitchBtn.setVisibility(View.VISIBLE);
		mFaceSwitchBtn1.setVisibility(View.GONE);
		// The listener is set on the indicator, which records the selected page in mCurrentPage
		// for getGridView.
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				mCurrentPage = arg0;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	private GridView getGridView(int i) {
		GridView gv = new GridView(this);
		// Seven faces per row.
		gv.setNumColumns(7);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(0);
		gv.setHorizontalSpacing(1);
		gv.setVerticalSpacing(1);
		gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		gv.setGravity(Gravity.CENTER);
		gv.setAdapter(new FaceAdapter(ChatActivity.this, i));
		// Move events are consumed so the grid does not scroll inside the pager.
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position XXApp.NUM is the delete key; positions 0 to NUM-1 are the faces of this
				// page.
				if (position == XXApp.NUM) {// 删除键的位置
					int selection = mChatEditText.getSelectionStart();
					String text = mChatEditText.getText().toString();
					// With the cursor at 0 nothing is deleted.
					if (selection > 0) {
						// When the character before the cursor is "]" and a "[" stands before it,
						// everything from the nearest such "[" up to the cursor is removed as one
						// token. Otherwise exactly one character before the cursor is deleted.
						String text2 = text.substring(selection - 1, selection);
						if ("]".equals(text2) && text.lastIndexOf("[", selection - 1) >= 0) {
							int start = text.lastIndexOf("[", selection - 1);
							int end = selection;
							mChatEditText.getText().delete(start, end);
							return;
						}
						mChatEditText.getText().delete(selection - 1, selection);
					}
				} else {
					// Absolute face index, for example with NUM equal to 20, page 2 position 5
					// gives 45; it indexes both the map values and mFaceMapKeys.
					int count = mCurrentPage * XXApp.NUM + position;

					bitmap = BitmapFactory
							.decodeResource(getResources(),
									(Integer) XXApp.getInstance().getFaceMap()
											.values().toArray()[count]);
					// When the resource cannot be decoded, the key text is inserted at the cursor
					// instead of an image.
					if (bitmap != null) {
						int rawHeigh = bitmap.getHeight();
						int rawWidth = bitmap.getWidth();
						int newHeight = dip2px(ChatActivity.this, 40);
						int newWidth = dip2px(ChatActivity.this, 40);
						float heightScale = ((float) newHeight) / rawHeigh;
						float widthScale = ((float) newWidth) / rawWidth;
						Matrix matrix = new Matrix();
						// The face is scaled to 40 dp on each side, for example a 24 px face by
						// 40/24 = 1.667 at density 1.
						matrix.postScale(widthScale, heightScale);
						newBitmap = Bitmap.createBitmap(bitmap, 0, 0, rawWidth,
								rawHeigh, matrix, true);
						ImageSpan imageSpan = new ImageSpan(ChatActivity.this,
								newBitmap);
						// 编辑框设置数据
						String emojiStr = mFaceMapKeys.get(count);
						SpannableString spannableString = new SpannableString(
								emojiStr);
						// The span covers the key from '[' to ']' inclusive, so that text is drawn
						// as the face image while the key stays in the text.
						spannableString.setSpan(imageSpan,
								emojiStr.indexOf('['),
								emojiStr.indexOf(']') + 1,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						// The face is appended at the end of the text, not at the cursor.
						mChatEditText.append(spannableString);
					} else {
						String ori = mChatEditText.getText().toString();
						int index = mChatEditText.getSelectionStart();
						StringBuilder stringBuilder = new StringBuilder(ori);
						stringBuilder.insert(index, mFaceMapKeys.get(count));
						mChatEditText.setText(stringBuilder.toString());
						// Puts the cursor right after the inserted key.
						mChatEditText.setSelection(index
								+ mFaceMapKeys.get(count).length());
					}
				}
			}
		});
		return gv;
	}

	Bitmap bitmap = null;

	Bitmap newBitmap = null;

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 40 dp at density 1.5 gives 60.5, truncated to
		// 60.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 防止乱pageview乱滚动
	 */
	private View.OnTouchListener forbidenScroll() {
		// Only ACTION_MOVE is consumed; taps still reach the grid's item click listener.
		return new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		};
	}

	/**
	 * 输入框变化监听事件
	 */
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Runs before afterTextChanged, which then decides the final button state.
			morebtn.setVisibility(View.VISIBLE);
			mSendMsgBtn.setVisibility(View.GONE);

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

			int textLength = mChatEditText.getText().toString().length();

			// Empty text shows the more button; any text shows the send button and hides both more
			// buttons.
			if (textLength == 0) {
				mSendMsgBtn.setVisibility(View.GONE);
				morebtn.setVisibility(View.VISIBLE);
				morebtn1.setVisibility(View.GONE);
			} else {
				morebtn.setVisibility(View.GONE);
				morebtn1.setVisibility(View.GONE);
				mSendMsgBtn.setVisibility(View.VISIBLE);
			}

		}
	};

	@Override
	public void connectionStatusChanged(int connectedState, String reason) {
	}

	ServiceConnection mServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast needs the binder of XXService itself, which the binding in bindXMPPService
			// provides.
			mXxService = ((XXService.XXBinder) service).getService(); // 获取Binder, 进而获取service

			// Registers this activity for connection status callbacks from the service.
			mXxService.registerConnectionStatusCallback(ChatActivity.this);

			// An unauthenticated service logs in with the stored account and password, empty
			// strings when none are stored.
			if (!mXxService.isAuthenticated()) { //如果未登录，从配置中读取账号密码登录
				String usr = PreferenceUtils.getPrefString(ChatActivity.this,
						"account", "");
				String password = PreferenceUtils.getPrefString(ChatActivity.this,
						"password", "");
				mXxService.Login(usr, password);
			}

		}

		public void onServiceDisconnected(ComponentName name) {
			// Clearing the field makes RefreshService bind again on the next send.
			mXxService.unRegisterConnectionStatusCallback();
			mXxService = null;
		}
	};

	/**
	 * 选择本地图片
	 */
	public void selectPicFromLocal() {
		Intent intent = new Intent(ChatActivity.this, AlbumActivity.class);
		// The chosen pictures come back through Bimp.tempSelectBitmap, read in onActivityResult
		// under request code 4.
		startActivityForResult(intent, 4);
	}

	/**
	 * 发送文件 传递路径，文件名，文件大小
	 */
	public void sendFile(String fileName, String filepath) {

		sendTime = new Date().getTime();
		// Files use Msg.TYPE[3]; the JSON message goes out before the transfer started at the end
		// of this method.
		Msg sendChatMsg = new Msg(mWithJabberusername,// 发送方
				"发送文件",
				TimeUtil.getTime(sendTime), SplashActivity.mAccount,
				Msg.TYPE[3], fileName, sendTime + "", filepath,
				TimeUtil.getTime1(sendTime));

		if (RefreshService()) {
			mXxService.sendMessage(mWithJabberID, Msg.toJson(sendChatMsg));
		} else {
			T.show(ChatActivity.this, "发送文件失败", 3);
		}

		new Thread() {
			public void run() {
				// Polls every 200 ms until HttpRequestClient.send leaves 0, then lets myhHandler
				// check the result.
				while (HttpRequestClient.send == 0) {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				myhHandler.sendEmptyMessage(1);
			}
		}.start();

		sendFileto(filepath);
	}

	Handler myhHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Once the transfer has finished (send is 1), any result other than "0" shows that
				// the file type cannot be sent offline.
				if (HttpRequestClient.send == 1) {
					if (!HttpRequestClient.result.equals("0")) {
						T.show(ChatActivity.this, "该文件类型不支持离线发送", 3);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 获取返回到界面上的数据
	 */
	@Override
	@SuppressLint("NewApi")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// File results need both request and result code 2.
		if (requestCode == 2 && resultCode == 2) {
			if (data != null) {
				try {
					String filepath = data.getStringExtra("filepath");
					Filesize = data.getStringExtra("fileSize");
					String fileName = null;
					String[] pathStrings = filepath.split("/");
					if (pathStrings != null && pathStrings.length > 0) {
						fileName = pathStrings[pathStrings.length - 1];
					}
					sendFile(fileName, filepath);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == 4) {
			try {
				// Up to nine album pictures are sent one by one and the list is then cleared; more
				// than nine sends nothing and keeps the list.
				if (Bimp.tempSelectBitmap.size() <= 9) {
					for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
						String picturepath = Bimp.tempSelectBitmap.get(i).imagePath;
						sendPicture(picturepath);
					}
					Bimp.tempSelectBitmap.clear();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == 3 && resultCode == 3) {
			try {
				String longitude = data.getStringExtra("longitude");
				String latitude = data.getStringExtra("latitude");
				String address = data.getStringExtra("address");
				sendTime = new Date().getTime();
				Msg sendChatMsg = new Msg(mWithJabberusername,
						address, TimeUtil.getTime(sendTime),
						SplashActivity.mAccount, Msg.TYPE[4], latitude, sendTime
								+ "", longitude, TimeUtil.getTime1(sendTime));

				if (RefreshService()) {
					mXxService.sendMessage(mWithJabberID, Msg.toJson(sendChatMsg));
				} else {
					T.show(ChatActivity.this, "位置信息发送失败", 3);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == REQUEST_CODE_CAMERA) {

			try {
				String picturepath = _picturePath;
				String pathName = FILE_ROOT_PATH;
				String pictureIdString = _imageId;

				// Empty values mean no capture is pending, for example a second result for the
				// same shot.
				if (picturepath.length() == 0 || pictureIdString.length() == 0) {
					return;
				}
				File file = new File(picturepath);
				// A face inserted earlier leaves its bitmap here; only this capture's picture counts.
				bitmap = null;
				if (file.exists()) {
					try {
						// The helper decode with 900 is tried first; the plain full decode is the
						// fallback.
						bitmap = SmackImpl.decodeFile(file, 900);
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (bitmap == null) {
						try {
							bitmap = BitmapFactory.decodeFile(picturepath);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				if (bitmap != null) {

					// The photo is halved on each side, for example 1800x1200 becomes 900x600, and
					// saved under the capture id in FILE_ROOT_PATH before being sent.
					newBitmap = ImageTools.zoomBitmap(bitmap, bitmap.getWidth() / 2,
							bitmap.getHeight() / 2);
					bitmap.recycle();
					System.gc();
					ImageTools.savePhotoToSDCard(newBitmap,
							pathName + "/", pictureIdString);
					sendPicture(picturepath);
				}
				// Clearing the static pair makes any repeated camera result return early.
				_picturePath = "";
				_imageId = "";

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/*
	 * 从相册结果获取,不好用. 但是在HTC结果可以获取到信息
	 */
	private void sendPicByUri(Uri selectedImage) {
		try {
			// Reads the file path column of the picked URI; a null path or the text "null" shows a
			// toast and sends nothing.
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			int columnIndex = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			String picturePath = cursor.getString(columnIndex);

			cursor.close();

			if (picturePath == null || picturePath.equals("null")) {
				Toast toast = Toast.makeText(this, "找不到图片", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			sendPicture(picturePath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送图片
	 */
	private void sendPicture(final String filePath) {

		String fileName = null;
		// The last path segment becomes the file name carried in the message.
		String[] pathStrings = filePath.split("/");
		try {
			if (pathStrings != null && pathStrings.length > 0) {
				fileName = pathStrings[pathStrings.length - 1];
			}

			// The picture is transferred first, then a Msg.TYPE[2] message describing it is sent.
			sendFileto(filePath);
			sendTime = new Date().getTime();
			Msg sendChatMsg = new Msg(mWithJabberusername,
					// 发送方
					"发送图片",
					TimeUtil.getTime(sendTime), SplashActivity.mAccount,
					Msg.TYPE[2], fileName, sendTime + "", filePath,
					TimeUtil.getTime1(sendTime));

			if (RefreshService()) {
				mXxService.sendMessage(mWithJabberID, Msg.toJson(sendChatMsg));
				System.out.println(filePath + "发送图片路径");
			} else {
				T.show(ChatActivity.this, "图片发送失败111111", 3);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// Back always finishes, apart from the key listener on the input field, which consumes
		// back while the keyboard or face panel is open.
		finish();
	}

	private class ContactObserver extends ContentObserver {

		public ContactObserver() {
			// The Handler is created on the constructing thread, so onChange is delivered there
			// and may touch the views.
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			L.d("ContactObserver.onChange: " + selfChange);
			updateContactStatus();
		}
	}

	/**
	 * 构造广播监听类，记录收到的广播
	 */
	public class SDKReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only logs the action of each received broadcast.
			String s = intent.getAction();
			Log.d(LTAG, "action: " + s);
		}
	}
}
