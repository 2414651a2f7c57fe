/*
 * Connects XXService to the XMPP server and mirrors what arrives into local storage and shared
 * statics. login replaces the shared XmppConnection and clears RosterProvider and the Utils friend
 * maps. It installs the roster, message, presence and connection listeners before authenticating,
 * then copies every roster entry, starts accepting files, sends the configured presence and
 * fetches the room list. After that, listeners running on Smack's threads keep RosterProvider,
 * ChatProvider and Utils current and pass new messages and connection states to XXService. File
 * transfers run on their own threads and report through Msg and HttpRequestClient statics that
 * callers poll.
 */
package com.ixrilor.smack;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.ixrilor.db.ChatProvider;
import com.ixrilor.db.RosterProvider;
import com.ixrilor.entity.HttpRequestClient;
import com.ixrilor.entity.Msg;
import com.ixrilor.entity.Notice;
import com.ixrilor.group.MUCInfo;
import com.ixrilor.group.MUCPacketExtensionProvider;
import com.ixrilor.group.MUCfireExtension;
import com.ixrilor.group.RedfireExtension;
import com.ixrilor.group.myMemberProvice;
import com.ixrilor.service.XXService;
import com.ixrilor.util.PreferenceUtils;
import com.ixrilor.util.StatusMode;
import com.ixrilor.util.Utils;
import com.ixrilor.util.XMPPHelper;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.filetransfer.FileTransfer;
import org.jivesoftware.smackx.filetransfer.FileTransferListener;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.FileTransferNegotiator;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.filetransfer.IncomingFileTransfer;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;

/**
 * XXService的XMPP部分: login on the shared connection, the roster in RosterProvider (and the friend
 * list in Utils), messages in ChatProvider, friend requests as the roster.subscribe broadcast,
 * files by in-band bytestreams, the room list in MUCInfo.roomlist.
 */
public class SmackImpl {
	/** The resource of every login; a file goes to <jid>/ixrilor when the contact's presence is unknown. */
	public static final String XMPP_RESOURCE = "ixrilor";
	/**
	 * Action of the local broadcast that carries a friend request as the Notice extra "notice".
	 */
	public static final String ROSTER_SUBSCRIPTION = "roster.subscribe";
	/** ChatActivity.FILE_ROOT_PATH: received files are saved there under their name. */
	private static final String FILE_ROOT_PATH = Environment.getExternalStorageDirectory().getPath()
			+ "/chat/file";

	static {
		// Runs once, when the class loads, so the providers are registered before any login can
		// receive an answer to parse.
		ProviderManager pm = ProviderManager.getInstance();
		// the group list answer holds <muc><room account="..">room@conference.ixrilor</room>..</muc>
		pm.addIQProvider("muc", RedfireExtension.namespace, new MUCPacketExtensionProvider());
		// The same provider is registered under a second element name, so the room list answer
		// parses with either root element.
		pm.addIQProvider(RedfireExtension.elementName, RedfireExtension.namespace,
				new MUCPacketExtensionProvider());
		pm.addIQProvider(MUCfireExtension.elementName, MUCfireExtension.namespace, new myMemberProvice());
		// The negotiator offers only in-band bytestreams, so files pass through the server
		// connection rather than a direct socket.
		FileTransferNegotiator.IBB_ONLY = true;
	}

	private final XXService mService;
	private final ContentResolver mContentResolver;
	/**
	 * Set by login and set to null by logout. isAuthenticated copies it to a local so that a
	 * concurrent logout cannot null it between the check and the call.
	 */
	private XMPPConnection mXMPPConnection;
	private Roster mRoster;
	/**
	 * Account of the current login. Groupchat messages carry it as the sender nickname, which is
	 * how our own room echoes are recognised.
	 */
	private String mAccount = "";

	public SmackImpl(XXService service) {
		mService = service;
		mContentResolver = service.getContentResolver();
	}

	public synchronized void login(String account, String password) throws XMPPException {
		// Closing first makes getConnection build a new connection, so it picks up the current
		// host, port and reconnect preferences.
		XmppConnection.closeConnection();
		mXMPPConnection = XmppConnection.getConnection();
		mXMPPConnection.connect();
		mAccount = account;
		// The roster is rebuilt from scratch on each login, so contacts removed elsewhere do not
		// remain.
		mContentResolver.delete(RosterProvider.CONTENT_URI, null, null);
		Utils.list.clear();
		Utils.username.clear();
		Utils.userinfo.clear();
		mRoster = mXMPPConnection.getRoster();
		// In manual mode, subscription requests are not accepted automatically; they reach
		// mPresenceListener.
		mRoster.setSubscriptionMode(Roster.SubscriptionMode.manual);
		// Listeners are added before login so that no roster push or offline message delivered
		// during login is missed.
		mRoster.addRosterListener(mRosterListener);
		mXMPPConnection.addPacketListener(mMessageListener, new PacketTypeFilter(Message.class));
		mXMPPConnection.addPacketListener(mPresenceListener, new PacketTypeFilter(Presence.class));
		mXMPPConnection.addConnectionListener(mConnectionListener);
		try {
			mXMPPConnection.login(account, password, XMPP_RESOURCE);
		} catch (XMPPException e) {
			// On failure the connection is closed and the field set to null, and the exception
			// still reaches the caller.
			logout();
			throw e;
		}
		// getRoster() waits for the roster: it is in RosterProvider and Utils when login returns
		for (RosterEntry entry : mXMPPConnection.getRoster().getEntries())
			updateEntry(entry.getUser());
		new FileTransferManager(mXMPPConnection).addFileTransferListener(mFileListener);
		setStatusFromConfig();
		// Blocks for up to the packet reply timeout, so login returns only after the room list has
		// arrived or the wait has run out.
		requestRoomList();
	}

	public synchronized void logout() {
		XmppConnection.closeConnection();
		mXMPPConnection = null;
	}

	public boolean isAuthenticated() {
		XMPPConnection connection = mXMPPConnection;
		return connection != null && connection.isAuthenticated();
	}

	/** Sends the presence the status_mode preference names ("available", "xa" for hidden, ...). */
	public void setStatusFromConfig() {
		Presence presence = new Presence(Presence.Type.available);
		try {
			// Mode.valueOf needs the exact constant name. "xa" or "dnd" work; an unknown string
			// throws, and the catch falls back to available.
			presence.setMode(Presence.Mode.valueOf(PreferenceUtils.getPrefString(mService,
					"status_mode", "available")));
		} catch (IllegalArgumentException e) {
			presence.setMode(Presence.Mode.available);
		}
		mXMPPConnection.sendPacket(presence);
	}

	/** A chat message to a person, a groupchat message to a @conference room; stored with from_me 1. */
	public void sendMessage(String toJid, String body) {
		boolean room = toJid.contains("@conference");
		Message msg = new Message(toJid, room ? Message.Type.groupchat : Message.Type.chat);
		msg.setBody(body);
		// Stored before sending, so the message shows even when offline. GJid is our account for a
		// room and empty for a person.
		addChatMessage(toJid, room ? mAccount : "", body, 1, msg.getPacketID());
		// When not logged in, the message stays stored but no packet goes out.
		if (isAuthenticated())
			mXMPPConnection.sendPacket(msg);
	}

	/** Adds the entry to the roster and asks the contact for subscription. */
	public void addRosterItem(String user, String alias, String group) throws XMPPException {
		// A bare name gets the service name appended, e.g. "alice" becomes "alice@" followed by
		// the connection's service name.
		if (!user.contains("@"))
			user = user + "@" + mXMPPConnection.getServiceName();
		// An empty group means the entry is created in no group.
		mRoster.createEntry(user, alias, TextUtils.isEmpty(group) ? null : new String[] { group });
	}

	/** Stores a message; false when a message with this packet id is already there (room history). */
	private boolean addChatMessage(String jid, String gjid, String body, int fromMe, String pid) {
		// Only incoming messages with a packet id are checked. A room replaying its history
		// resends the same ids, and those copies are dropped.
		if (fromMe == 0 && pid != null) {
			Cursor c = mContentResolver.query(ChatProvider.CONTENT_URI, new String[] { "_id" },
					"jid = ? AND pid = ?", new String[] { jid, pid }, null);
			boolean known = c.getCount() > 0;
			c.close();
			if (known)
				return false;
		}
		ContentValues values = new ContentValues();
		values.put("date", System.currentTimeMillis());
		values.put("from_me", fromMe);
		values.put("jid", jid);
		values.put("GJid", gjid);
		values.put("message", body);
		// read copies from_me, so our own messages count as read and incoming ones as unread.
		values.put("read", fromMe);
		values.put("pid", pid);
		mContentResolver.insert(ChatProvider.CONTENT_URI, values);
		return true;
	}

	private void requestRoomList() {
		// Cleared first, so the list holds only this answer, or stays empty if none comes.
		MUCInfo.roomlist.clear();
		RedfireExtension iq = new RedfireExtension("");
		iq.setTo(mXMPPConnection.getServiceName());
		// The collector is created before sending, so the reply cannot arrive before anything is
		// listening for it.
		PacketCollector collector = mXMPPConnection.createPacketCollector(new PacketIDFilter(iq
				.getPacketID()));
		mXMPPConnection.sendPacket(iq);
		// MUCPacketExtensionProvider fills MUCInfo.roomlist while the answer is parsed
		collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		collector.cancel();
	}

	/** Writes the entry (alias, first group, presence) to RosterProvider and adds it to the friend list. */
	private synchronized void updateEntry(String jid) {
		RosterEntry entry = mRoster.getEntry(jid);
		// Null when the jid is no longer in the roster; nothing is written then.
		if (entry == null)
			return;
		String uid = XMPPHelper.splitJidAndServer(jid);
		ContentValues values = status(jid);
		values.put("jid", jid);
		values.put("alias", entry.getName() != null ? entry.getName() : uid);
		Iterator<RosterGroup> groups = entry.getGroups().iterator();
		// Only the first group is kept, and "" when the entry has none.
		values.put("roster_group", groups.hasNext() ? groups.next().getName() : "");
		// Update, then insert if no row changed, which keeps exactly one row per jid.
		if (mContentResolver.update(RosterProvider.CONTENT_URI, values, "jid = ?",
				new String[] { jid }) == 0)
			mContentResolver.insert(RosterProvider.CONTENT_URI, values);
		// Each uid joins the friend list once, so later presence or name updates do not change its
		// shown name.
		if (!Utils.userinfo.containsKey(uid)) {
			String name = XXService.getNickname(uid);
			if (TextUtils.isEmpty(name))
				name = values.getAsString("alias");
			// Keeps display names unique: if a second contact is also named "Tom", it is listed
			// under its uid instead.
			if (Utils.username.containsKey(name))
				name = uid;
			Utils.userinfo.put(uid, name);
			Utils.username.put(name, uid);
			Utils.list.add(name);
		}
	}

	/** status_mode (StatusMode ordinal) and status_message of the contact's best presence. */
	private ContentValues status(String jid) {
		// Roster.getPresence gives the contact's best presence, or an unavailable one when none is
		// known.
		Presence presence = mRoster.getPresence(jid);
		StatusMode mode = StatusMode.offline;
		if (presence.isAvailable())
			mode = presence.getMode() == null ? StatusMode.available : StatusMode.valueOf(presence
					.getMode().name());
		ContentValues values = new ContentValues();
		// The ordinal is stored, so the order of the StatusMode constants fixes the meaning of
		// stored rows.
		values.put("status_mode", mode.ordinal());
		values.put("status_message", presence.getStatus());
		return values;
	}

	private RosterListener mRosterListener = new RosterListener() {
		public void entriesAdded(Collection<String> jids) {
			for (String jid : jids)
				updateEntry(jid);
		}

		public void entriesUpdated(Collection<String> jids) {
			// updateEntry updates or inserts, so changed entries take the same path as new ones.
			entriesAdded(jids);
		}

		public void entriesDeleted(Collection<String> jids) {
			for (String jid : jids) {
				mContentResolver.delete(RosterProvider.CONTENT_URI, "jid = ?", new String[] { jid });
				// remove returns the display name, which is then taken out of the list and the
				// name map.
				String name = Utils.userinfo.remove(XMPPHelper.splitJidAndServer(jid));
				Utils.list.remove(name);
				Utils.username.remove(name);
			}
		}

		public void presenceChanged(Presence presence) {
			// Presence comes from a full JID, but rows are keyed by the bare JID. Only an existing
			// row is updated.
			String jid = StringUtils.parseBareAddress(presence.getFrom());
			mContentResolver.update(RosterProvider.CONTENT_URI, status(jid), "jid = ?",
					new String[] { jid });
		}
	};

	private PacketListener mMessageListener = new PacketListener() {
		public void processPacket(Packet packet) {
			Message msg = (Message) packet;
			// Messages without a body, such as chat states, and error messages are not stored.
			if (msg.getBody() == null || msg.getType() == Message.Type.error)
				return;
			// For groupchat, jid is the room and the resource is the sender's nickname in it.
			String jid = StringUtils.parseBareAddress(msg.getFrom());
			String gjid = "";
			if (msg.getType() == Message.Type.groupchat) {
				gjid = StringUtils.parseResource(msg.getFrom());
				// the room's subject, or our own message coming back (sendMessage stored it)
				if (gjid.length() == 0 || gjid.equals(mAccount))
					return;
			}
			// XXService is told only when the message was new, so replayed history raises no
			// notification.
			if (addChatMessage(jid, gjid, msg.getBody(), 0, msg.getPacketID()))
				mService.newMessage(jid, msg.getBody());
		}
	};

	/** 好友请求: noticeType 1, status 1, from the requester's JID. */
	private PacketListener mPresenceListener = new PacketListener() {
		public void processPacket(Packet packet) {
			Presence presence = (Presence) packet;
			// Only subscription requests; with manual mode they wait here for the user's answer.
			if (presence.getType() != Presence.Type.subscribe)
				return;
			Notice notice = new Notice();
			notice.setFrom(StringUtils.parseBareAddress(presence.getFrom()));
			notice.setNoticeType(1);
			notice.setStatus(1);
			// The Notice travels as an extra, so it must be Serializable or Parcelable.
			LocalBroadcastManager.getInstance(mService).sendBroadcast(new Intent(ROSTER_SUBSCRIPTION).setPackage(
					mService.getPackageName()).putExtra("notice", notice));
		}
	};

	private ConnectionListener mConnectionListener = new ConnectionListener() {
		// A plain close, as in logout, posts no state.
		public void connectionClosed() {
		}

		public void connectionClosedOnError(Exception e) {
			mService.postConnectionState(XXService.DISCONNECTED, XXService.reason(e));
		}

		public void reconnectingIn(int seconds) {
			mService.postConnectionState(XXService.CONNECTING, "");
		}

		public void reconnectionSuccessful() {
			// The presence is sent again because the connection is configured not to send one by
			// itself.
			setStatusFromConfig();
			mService.postConnectionState(XXService.CONNECTED, "");
		}

		public void reconnectionFailed(Exception e) {
			mService.postConnectionState(XXService.DISCONNECTED, XXService.reason(e));
		}
	};

	/** Accepts every file; it is saved in FILE_ROOT_PATH, Msg's RECIEVE_* statics tell the progress. */
	private FileTransferListener mFileListener = new FileTransferListener() {
		public void fileTransferRequest(final FileTransferRequest request) {
			// Each request gets its own thread, because accepting, receiving and follow all block.
			new Thread() {
				public void run() {
					// The RECIEVE_* statics are shared, so a second transfer at the same time
					// overwrites them.
					Msg.RECIEVE_FILE_NAME = request.getFileName();
					Msg.RECIEVE_PROGRESS = 0;
					Msg.RECIEVE_FILE_STATUS = "transfer";
					try {
						IncomingFileTransfer transfer = request.accept();
						new File(FILE_ROOT_PATH).mkdirs();
						transfer.recieveFile(new File(FILE_ROOT_PATH, request.getFileName()));
						follow(transfer, false);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Set even after an exception, so "done" means the transfer ended, not that it
					// succeeded.
					Msg.RECIEVE_FILE_STATUS = "done";
				}
			}.start();
		}
	};

	/** Waits for the transfer's end, keeping Msg's progress current. */
	private static void follow(FileTransfer transfer, boolean out) throws InterruptedException {
		// Polls every 200 ms. The progress fraction is scaled and truncated, e.g. 0.375 becomes
		// 37.
		while (!transfer.isDone()) {
			int progress = (int) (transfer.getProgress() * 100);
			if (out)
				Msg.TRANSFER_PROGRESS = progress;
			else
				Msg.RECIEVE_PROGRESS = progress;
			Thread.sleep(200);
		}
		// isDone also becomes true on error, cancel or refusal, so 100 means finished rather than
		// successful.
		if (out)
			Msg.TRANSFER_PROGRESS = 100;
		else
			Msg.RECIEVE_PROGRESS = 100;
	}

	/**
	 * Sends the file to the contact (in-band bytestream) in the background. HttpRequestClient.send
	 * is 0 until it has ended, then 1 with result "0" when the file arrived, "-1" otherwise (the
	 * contact offline, ...). Msg's TRANSFER_* statics tell the progress.
	 */
	public static void sendFile(final String jid, final File file) {
		// Set before the thread starts, so a caller that polls right away sees 0.
		HttpRequestClient.send = 0;
		Msg.TRANSFER_FILE_NAME = file.getName();
		Msg.TRANSFER_PROGRESS = 0;
		Msg.TRANSFER_STATUS = "transfer";
		new Thread() {
			public void run() {
				String result = "-1";
				try {
					XMPPConnection connection = XmppConnection.getConnection();
					Presence presence = connection.getRoster().getPresence(jid);
					// An available presence gives the full JID of the contact's best resource,
					// which the transfer needs. Otherwise the resource ixrilor is assumed.
					String to = presence.isAvailable() ? presence.getFrom() : StringUtils
							.parseBareAddress(jid) + "/" + XMPP_RESOURCE;
					OutgoingFileTransfer transfer = new FileTransferManager(connection)
							.createOutgoingFileTransfer(to);
					transfer.sendFile(file, file.getName());
					follow(transfer, true);
					// Only the complete status counts as arrival; error, refusal and cancel leave
					// "-1".
					if (transfer.getStatus() == FileTransfer.Status.complete)
						result = "0";
				} catch (Exception e) {
					e.printStackTrace();
				}
				Msg.TRANSFER_STATUS = "done";
				HttpRequestClient.result = result;
				// send is written last, so a poller that sees 1 also sees the result.
				HttpRequestClient.send = 1;
			}
		}.start();
	}

	/** The picture scaled down (by powers of two) until its longer side is at most maxSide; null if unreadable. */
	public static Bitmap decodeFile(File f, int maxSide) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the size and decodes no pixels; an unreadable file leaves the
		// sizes at or below zero.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getPath(), opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0)
			return null;
		int scale = 1;
		// Example: 3000×2000 with maxSide 800 gives 3000 > 800, then 1500 > 800, then 750 ≤ 800,
		// so the scale is 4.
		while (Math.max(opts.outWidth, opts.outHeight) / scale > maxSide)
			scale *= 2;
		// New options clear inJustDecodeBounds, so this pass decodes the pixels.
		opts = new BitmapFactory.Options();
		opts.inSampleSize = scale;
		return BitmapFactory.decodeFile(f.getPath(), opts);
	}
}
