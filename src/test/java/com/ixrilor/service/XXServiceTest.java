package com.ixrilor.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.ixrilor.Host;
import com.ixrilor.db.ChatProvider;
import com.ixrilor.db.RosterProvider;
import com.ixrilor.entity.Notice;
import com.ixrilor.group.MUCInfo;
import com.ixrilor.util.StatusMode;
import com.ixrilor.util.Utils;

import java.util.Arrays;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** XXService against the running server stand-in (stubs/server, c2s 127.0.0.1:15222). */
@RunWith(RobolectricTestRunner.class)
public class XXServiceTest {
	private static final String PW = "pw1";
	private Application app;
	private XXService service;
	private XMPPConnection other; // the other account, a plain Smack client
	private int state;
	private String reason;
	private Notice notice;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("xmpp_host", "127.0.0.1")
				.putString("xmpp_port", "15222").commit();
		service = Robolectric.buildService(XXService.class).create().get();
		service.registerConnectionStatusCallback((s, r) -> { state = s; reason = r; });
	}

	@After
	public void tearDown() {
		service.logout();
		if (other != null)
			other.disconnect();
	}

	private void client(String user) throws Exception {
		other = Host.connect();
		other.login(user, PW, "test");
	}

	private int login(String user, String password) throws Exception {
		state = 1;
		service.Login(user, password);
		Host.await(() -> state != 1);
		return state;
	}

	/** The columns of the row for jid, null when there is none. */
	private String[] row(Uri uri, String jid, String... columns) {
		Cursor c = app.getContentResolver().query(uri, columns, "jid = ?", new String[] { jid }, null);
		try {
			if (!c.moveToFirst())
				return null;
			String[] values = new String[columns.length];
			for (int i = 0; i < values.length; i++)
				values[i] = c.getString(i);
			return values;
		} finally {
			c.close();
		}
	}

	@Test
	public void goodPasswordLogsInWrongOneFailsWithTheServersReason() throws Exception {
		String a = Host.account(PW);
		assertEquals(0, login(a, PW));
		assertTrue(service.isAuthenticated());
		service.logout();
		assertEquals(-1, login(a, "wrong"));
		assertTrue(reason, reason.startsWith("SASL authentication PLAIN failed"));
	}

	@Test
	public void messageIsStoredForSenderAndReceiver() throws Exception {
		String a = Host.account(PW), b = Host.account(PW), body = "hello " + b;
		login(a, PW);
		service.sendMessage(b + "@ixrilor", body);
		String[] sent = row(ChatProvider.CONTENT_URI, b + "@ixrilor", "from_me", "message");
		assertArrayEquals(new String[] { "1", body }, sent);
		service.logout();
		assertEquals(0, login(b, PW)); // offline message
		Host.await(() -> row(ChatProvider.CONTENT_URI, a + "@ixrilor") != null);
		String[] got = row(ChatProvider.CONTENT_URI, a + "@ixrilor", "from_me", "read", "message");
		assertArrayEquals(new String[] { "0", "0", body }, got);
	}

	@Test
	public void subscriptionRequestIsBroadcast() throws Exception {
		String a = Host.account(PW), b = Host.account(PW);
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				notice = (Notice) intent.getSerializableExtra("notice");
			}
		}, new IntentFilter("roster.subscribe"));
		login(b, PW);
		client(a);
		Presence subscribe = new Presence(Presence.Type.subscribe);
		subscribe.setTo(b + "@ixrilor");
		other.sendPacket(subscribe);
		Host.await(() -> notice != null);
		assertEquals(a + "@ixrilor", notice.getFrom());
		assertEquals(1, notice.getNoticeType().intValue());
		assertEquals(1, notice.getStatus().intValue());
	}

	@Test
	public void addedContactAndItsPresenceReachTheRoster() throws Exception {
		String a = Host.account(PW), b = Host.account(PW);
		client(a); // accepts every subscription request
		login(b, PW);
		service.addRosterItem(a, "alias", "friends");
		String online = "" + StatusMode.available.ordinal();
		Host.await(() -> Arrays.equals(new String[] { online }, row(RosterProvider.CONTENT_URI, a + "@ixrilor", "status_mode")));
		assertArrayEquals(new String[] { "alias", "friends" },
				row(RosterProvider.CONTENT_URI, a + "@ixrilor", "alias", "roster_group"));
		assertTrue(Utils.list.contains("alias")); // no nickname in a's vCard
		assertEquals(a, Utils.username.get("alias"));
	}

	@Test
	public void roomListArrivesAfterLogin() throws Exception {
		String a = Host.account(PW), room = "r" + System.nanoTime();
		client(a);
		MultiUserChat muc = new MultiUserChat(other, room + "@conference.ixrilor");
		muc.join(a); // creates it (Smack 3's create() misreads the several status codes prosody sends)
		muc.sendConfigurationForm(new Form(Form.TYPE_SUBMIT));
		assertEquals(0, login(Host.account(PW), PW));
		assertTrue(MUCInfo.roomlist.toString(), MUCInfo.roomlist.contains(room));
	}
}
