/*
 * Tests the contact list and the group list. The first test builds an account with two friends
 * whose vCards carry Chinese nicknames, opens the contact screen from home, and checks that
 * friends appear under the first letter of their names' pinyin, that tapping one opens a chat, and
 * that an offline friend is hidden while showOffline is false. The others check that the group
 * list shows MUCInfo.roomlist as set, and that a failed saved login leaves the title at the
 * not-connected prompt. tearDown logs the service out and disconnects every client friend opened.
 */
package com.ixrilor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrilor.Host;
import com.ixrilor.R;
import com.ixrilor.group.MUCInfo;
import com.ixrilor.service.XXService;
import com.ixrilor.sysContact.SysContactActivity;
import com.ixrilor.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.packet.VCard;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** 联系人: the friend list the home screen opens (SysContactActivity, a MainActivity). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private static final String PW = "pw1";
	private XXService service;
	/**
	 * Every connection friend opens is kept here so tearDown can close them all.
	 */
	private final List<XMPPConnection> clients = new ArrayList<XMPPConnection>();

	@After
	public void tearDown() {
		service.logout();
		for (XMPPConnection c : clients)
			c.disconnect();
	}

	/** A new account, logged in as a plain client, with that nickname in its vCard. */
	private XMPPConnection friend(String nickname) throws Exception {
		XMPPConnection c = Host.connect();
		clients.add(c);
		c.login(Host.account(PW), PW, "t");
		VCard card = new VCard();
		card.setNickName(nickname);
		card.save(c);
		return c;
	}

	private static void texts(View v, List<String> out) {
		if (v instanceof TextView)
			out.add(((TextView) v).getText().toString());
		// Depth-first walk that collects each TextView's text in layout order, giving each letter
		// heading followed by the names under it.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			texts(((ViewGroup) v).getChildAt(i), out);
	}

	@Test
	public void contactsShowTheRosterUnderPinyinLettersAndOpenTheChat() throws Exception {
		service = Host.start();
		String a = Host.account(PW);
		XMPPConnection ca = Host.connect();
		ca.login(a, PW, "t");
		XMPPConnection zhang = friend("张三"), li = friend("李四");
		final Roster roster = ca.getRoster();
		roster.createEntry(zhang.getUser().split("/")[0], null, null); // the friends' clients accept
		roster.createEntry(li.getUser().split("/")[0], null, null);
		// a's own client leaves before the app logs in as a from the saved preferences.
		ca.disconnect();
		PreferenceUtils.setPrefString(service, "account", a);
		PreferenceUtils.setPrefString(service, "password", PW);

		SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
		home.findViewById(R.id.thecontact).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(SysContactActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<SysContactActivity> controller = Robolectric.buildActivity(SysContactActivity.class, intent).setup();
		SysContactActivity contacts = controller.get();
		final ExpandableListView list = (ExpandableListView) contacts.findViewById(R.id.sys_contact1);
		// Two groups, L and Z, appear once the service has logged in and loaded the roster.
		Host.await(() -> Host.loggedIn(service) && list.getExpandableListAdapter().getGroupCount() == 2);
		shadowOf(Looper.getMainLooper()).idle();
		List<String> shown = new ArrayList<String>();
		texts(list, shown);
		assertEquals("[L, 李四, Z, 张三]", shown.toString());

		// Flat position 3 in [L, 李四, Z, 张三] is 张三's row.
		list.performItemClick(list.getChildAt(3), 3, 0); // 张三
		Intent chat = shadowOf(contacts).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		ChatActivity screen = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
		assertEquals("张三", ((TextView) screen.findViewById(R.id.ivTitleName)).getText().toString());

		// 显示离线好友 off (设置): 李四, gone offline, is left out until it is on again
		PreferenceUtils.setPrefBoolean(service, "showOffline", false);
		li.disconnect();
		// With offline friends hidden, 李四 going offline removes the whole L group, leaving one.
		Host.await(() -> list.getExpandableListAdapter().getGroupCount() == 1);
		PreferenceUtils.setPrefBoolean(service, "showOffline", true);
		// Pausing and resuming makes the screen reload the list with the setting back on,
		// restoring the L group.
		controller.pause().resume();
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void theGroupListKeepsItsRoomsWhenOneIsAskedFor() {
		service = Host.start();
		// roomlist is static, so it is cleared before the two rooms are added, dropping any left
		// by other tests.
		MUCInfo.roomlist.clear();
		MUCInfo.roomlist.add("一班");
		MUCInfo.roomlist.add("二班");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.groupItem).performClick();
		ListView rooms = (ListView) main.findViewById(R.id.group_listview);
		assertEquals("一班", rooms.getItemAtPosition(0));
		assertEquals("二班", rooms.getItemAtPosition(1));
		assertEquals(2, rooms.getCount());
	}

	@Test
	public void aFailedSavedLoginShowsNotConnected() throws Exception {
		service = Host.start();
		PreferenceUtils.setPrefString(service, "account", Host.account(PW));
		PreferenceUtils.setPrefString(service, "password", "wrong");
		// The wrong saved password makes the automatic login fail, after which the title shows the
		// login_prompt_no string.
		MainActivity list = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView title = (TextView) list.findViewById(R.id.ivTitleName);
		Host.await(() -> list.getString(R.string.login_prompt_no).equals(title.getText().toString()));
	}
}
