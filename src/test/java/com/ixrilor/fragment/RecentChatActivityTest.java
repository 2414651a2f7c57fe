/*
 * Runs the recent-chat screen as account a against the Host server, with b and c as separate Smack
 * connections logged in as fresh accounts. setUp stores a's credentials before building the
 * screen, which logs a in through the service. The tests then send chats or insert ChatProvider
 * rows and read the list back as name|message|unread strings. They cover unread counts and the
 * label for each message kind, opening and deleting conversations by tap or long press, rows of
 * any date, and the answers the friend-request dialog sends. tearDown logs the service out and
 * disconnects b and c.
 */
package com.ixrilor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrilor.Host;
import com.ixrilor.R;
import com.ixrilor.activity.ChatActivity;
import com.ixrilor.db.ChatProvider;
import com.ixrilor.entity.Msg;
import com.ixrilor.service.XXService;
import com.ixrilor.smack.XmppConnection;
import com.ixrilor.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** 最近聊天: account a on the screen, b and c plain clients. */
@RunWith(RobolectricTestRunner.class)
public class RecentChatActivityTest {
	private static final String PW = "pw1";
	private XXService service;
	private XMPPConnection b, c;
	private String a;
	private RecentChatActivity screen;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		service = Host.start();
		a = Host.account(PW);
		b = Host.connect();
		b.login(Host.account(PW), PW, "t");
		c = Host.connect();
		c.login(Host.account(PW), PW, "t");
		// The credentials must be stored before the screen is built, because building it logs a
		// in.
		PreferenceUtils.setPrefString(service, "account", a);
		PreferenceUtils.setPrefString(service, "password", PW);
		screen = Robolectric.buildActivity(RecentChatActivity.class).setup().get(); // logs a in
		list = (ListView) screen.findViewById(R.id.recent_listview);
		// Tests send nothing until the service reports a logged in.
		Host.await(() -> Host.loggedIn(service));
	}

	@After
	public void tearDown() {
		service.logout();
		b.disconnect();
		c.disconnect();
	}

	private void send(XMPPConnection from, String body) {
		// Chats are addressed to a's bare jid in the ixrilor domain.
		Message m = new Message(a + "@ixrilor", Message.Type.chat);
		m.setBody(body);
		from.sendPacket(m);
	}

	private static String typed(String type, String text) {
		// Wraps text as the JSON of a Msg of the given type; the other fields are fixed values
		// that the labels do not depend on.
		return Msg.toJson(new Msg("u", text, "12:00", "u", type, "f", "1", "/sdcard/f", "2026"));
	}

	/** name | message | unread of each row shown. */
	private String rows() {
		// Idling first applies pending list updates before the visible children are read.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView unread = (TextView) row.findViewById(R.id.unreadmsg);
			rows.add(text(row, R.id.recent_list_item_name) + "|" + text(row, R.id.recent_list_item_msg) + "|"
					+ (unread.getVisibility() == View.VISIBLE ? unread.getText() : ""));
		}
		return rows.toString();
	}

	private void awaitRows(String start) throws Exception {
		try {
			Host.await(() -> rows().startsWith(start));
		} catch (AssertionError e) {
			// On timeout, the error is rethrown with the rows currently shown, so the failure says
			// what was listed.
			throw new AssertionError(rows());
		}
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String user(XMPPConnection c) {
		// Drops the domain and resource, for example u@ixrilor/t becomes u.
		return c.getUser().split("@")[0];
	}

	/** Long press on the row, then the quick action's item with that text. */
	private void longPress(int position, String action) {
		list.getChildAt(position).performLongClick();
		View item = Host.find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), action);
		((View) item.getParent()).performClick();
	}

	@Test
	public void latestMessagesWithUnreadCountsOpenAndDelete() throws Exception {
		send(b, "你好");
		send(b, "在吗");
		// Both messages from b collapse into one row with unread 2; either body may be shown,
		// depending on arrival.
		Host.await(() -> rows().matches("\\[" + user(b) + "\\|(你好|在吗)\\|2\\]"));
		String[][] kinds = { { "picture", "[图片]" }, { "record", "[语音]" }, { "normalfile", "[文件]" }, { "location", "[位置消息]" } };
		for (int i = 0; i < kinds.length; i++) {
			// the earlier message of c has been read (as its chat does), so the new one is the unread one
			ContentValues read = new ContentValues();
			read.put("read", 1);
			// Marking c's earlier rows read before each send keeps its unread count at 1.
			screen.getContentResolver().update(ChatProvider.CONTENT_URI, read, "jid = ?", new String[] { c.getUser().split("/")[0] });
			// The file kind carries 发送文件 as its text, and the others carry x.
			send(c, typed(kinds[i][0], i == 2 ? "发送文件" : "x"));
			// c's newest message puts its row first, so startsWith checks only the top row.
			awaitRows("[" + user(c) + "|" + kinds[i][1] + "|1, ");
		}
		// b's row is now second, at position 1, and tapping it opens ChatActivity for b.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent chat = shadowOf(screen).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(user(b), chat.getStringExtra(ChatActivity.INTENT_EXTRA_USERNAME));

		longPress(1, "删除");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) dialog.findViewById(R.id.dialogText)).getText().toString().contains(user(b)));
		// The left button confirms the deletion; the list then shrinks to one row and b's rows
		// leave the provider.
		dialog.findViewById(R.id.dialogLeftBtn).performClick();
		Host.await(() -> list.getChildCount() == 1);
		Cursor left = screen.getContentResolver().query(ChatProvider.CONTENT_URI, null, "jid = ?",
				new String[] { user(b) + "@ixrilor" }, null);
		assertEquals(0, left.getCount());
		left.close();
	}

	@Test
	public void longPressOpensAndDeleteCanBeCancelled() throws Exception {
		send(b, "你好");
		Host.await(() -> list.getChildCount() == 1);
		longPress(0, "打开");
		assertEquals(user(b), shadowOf(screen).getNextStartedActivity().getStringExtra(ChatActivity.INTENT_EXTRA_USERNAME));
		longPress(0, "删除");
		// The right button cancels; b's row stays unchanged with unread 1 even after opening it
		// through the long press.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogRightBtn).performClick();
		assertEquals("[" + user(b) + "|你好|1]", rows());
	}

	@Test
	public void aMessageOfAnyDateIsListed() throws Exception {
		ContentValues row = new ContentValues();
		row.put("date", 1750215818825L); // 2025-06-18 03:03:38 UTC
		row.put("from_me", 1);
		row.put("jid", user(b) + "@ixrilor");
		row.put("message", "你好");
		row.put("read", 1);
		screen.getContentResolver().insert(ChatProvider.CONTENT_URI, row);
		// Only the row's appearance is checked, with no unread badge because read is 1.
		awaitRows("[" + user(b) + "|你好|]");
	}

	/**
	 * The dialog shown for that JID's request. The server may deliver a request twice (once at once,
	 * once more with the initial presence when it came in between), so the dialog is found by its text.
	 */
	private static AlertDialog request(String jid) throws Exception {
		// A one-element array lets the lambda hand the found dialog out.
		final AlertDialog[] found = new AlertDialog[1];
		Host.await(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d instanceof AlertDialog && (jid + "请求添加您为好友").equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))
					found[0] = (AlertDialog) d;
			return found[0] != null;
		});
		return found[0];
	}

	@Test
	public void friendRequestDialogAcceptsOrRefuses() throws Exception {
		final List<String> got = new ArrayList<String>(), sent = new ArrayList<String>();
		b.addPacketListener(new PacketListener() {
			// b records each presence it receives as type plus bare sender.
			public void processPacket(Packet p) {
				got.add(((Presence) p).getType() + " " + p.getFrom().split("/")[0]);
			}
		}, new PacketTypeFilter(Presence.class));
		XmppConnection.getConnection().addPacketSendingListener(new PacketListener() {
			public void processPacket(Packet p) {
				// Packets with no recipient are skipped here.
				if (p.getTo() != null) // the answers to requests, not the own presence
					sent.add(((Presence) p).getType() + " " + p.getTo());
			}
		}, new PacketTypeFilter(Presence.class));
		String bj = user(b) + "@ixrilor", cj = user(c) + "@ixrilor";
		Presence subscribe = new Presence(Presence.Type.subscribe);
		subscribe.setTo(a + "@ixrilor");
		b.sendPacket(subscribe);
		// Accepting must make b receive both subscribed and a's own subscribe back.
		request(bj).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.await(() -> got.contains("subscribed " + a + "@ixrilor") && got.contains("subscribe " + a + "@ixrilor"));

		// The same subscribe packet, still addressed to a, is now sent by c.
		c.sendPacket(subscribe);
		request(cj).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.await(() -> sent.contains("unsubscribe " + cj));
		// Sent presences in order: accepting sent subscribed and then subscribe to b, and refusing
		// sent only unsubscribe to c.
		assertEquals("[subscribed " + bj + ", subscribe " + bj + ", unsubscribe " + cj + "]", sent.toString());
	}
}
