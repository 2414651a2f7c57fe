/*
 * Collects an alias and group for a contact whose id arrives in the "uid123" extra, then asks
 * XXService to add it to the roster. initData gets the service through a MainActivity instance and
 * reads the id, and initView fills the group picker from the roster groups stored in
 * RosterProvider. Adding requires an authenticated service; either way the screen then goes to
 * MainActivity, while the return button and Back go to addFriendActivity. Setup errors are only
 * printed and the screen stays open.
 */
package com.ixrilor.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixrilor.R;
import com.ixrilor.app.XXApp;
import com.ixrilor.db.RosterProvider;
import com.ixrilor.manager.PreferenceHelper;
import com.ixrilor.service.XXService;
import com.ixrilor.view.GroupNameView;

import java.util.ArrayList;
import java.util.List;

public class sendInfoFriendActivity extends Activity implements
		View.OnClickListener {
	private EditText aliasInputField;
	private GroupNameView mGroupNameView;
	/**
	 * Only the id and group-name columns are read; the group column is also the sort key.
	 */
	private static final String[] GROUPS_QUERY = new String[] { "_id", "roster_group", };
	private MainActivity mMainActivity;
	private int mTheme;
	XXService mXxService;
	ImageView returnbtn;
	Button sendfriendButton;
	 String userString1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		 mTheme = PreferenceHelper.getTheme(this);
		  setTheme(mTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupbyfriend);
		try{
		 initData();
		initView();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initData() {
		XXApp.getInstance().addActivity(this);
		mMainActivity = new MainActivity();
		// mXxService may be null; both places that use it check for that first.
		mXxService = mMainActivity.getService();

		userString1 = getIntent().getStringExtra("uid123");

		getRosterGroups();
		if (mXxService != null && !mXxService.isAuthenticated()) {
		}
	}

	public void initView() {
		 aliasInputField = (EditText) findViewById(R.id.AddContactAlias_EditTextField);
		 mGroupNameView = (GroupNameView) findViewById(R.id.AddRosterItem_GroupName);
		 returnbtn=(ImageView) findViewById(R.id.returnback);
		 sendfriendButton = (Button) findViewById(R.id.sendInfo);
		 returnbtn.setOnClickListener(this);
		 sendfriendButton.setOnClickListener(this);
		 mGroupNameView.setGroupList(getRosterGroups());
	}

	/**
	 * Walks the cursor from first row to after-last, adding each row's group name in the sorted
	 * order returned; an empty cursor gives an empty list. The cursor is closed before returning.
	 */
	public List<String> getRosterGroups() {
		ArrayList<String> list = new ArrayList<String>();
		Cursor cursor = getContentResolver().query(RosterProvider.GROUPS_URI,
				GROUPS_QUERY, null, null, "roster_group");
		int idx = cursor
				.getColumnIndex("roster_group");
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			list.add(cursor.getString(idx));
		}
		cursor.close();
		return list;
	}
	
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.returnback:
				Intent intent1=new Intent(sendInfoFriendActivity.this, addFriendActivity.class);
				 startActivity(intent1);
				finish();
			 break;
			case R.id.sendInfo:
				String userString = userString1.toString();
				String aliasString = aliasInputField.getText().toString();
				String groupString = mGroupNameView.getGroupName();
				// The roster item is added only when the service exists and is authenticated;
				// otherwise a failure toast is shown.
				if (mXxService != null && mXxService.isAuthenticated()) {
					mXxService.addRosterItem(
							userString1.toString(),
							aliasInputField.getText()
									.toString(),
							mGroupNameView
									.getGroupName());
				} else {
					Toast.makeText(this, "添加好友失败", Toast.LENGTH_SHORT)
							.show();
				}
//				返回到好友列表
				Intent intent=new Intent(sendInfoFriendActivity.this, MainActivity.class);
				 startActivity(intent);
			finish();
			
		default:
			break;
		}

	}
   //手机/平板  back键监听
    public void onBackPressed() {  //捕捉back键实现和onclick()方法一样的效果
  	  // Back mirrors the return button and goes to addFriendActivity.
  	  Intent intent=new Intent(sendInfoFriendActivity.this, addFriendActivity.class);
  		startActivity(intent);
  	finish();
    }
   
    protected void onDestroy() {
  	super.onDestroy();
  	System.gc();
  }
}
