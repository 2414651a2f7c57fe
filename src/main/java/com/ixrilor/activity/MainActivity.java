package com.ixrilor.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrilor.R;
import com.ixrilor.adapter.RelatorAdapter;
import com.ixrilor.adapter.groupAdapter;
import com.ixrilor.app.XXApp;
import com.ixrilor.db.RosterProvider;
import com.ixrilor.fragment.RecentChatActivity;
import com.ixrilor.group.MUCInfo;
import com.ixrilor.manager.PreferenceHelper;
import com.ixrilor.service.IConnectionStatusCallback;
import com.ixrilor.service.XXService;
import com.ixrilor.util.PreferenceUtils;
import com.ixrilor.util.StatusMode;
import com.ixrilor.util.Utils;
import com.ixrilor.util.XMPPHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 好友列表：花名册按拼音首字母分组（RelatorAdapter），群组来自服务器的群列表（groupAdapter）。
 * 点击好友或群进入聊天，标题栏进入最近联系、添加好友/添加群。
 * 绑定的XXService是静态的，所以任何实例的getService()都能取到它（sendInfoFriendActivity就是new一个来取）。
 */
public class MainActivity extends Activity implements View.OnClickListener,
		IConnectionStatusCallback, FragmentCallBack {

	// 状态(status_mode) -> 图标
	public static HashMap<String, Integer> mStatusMap;
	static {
		mStatusMap = new HashMap<String, Integer>();
		for (StatusMode mode : StatusMode.values())
			mStatusMap.put(mode.name(), mode.getDrawableId());
	}
	private static final String[] ROSTER_QUERY = new String[] { "jid", "alias" };
	private static XXService mXxService;
	private TextView mTitleNameView;
	private Button mAddView;
	private ExpandableListView mRosterView;
	private ListView mRoomView;
	private groupAdapter mRoomAdapter;
	private HashMap<String, String> mUids;
	private Handler mHandler = new Handler();
	private ContentObserver mRosterObserver = new ContentObserver(mHandler) {
		@Override
		public void onChange(boolean selfChange) {
			updateRoster();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(PreferenceHelper.getTheme(this));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.systemcontact);
		XXApp.getInstance().addActivity(this);
		startService(new Intent(this, XXService.class));
		initView();
	}

	private void initView() {
		mTitleNameView = (TextView) findViewById(R.id.ivTitleName);
		mAddView = (Button) findViewById(R.id.show_right_fragment_btn);
		mRosterView = (ExpandableListView) findViewById(R.id.sys_contact1);
		mRoomView = (ListView) findViewById(R.id.group_listview);
		mRoomAdapter = new groupAdapter(this, Utils.childList);
		mRoomView.setAdapter(mRoomAdapter);
		findViewById(R.id.show_left_fragment_btn).setOnClickListener(this);
		findViewById(R.id.relatatePeople).setOnClickListener(this);
		findViewById(R.id.groupItem).setOnClickListener(this);
		mAddView.setOnClickListener(this);
		// 好友：按显示的名字找到账号
		mRosterView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				String name = (String) parent.getExpandableListAdapter().getChild(
						groupPosition, childPosition);
				startChat(mUids.get(name), name);
				return true;
			}
		});
		// 群：房间在conference服务上
		mRoomView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String room = Utils.childList.get(position);
				startChat(room + "@conference.ixrilor", room);
			}
		});
	}

	/** 好友和群两个列表的切换 */
	private void showRooms(boolean rooms) {
		mRoomView.setVisibility(rooms ? View.VISIBLE : View.GONE);
		mRosterView.setVisibility(rooms ? View.GONE : View.VISIBLE);
		mAddView.setText(rooms ? R.string.search_qqgroup
				: R.string.searchdialog_find_contact_new);
	}

	/** 花名册里的好友，名字用Utils.userinfo里的昵称（没有就用备注名），交给RelatorAdapter */
	private void updateRoster() {
		ArrayList<String> names = new ArrayList<String>();
		HashMap<String, String> uids = new HashMap<String, String>();
		// 设置里关掉“显示离线好友”时只列出在线的好友
		boolean all = PreferenceUtils.getPrefBoolean(this, "showOffline", true);
		Cursor cursor = getContentResolver().query(RosterProvider.CONTENT_URI, ROSTER_QUERY,
				all ? null : "status_mode <> ?",
				all ? null : new String[] { String.valueOf(StatusMode.offline.ordinal()) }, null);
		while (cursor.moveToNext()) {
			String uid = XMPPHelper.splitJidAndServer(cursor.getString(0));
			String name = Utils.userinfo.get(uid);
			if (TextUtils.isEmpty(name))
				name = cursor.getString(1);
			if (TextUtils.isEmpty(name) || uids.containsKey(name))
				name = uid;
			names.add(name);
			uids.put(name, uid);
		}
		cursor.close();
		mUids = uids;
		RelatorAdapter adapter = new RelatorAdapter(this, names, uids);
		mRosterView.setAdapter(adapter);
		for (int i = 0; i < adapter.getGroupCount(); i++)
			mRosterView.expandGroup(i);
	}

	/** 群列表：XXService登录时取到的MUCInfo.roomlist */
	private void updateRooms() {
		Utils.childList.clear();
		Utils.childList.addAll(MUCInfo.roomlist);
		mRoomAdapter.notifyDataSetChanged();
	}

	private void startChat(String jid, String name) {
		Intent intent = new Intent(this, ChatActivity.class);
		intent.setData(Uri.parse(jid));
		intent.putExtra(ChatActivity.INTENT_EXTRA_USERNAME, jid);
		intent.putExtra("nickname", name);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_left_fragment_btn:
			startActivity(new Intent(this, RecentChatActivity.class));
			finish();
			break;
		case R.id.show_right_fragment_btn:
			startActivity(new Intent(this,
					mRoomView.getVisibility() == View.VISIBLE ? addGroupActivity.class
							: addFriendActivity.class));
			finish();
			break;
		case R.id.relatatePeople:
		case R.id.groupItem:
			showRooms(v.getId() == R.id.groupItem);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		bindService(new Intent(this, XXService.class), mServiceConnection,
				Context.BIND_AUTO_CREATE);
		getContentResolver().registerContentObserver(RosterProvider.CONTENT_URI,
				true, mRosterObserver);
		updateRoster();
		updateRooms();
	}

	@Override
	protected void onPause() {
		super.onPause();
		getContentResolver().unregisterContentObserver(mRosterObserver);
		if (mXxService != null)
			mXxService.unRegisterConnectionStatusCallback();
		try {
			unbindService(mServiceConnection);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	// mXxService stays after the unbind, for getService() on other instances
	ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mXxService = ((XXService.XXBinder) service).getService();
			mXxService.registerConnectionStatusCallback(MainActivity.this);
			if (!mXxService.isAuthenticated()) {
				mXxService.Login(PreferenceUtils.getPrefString(MainActivity.this,
						"account", ""), PreferenceUtils.getPrefString(
						MainActivity.this, "password", ""));
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mXxService = null;
		}
	};

	@Override
	public void connectionStatusChanged(int connectedState, String reason) {
		switch (connectedState) {
		case XXService.CONNECTED:// 已连接
			mTitleNameView.setText(R.string.relatatePeople);
			updateRooms();
			break;
		case XXService.DISCONNECTED:// 未连接
			mTitleNameView.setText(R.string.login_prompt_no);
			break;
		case XXService.CONNECTING:// 连接中
			mTitleNameView.setText(R.string.login_prompt_msg);
			break;
		}
	}

	@Override
	public XXService getService() {
		return mXxService;
	}

	@Override
	public MainActivity getMainActivity() {
		return this;
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, SplashActivity.class);
		intent.putExtra("Psetting", "Psetting");
		startActivity(intent);
		finish();
	}
}
