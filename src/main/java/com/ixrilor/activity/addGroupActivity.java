/*
 * Searches for a group chat room by name and shows it in the layout shared with the add-friend
 * page. The search button asks the conference service for the room's information, shows the row on
 * success and shows a toast on any error. The confirm button passes the typed name to the request
 * page under the same "uid123" key that the friend page uses.
 */
package com.ixrilor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrilor.R;
import com.ixrilor.app.XXApp;
import com.ixrilor.manager.PreferenceHelper;
import com.ixrilor.smack.XmppConnection;
import com.ixrilor.util.DialogUtil;

import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * 添加群页面
 */
public class addGroupActivity extends Activity implements View.OnClickListener{

	TextView tiltleTextView;
	Button cancelButton;
	Button search;
	EditText userId;
	Button agreeButton;
	LinearLayout addContact;
	ImageView imageView;
	TextView username;
	String userString;
	private Dialog msearchDialog;
	private int mTheme;
	ImageView  returnbtn;
	/**
	 * 创建方法
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so the layout inflates with it.
		mTheme = PreferenceHelper.getTheme(this);
		this.setTheme(mTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_contact);
		initView();

		if(msearchDialog != null && msearchDialog.isShowing()){
			msearchDialog.dismiss();
		}
	}

	/*
	 * 初始化View控件
	 * 绑定点击事件监听器
	 * 添加Activity
	 */
	public void initView(){
		XXApp.getInstance().addActivity(this);

		// Reuses the add-contact layout and only replaces the title text.
		tiltleTextView = (TextView)findViewById(R.id.add_view);
		tiltleTextView.setText("添加群");
		cancelButton =(Button) findViewById(R.id.close_seach);
		search =(Button) findViewById(R.id.search);
		userId =(EditText) findViewById(R.id.edit_note);
		addContact =(LinearLayout) findViewById(R.id.ll_user);
		imageView =(ImageView) findViewById(R.id.avatar);
		username =(TextView) findViewById(R.id.name);
		agreeButton =(Button) findViewById(R.id.indicator);
		returnbtn = (ImageView) findViewById(R.id.returnbtn1);
		
		//绑定点击事件监听器
		search.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		addContact.setOnClickListener(this);
		agreeButton.setOnClickListener(this);
		returnbtn.setOnClickListener(this);

		//加载搜索对话框
		msearchDialog=DialogUtil.getSearchDialog(this);
	}

	/**
	 * 查找到之后进行添加，
	 * 加list
	 * @param v 控件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.returnbtn1:
			Intent intent = new Intent(addGroupActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.search:
			//在群服务器上查询这个群，有就显示出来
			String room = userId.getText().toString().trim();
			try {
				// Any exception, whether the room is missing or the connection fails, is reported
				// as "group does not exist".
				MultiUserChat.getRoomInfo(XmppConnection.getConnection(), room + "@conference."
						+ XmppConnection.getConnection().getServiceName());
				username.setText(room);
				addContact.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				Toast.makeText(this, "该群不存在", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.close_seach:
			addContact.setVisibility(View.GONE);
			break;

		case R.id.indicator:
			// Passes the untrimmed field text under "uid123".
			Intent intent1 = new Intent(addGroupActivity.this,sendInfoFriendActivity.class);
			String uid = userId.getText().toString();
			intent1.putExtra("uid123", uid);
			startActivity(intent1);
			finish();
			addContact.setVisibility(View.GONE);
			break;
		default :
			break;
		}
	}

	

	/**
	 * 点击返回按钮
	 */
	@Override
	public void onBackPressed() {
		// Back always opens MainActivity and then finishes this page.
		Intent intent = new Intent(addGroupActivity.this,MainActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 释放内存剂
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
}
