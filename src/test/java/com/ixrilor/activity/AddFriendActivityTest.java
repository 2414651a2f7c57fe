/*
 * Runs the add-friend flow against live XMPP accounts. setUp makes three accounts, gives b a vCard
 * nickname and a listener that keeps the subscribe request b receives, puts c in a's roster under
 * group 同学 and saves a's credentials for the app's service. open builds MainActivity, waits for
 * the service to log in and follows the title button to addFriendActivity, and search types a text
 * and clicks search. Each test then reads the result row, the latest toast, the roster provider
 * and the intents the screens start.
 */
package com.ixrilor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrilor.Host;
import com.ixrilor.R;
import com.ixrilor.db.RosterProvider;
import com.ixrilor.service.XXService;
import com.ixrilor.util.PreferenceUtils;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.packet.VCard;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 添加好友: the search screen and sendInfoFriendActivity, from the friend list. */
@RunWith(RobolectricTestRunner.class)
public class AddFriendActivityTest {
	private static final String PW = "pw1";
	private XXService service;
	private XMPPConnection b, c;
	private String a;
	/**
	 * Set on smack's listener thread when b gets a subscribe presence; the found-account test
	 * waits for it to become non-null.
	 */
	private Presence request;

	/** Account a, with friend c in group 同学, logged in through the friend list; b (王五) online. */
	@Before
	public void setUp() throws Exception {
		service = Host.start();
		a = Host.account(PW);
		b = Host.connect();
		b.login(Host.account(PW), PW, "t");
		VCard card = new VCard();
		card.setNickName("王五");
		card.save(b);
		// Manual mode leaves incoming subscribe requests unanswered by b's roster, so the request
		// stays for the packet listener below to keep.
		b.getRoster().setSubscriptionMode(Roster.SubscriptionMode.manual);
		b.addPacketListener(new PacketListener() {
			public void processPacket(Packet packet) {
				if (((Presence) packet).getType() == Presence.Type.subscribe)
					request = (Presence) packet;
			}
		}, new PacketTypeFilter(Presence.class));
		c = Host.connect();
		c.login(Host.account(PW), PW, "t");
		// A separate session as a adds c to a's roster and is closed again; the app logs in as a
		// later, with the credentials saved below.
		XMPPConnection ca = Host.connect();
		ca.login(a, PW, "t");
		// getUser() is the full JID; cutting at '/' drops the resource and leaves the bare JID a
		// roster entry takes.
		ca.getRoster().createEntry(c.getUser().split("/")[0], "c", new String[] { "同学" });
		ca.disconnect();
		PreferenceUtils.setPrefString(service, "account", a);
		PreferenceUtils.setPrefString(service, "password", PW);
	}

	@After
	public void tearDown() {
		// Logs the app's service out and closes b and c, so the next test's setUp starts with
		// fresh sessions.
		service.logout();
		b.disconnect();
		c.disconnect();
	}

	/** The add-friend screen, opened by the friend list's title button once logged in. */
	private addFriendActivity open() throws Exception {
		MainActivity list = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The title button is pressed only once Host.loggedIn reports the service logged in, so
		// the search runs with a connected service.
		Host.await(() -> Host.loggedIn(service));
		list.findViewById(R.id.show_right_fragment_btn).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		return Robolectric.buildActivity(addFriendActivity.class, intent).setup().get();
	}

	private static void search(addFriendActivity screen, String text) {
		((EditText) screen.findViewById(R.id.edit_note)).setText(text);
		screen.findViewById(R.id.search).performClick();
	}

	@Test
	public void aFoundAccountIsAddedWithAliasAndGroupAndGetsTheRequest() throws Exception {
		addFriendActivity screen = open();
		// The part before '@' is b's account name, the text a user types into the search field.
		String user = b.getUser().split("@")[0];
		search(screen, user);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_user).getVisibility());
		// The result label joins the vCard nickname with the account in brackets, here 王五 followed
		// by (account).
		assertEquals("王五(" + user + ")", ((TextView) screen.findViewById(R.id.name)).getText().toString());
		screen.findViewById(R.id.indicator).performClick();
		Intent intent = shadowOf(screen).getNextStartedActivity();
		sendInfoFriendActivity send = Robolectric.buildActivity(sendInfoFriendActivity.class, intent).setup().get();
		((EditText) send.findViewById(R.id.AddContactAlias_EditTextField)).setText("老王");
		send.findViewById(R.id.sendInfo).performClick();
		Host.await(() -> request != null);
		// a holds only the account name, so the domain is appended, and the sender's resource is
		// cut off before comparing.
		assertEquals(a + "@ixrilor", request.getFrom().split("/")[0]);
		// Looks up b's row in the roster provider to check the alias typed on the send screen and
		// the group that was offered.
		Cursor row = send.getContentResolver().query(RosterProvider.CONTENT_URI, new String[] { "alias", "roster_group" },
				"jid = ?", new String[] { user + "@ixrilor" }, null);
		row.moveToFirst();
		assertEquals("老王 同学", row.getString(0) + " " + row.getString(1)); // the group offered from the roster
		row.close();
		// Once the request is sent, the send screen goes back to the friend list.
		assertEquals(MainActivity.class.getName(), shadowOf(send).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void emptyUnknownAndExistingFriendEachGetTheirMessage() throws Exception {
		addFriendActivity screen = open();
		search(screen, "");
		assertEquals("输入信息不能为空！", ShadowToast.getTextOfLatestToast());
		search(screen, c.getUser().split("@")[0]);
		assertEquals("该账号用户已经是您的好友", ShadowToast.getTextOfLatestToast());
		search(screen, "nobody" + System.nanoTime());
		assertEquals("该账户不存在", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, screen.findViewById(R.id.ll_user).getVisibility());
	}
}
