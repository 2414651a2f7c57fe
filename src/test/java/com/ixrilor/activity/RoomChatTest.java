/*
 * Checks group chat end to end: a plain Smack connection for account b creates and configures a
 * room, account a logs in through XXService and opens the room from the group tab of MainActivity,
 * and the messages each side sends show up on the other side and in ChatProvider. A second join
 * after pause and resume must not store the room's history again, and a password-protected room
 * must fail to join with a toast.
 */
package com.ixrilor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrilor.Host;
import com.ixrilor.R;
import com.ixrilor.db.ChatProvider;
import com.ixrilor.service.XXService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** A room of the friend list's group tab, b (a plain Smack client) already in it. */
@RunWith(RobolectricTestRunner.class)
public class RoomChatTest {
	private static final String PW = "pw1";
	private XXService service;
	private XMPPConnection other;

	/**
	 * Runs after the test whatever its outcome, so neither login stays open for the next test.
	 */
	@After
	public void tearDown() {
		service.logout();
		other.disconnect();
	}

	private static List<String> rows(Application app, String jid) {
		List<String> rows = new ArrayList<String>();
		// Rows of the room, oldest first by _id, each as sender: message.
		Cursor c = app.getContentResolver().query(ChatProvider.CONTENT_URI, new String[] { "GJid", "message" },
				"jid = ?", new String[] { jid }, "_id");
		while (c.moveToNext())
			rows.add(c.getString(0) + ": " + c.getString(1));
		c.close();
		return rows;
	}

	@Test
	public void theRoomsChatJoinsItAndCarriesItsMessages() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		service = Host.start();
		// The nanoTime suffix gives a room no earlier run has used.
		String a = Host.account(PW), b = Host.account(PW), room = "r" + System.nanoTime(), jid = room + "@conference.ixrilor";
		other = Host.connect();
		other.login(b, PW, "test");
		MultiUserChat muc = new MultiUserChat(other, jid);
		muc.join(b); // creates it (the app itself only joins rooms)
		// Submitting an empty submit form accepts the default configuration, which unlocks a newly
		// created room for others to join.
		muc.sendConfigurationForm(new Form(Form.TYPE_SUBMIT));
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("account", a).putString("password", PW).commit();
		service.Login(a, PW);
		Host.await(() -> Host.loggedIn(service));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.groupItem).performClick();
		ListView rooms = (ListView) main.findViewById(R.id.group_listview);
		Host.await(() -> rooms.getChildCount() == 1);
		assertEquals(room, ((TextView) rooms.getChildAt(0).findViewById(R.id.group_contact_list)).getText().toString());
		rooms.performItemClick(rooms.getChildAt(0), 0, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).setup()
				.windowFocusChanged(true);
		ChatActivity chat = controller.get();
		assertEquals(room, ((TextView) chat.findViewById(R.id.ivTitleName)).getText().toString());
		List<String> occupants = new ArrayList<String>();
		for (Iterator<String> i = muc.getOccupants(); i.hasNext();)
			occupants.add(i.next());
		// a's occupant name in the room is its account name.
		assertTrue(occupants.toString(), occupants.contains(jid + "/" + a));
		Host.await(() -> chat.mMsgListView.getAdapter() != null);
		((EditText) chat.findViewById(R.id.input)).setText("hello room");
		chat.findViewById(R.id.send).performClick();
		Message got;
		do
			got = muc.nextMessage(5000);
		while (got.getBody() == null); // the room's own notices
		// The room relays a's message from its occupant jid.
		assertEquals(jid + "/" + a + " hello room", got.getFrom() + " " + got.getBody());
		muc.sendMessage("hi all");
		// The first row is a's own sent message, the second b's reply.
		Host.await(() -> rows(app, jid).size() == 2);
		assertEquals("[" + a + ": hello room, " + b + ": hi all]", rows(app, jid).toString());
		// coming back to the screen joins again; the history the room sends then is not stored twice
		controller.pause().resume();
		// Gives the new join time to receive the room's history before the rows are counted.
		Thread.sleep(1000);
		Host.await(() -> chat.mMsgListView.getAdapter().getCount() > 0);
		assertEquals(2, rows(app, jid).size());
		// a room with a password, which the app cannot join: the chat says so
		String locked = "l" + jid;
		MultiUserChat lockedRoom = new MultiUserChat(other, locked);
		lockedRoom.join(b);
		Form form = lockedRoom.getConfigurationForm().createAnswerForm();
		// Setting a room secret is what makes this room refuse the app.
		form.setAnswer("muc#roomconfig_roomsecret", "s");
		lockedRoom.sendConfigurationForm(form);
		Robolectric.buildActivity(ChatActivity.class, new Intent(app, ChatActivity.class).setData(Uri.parse(locked))
				.putExtra(ChatActivity.INTENT_EXTRA_USERNAME, locked)).setup();
		assertEquals("加入群聊失败", ShadowToast.getTextOfLatestToast());
	}
}
