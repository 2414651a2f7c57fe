/*
 * Searches for a user account by exact name and, on a match, shows a row that leads to the
 * add-friend request page. The search button shows a waiting dialog, runs searchFriend
 * synchronously on the UI thread and then dismisses the dialog. searchFriend asks the server's
 * search service for the name, then checks the result against the signed-in account and the
 * roster. The queryResult field keeps the last exact match between searches.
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
import com.ixrilor.service.XXService;
import com.ixrilor.smack.XmppConnection;
import com.ixrilor.util.DialogUtil;
import com.ixrilor.util.PreferenceUtils;
import com.ixrilor.util.Utils;

import java.util.Collection;
import java.util.Iterator;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.ReportedData;
import org.jivesoftware.smackx.search.UserSearchManager;

/**
 * 根据输入信息查询是否存在这个人
 */
public class addFriendActivity extends Activity implements View.OnClickListener{

	Button cancelButton;
	Button search;
	EditText userId;
	Button agreeButton;
	LinearLayout addContact;
	ImageView imageView;
	TextView username;
	/**
	 * searchFriend reads the stored account into a local variable with the same name, so this
	 * field is not written there.
	 */
	String userString;
	ImageView returnbtn;
	private int mTheme;
	private Dialog msearchDialog;

	/**
	 * 创建方法
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The theme is set before super.onCreate so the inflated layout uses it.
		mTheme = PreferenceHelper.getTheme(this);
		this.setTheme(mTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_contact);
		initView();

		// The dialog was only just created by initView, so this only hides it if it is already
		// showing.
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
	 * 查找到人之后对其进行加好友，
	 * 加list
	 * @param v 控件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.returnbtn1:
			Intent intent = new Intent(addFriendActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
			break;

		// The search runs on the UI thread between show and dismiss, so the screen blocks until
		// the server answers.
		case R.id.search:
			//弹出提示对话框
			if(msearchDialog != null && !msearchDialog.isShowing()){
				msearchDialog.show();
			}

			//查询用户
			searchFriend();

			//关闭提示对话框
			if(msearchDialog != null && msearchDialog.isShowing()){
				msearchDialog.dismiss();
			}

			break;

		case R.id.close_seach:
			addContact.setVisibility(View.GONE);
			break;

		case R.id.indicator:
			Intent intent1 = new Intent(addFriendActivity.this,sendInfoFriendActivity.class);
			// Forwards the raw field text, not queryResult, under the "uid123" key.
			String uid = userId.getText().toString();
			intent1.putExtra("uid123", uid);
			startActivity(intent1);
			addContact.setVisibility(View.GONE);
			finish();
			break;
		default :
			break;
		}
	}

	/**
	 * Never reset, so a match from an earlier search remains; it only counts when it equals the
	 * current input.
	 */
	private String queryResult = "";
	/**
	 * 根据输入信息查询是否存在这个人， 用UserSearchManager在服务器上搜索
	 */
	public void searchFriend(){
		String search_text  = userId.getText().toString();
		// Only a completely empty field is rejected; whitespace passes this check.
		if(search_text.equals("")){
			Toast.makeText(this, "输入信息不能为空！", Toast.LENGTH_SHORT).show();
			if(msearchDialog != null && msearchDialog.isShowing()){
				msearchDialog.dismiss();
			}
		}else{
			// With no connection, the server search is skipped and the previous queryResult is
			// compared instead.
			if(XmppConnection.getConnection() != null){
				//利用qq内的Connection
				XMPPConnection connection = XmppConnection.getConnection();
				UserSearchManager search = new UserSearchManager(connection);
				String searchService = XmppConnection.getConnection().getServiceName();
				try {
					// The search service address is "search." plus the service name, for example
					// "search.host" for the service "host".
					Form searchForm = search.getSearchForm("search." + XmppConnection.getConnection().getServiceName());
					Form answerForm = searchForm.createAnswerForm();
					answerForm.setAnswer("Username", true);
					// The search sends the trimmed text and matches on the Username field.
					answerForm.setAnswer("search", search_text.trim());

					ReportedData data = search.getSearchResults(answerForm, "search." + connection.getServiceName());
					Iterator<ReportedData.Row> it = data.getRows();
					ReportedData.Row row = null;
					// Keeps the last row whose Username equals the untrimmed input, so " bob" is
					// sent as "bob" but finds no match.
					while(it.hasNext()){
						row = it.next();
						String username = row.getValues("Username").next().toString();
						if (username.equals(search_text)) {
							queryResult = username;
						}
					}
				} catch (Exception e) {
					// Any search error ends here after a toast; onClick then closes the dialog.
					Toast.makeText(this, "查询出错啦",Toast.LENGTH_SHORT).show();
					return;
				}
			}

			// The signed-in account name is used to block adding oneself.
			String userString = PreferenceUtils.getPrefString(this,
					"account", "");
			Roster roster = XmppConnection.getConnection().getRoster();
			Collection<RosterEntry> rosterEntry = roster.getEntries();

			//判断这个人在花名册中是否存在
			if(queryResult.equals(search_text)){//判断输入的信息在后台是否存在
				if (queryResult.equals(userString)) {
					Toast.makeText(this, "不能添加自己为好友",Toast.LENGTH_SHORT).show();
					return;
				}
				Iterator<RosterEntry> iterator = rosterEntry.iterator();//遍历roster
				while (iterator.hasNext()) {
					RosterEntry entry = iterator.next();
					String username = entry.getUser();
					// Roster users are full addresses, so "bob" matches "bob@host" but not
					// "bobby@host".
					if (username.startsWith(queryResult + "@")) {
						Toast.makeText(this, "该账号用户已经是您的好友",Toast.LENGTH_SHORT).show();
						msearchDialog.dismiss();

						//关闭提示对话框
						if(msearchDialog != null && msearchDialog.isShowing()){
							msearchDialog.dismiss();
						}

						return;
					}
				}
			}else{

				//关闭提示对话框
				if(msearchDialog != null && msearchDialog.isShowing()){
					msearchDialog.dismiss();
				}

				Toast.makeText(this, "该账户不存在", Toast.LENGTH_SHORT).show();
				msearchDialog.dismiss();
				return;
			}
			String uid = userId.getText().toString();
			String name = XXService.getNickname(uid);
			// Caches the nickname, which may be null, in the shared friend list under the raw
			// input.
			Utils.friendList.put(uid, name);
			// Shows "nickname(uid)", or only the uid when the nickname is null or empty.
			if(name!=null&&!name.equals("")){
				username.setText(name+"("+uid+")");
			}else{
				username.setText(uid);
			}
			addContact.setVisibility(View.VISIBLE);

			//关闭提示对话框
			if(msearchDialog != null && msearchDialog.isShowing()){
				msearchDialog.dismiss();
			}
		}

	}

	/**
	 * 点击返回按钮
	 */
	@Override
	public void onBackPressed() {
		// Back always opens MainActivity and then finishes this page.
		Intent intent = new Intent(addFriendActivity.this,MainActivity.class);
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
