/*
 * Reaches addGroupActivity through MainActivity's group tab and title button. It checks what the
 * screen passes on, what a room search shows, and where close and back lead. open starts the
 * service each time and keeps it in the field, so the search test can wait for its login and log
 * it out. That test first creates a multi-user chat room with another account, so a search for its
 * name has something to find.
 */
package com.ixrilor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrilor.Host;
import com.ixrilor.R;
import com.ixrilor.service.XXService;
import com.ixrilor.util.PreferenceUtils;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 添加群 as MainActivity's group tab opens it: the typed number goes on to sendInfoFriendActivity. */
@RunWith(RobolectricTestRunner.class)
public class AddGroupActivityTest {
	/**
	 * Set by each open; only the search test reads it, to wait for login and to log out.
	 */
	private XXService service;

	private addGroupActivity open() {
		service = Host.start(); // the service the friend list binds
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Switching to the group tab first makes the same title button start addGroupActivity
		// instead of the add-friend screen, as the assertion below checks.
		main.findViewById(R.id.groupItem).performClick();
		main.findViewById(R.id.show_right_fragment_btn).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(addGroupActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(addGroupActivity.class, intent).setup().get();
	}

	/**
	 * The class name of the activity g started last; the close and back checks compare it with
	 * MainActivity.
	 */
	private static String next(addGroupActivity g) {
		return shadowOf(g).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void passesTheTypedNumberToSendInfo() {
		addGroupActivity g = open();
		assertEquals("添加群", ((TextView) g.findViewById(R.id.add_view)).getText().toString());
		((EditText) g.findViewById(R.id.edit_note)).setText("10001");
		g.findViewById(R.id.indicator).performClick();
		Intent intent = shadowOf(g).getNextStartedActivity();
		assertEquals(sendInfoFriendActivity.class.getName(), intent.getComponent().getClassName());
		// The typed number travels to sendInfoFriendActivity as extra uid123, and the add-group
		// screen finishes right after starting it.
		assertEquals("10001", intent.getStringExtra("uid123"));
		assertTrue(g.isFinishing());
	}

	@Test
	public void searchShowsAGroupOfTheServer() throws Exception {
		XMPPConnection c = Host.connect();
		c.login(Host.account("pw1"), "pw1", "t");
		// nanoTime gives each run a room name of its own, so the search must find the room made
		// just now.
		String room = "g" + System.nanoTime();
		MultiUserChat muc = new MultiUserChat(c, room + "@conference.ixrilor");
		muc.join("c"); // creates it
		// Submitting an empty submit form takes the default room configuration, which opens a
		// newly created room to other users.
		muc.sendConfigurationForm(new Form(Form.TYPE_SUBMIT));
		// The credentials are saved before open, so the service started there can log in for the
		// search.
		PreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), "account", Host.account("pw1"));
		PreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), "password", "pw1");
		addGroupActivity g = open();
		// The searches only start after the service reports login.
		Host.await(() -> Host.loggedIn(service));
		View row = g.findViewById(R.id.ll_user);
		((EditText) g.findViewById(R.id.edit_note)).setText("nosuch" + System.nanoTime());
		g.findViewById(R.id.search).performClick();
		assertEquals("该群不存在", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, row.getVisibility());
		((EditText) g.findViewById(R.id.edit_note)).setText(room);
		g.findViewById(R.id.search).performClick();
		assertEquals(View.VISIBLE, row.getVisibility());
		assertEquals(room, ((TextView) g.findViewById(R.id.name)).getText().toString());
		service.logout();
		c.disconnect();
	}

	@Test
	public void closeHidesTheRowBackReturnsToTheList() {
		addGroupActivity g = open();
		View row = g.findViewById(R.id.ll_user);
		// Forces the result row visible so the close button has something to hide.
		row.setVisibility(View.VISIBLE);
		g.findViewById(R.id.close_seach).performClick();
		assertEquals(View.GONE, row.getVisibility());
		g.findViewById(R.id.returnbtn1).performClick();
		assertEquals(MainActivity.class.getName(), next(g));
		assertTrue(g.isFinishing());
		// The first screen is finishing after the return button, so a fresh one is opened to check
		// back on its own.
		g = open();
		g.onBackPressed();
		assertEquals(MainActivity.class.getName(), next(g));
		assertTrue(g.isFinishing());
	}
}
