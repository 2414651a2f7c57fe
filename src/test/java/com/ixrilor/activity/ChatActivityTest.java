/*
 * Exercises the chat screen between the app's logged-in account a and a second account b, driven
 * by a plain Smack connection, checking both what reaches b and what the screen and the chat
 * database show. setUp logs both sides in, makes them friends and points the app's preferences at
 * a; tearDown logs both out. open builds the chat the way the friend list does, column reads one
 * column of b's stored chat rows, sent takes the next message body b receives, and receive sends a
 * a typed JSON message from b. Tests cover text with faces, the face delete key, long-press copy
 * and delete, voice, pictures, files, location, received rows and offline refusal.
 */
package com.ixrilor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.ixrilor.Host;
import com.ixrilor.R;
import com.ixrilor.db.ChatProvider;
import com.ixrilor.entity.HttpRequestClient;
import com.ixrilor.entity.Msg;
import com.ixrilor.file.FormFiles;
import com.ixrilor.map.BaiduActivity;
import com.ixrilor.map.BaiduMapOverlayActivity;
import com.ixrilor.pictrue.AlbumActivity;
import com.ixrilor.service.XXService;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The chat screen between the app's account a and b, a plain Smack client that is a's friend. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
	/**
	 * Shared by both accounts created for each test.
	 */
	private static final String PW = "pw1";
	private Application app;
	private XXService service;
	private XMPPConnection other;
	private PacketCollector received;
	/**
	 * bJid is b's bare JID on the ixrilor domain, the value column matches against the jid column.
	 */
	private String a, b, bJid;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// as at the app's start: the poller that sendFile starts before the upload reads this flag,
		// which an earlier test's file would leave at 1
		HttpRequestClient.send = 0;
		service = Host.start();
		a = Host.account(PW);
		b = Host.account(PW);
		bJid = b + "@ixrilor";
		// commit writes synchronously, so the account and password are stored before any screen
		// reads them.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("account", a).putString("password", PW).commit();
		other = Host.connect();
		other.login(b, PW, "test");
		// Created before anything is sent, so every chat message b receives from then on is queued
		// for sent.
		received = other.createPacketCollector(new PacketTypeFilter(Message.class));
		service.Login(a, PW);
		// Login completes asynchronously; the roster item is added only once the service reports a
		// logged-in session.
		Host.await(() -> Host.loggedIn(service));
		service.addRosterItem(b, "bee", "friends");
	}

	@After
	public void tearDown() {
		service.logout();
		other.disconnect();
	}

	/** The chat as the friend list opens it (MainActivity.startChat), with the window focused. */
	private ChatActivity open(String uid) throws Exception {
		Intent intent = new Intent(app, ChatActivity.class).setData(Uri.parse(uid))
				.putExtra(ChatActivity.INTENT_EXTRA_USERNAME, uid).putExtra("nickname", "bee");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().windowFocusChanged(true).get();
		// The message list adapter is set after the screen starts, so callers wait for it before
		// touching rows.
		Host.await(() -> chat.mMsgListView.getAdapter() != null);
		return chat;
	}

	private List<String> column(String column) {
		List<String> values = new ArrayList<String>();
		// Ordered by _id, so index 0 is the oldest stored message for b and get(1) is the second.
		Cursor c = app.getContentResolver().query(ChatProvider.CONTENT_URI, new String[] { column }, "jid = ?",
				new String[] { bJid }, "_id");
		while (c.moveToNext())
			values.add(c.getString(0));
		c.close();
		return values;
	}

	private String sent() {
		// nextResult waits up to ten seconds and gives null on timeout, in which case getBody
		// throws and the test fails.
		Message m = (Message) received.nextResult(10000);
		return m.getBody();
	}

	/** Taps the cell at position on the face panel's first page (position XXApp.NUM is the delete key). */
	private static void face(ChatActivity chat, int position) {
		ViewGroup pager = (ViewGroup) chat.findViewById(R.id.face_pager);
		// The face pager's first child is the grid of the first face page.
		AdapterView<?> grid = (AdapterView<?>) pager.getChildAt(0);
		// The item id passed is the same number as the position.
		grid.performItemClick(grid.getChildAt(position), position, position);
	}

	/** The bottom row of the list, scrolled down to the newest message. */
	private static View lastRow(ChatActivity chat) {
		ListView list = chat.mMsgListView;
		// Selecting the last item and idling lets the ListView lay that row out, so its last child
		// is the newest message.
		list.setSelection(list.getCount() - 1);
		ShadowLooper.idleMainLooper();
		return list.getChildAt(list.getChildCount() - 1);
	}

	private static File png(File f) throws Exception {
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		// A real 40x30 PNG, so picture paths point at a decodable image.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}

	private static void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		// One event at (5, 5) with down time and event time both now, so a DOWN and a later UP can
		// be spaced by real sleeping.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
	}

	/** The result the screen opened for a result gives back to the chat. */
	private static void answer(ChatActivity chat, Intent request, Activity picker) {
		// Hands the picker's result code and data to the chat as the result of the original
		// request.
		shadowOf(chat).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	@Test
	public void textGoesBothWaysWithFacesAndIsMarkedRead() throws Exception {
		ChatActivity chat = open(b);
		assertEquals("bee", ((TextView) chat.findViewById(R.id.ivTitleName)).getText().toString());
		ImageView status = (ImageView) chat.findViewById(R.id.ivTitleStatus);
		// The status icon becomes visible once b's presence reaches a.
		Host.await(() -> status.getVisibility() == View.VISIBLE);
		assertEquals(R.drawable.status_online, shadowOf(status.getDrawable()).getCreatedFromResId());
		((EditText) chat.findViewById(R.id.input)).setText("hi");
		chat.findViewById(R.id.face_switch_btn).performClick();
		ShadowLooper.idleMainLooper();
		face(chat, 1);
		chat.findViewById(R.id.send).performClick();
		assertEquals("hi [f001] ", sent());
		// Sending clears the input field.
		assertEquals("", ((EditText) chat.findViewById(R.id.input)).getText().toString());
		Message reply = new Message(a + "@ixrilor", Message.Type.chat);
		reply.setBody("hello a");
		other.sendPacket(reply);
		// Two rows: a's sent message and b's reply.
		Host.await(() -> column("message").size() == 2);
		assertEquals("hello a", ((TextView) lastRow(chat).findViewById(R.id.textView2)).getText().toString());
		// The reply is stored unread and only turns read after a further second of main-looper
		// time with the chat open.
		assertEquals("0", column("read").get(1));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("1", column("read").get(1));
	}

	@Test
	public void emptyInputOrCancelledCameraSendsNothingAndDeleteKeyTakesAFaceWhole() throws Exception {
		ChatActivity chat = open(b);
		EditText input = (EditText) chat.findViewById(R.id.input);
		// Tapped with an empty input; the final empty-rows check shows this sent nothing.
		chat.findViewById(R.id.send).performClick();
		chat.findViewById(R.id.face_switch_btn).performClick();
		ShadowLooper.idleMainLooper();
		input.setText("ab");
		input.setSelection(2);
		// With the cursor at 2, the face code goes in at the cursor, after "ab".
		face(chat, 2);
		assertEquals("ab[f002]", input.getText().toString());
		input.getText().append("早");
		input.setSelection(8);
		// Position 20 is the delete key. The cursor at 8 sits right after the "]" of [f002], so
		// the whole face goes; the next press removes the single "b" before the cursor, and at
		// position 0 nothing is removed.
		face(chat, 20);
		assertEquals("ab早", input.getText().toString());
		face(chat, 20);
		assertEquals("a早", input.getText().toString());
		input.setSelection(0);
		face(chat, 20);
		assertEquals("a早", input.getText().toString());
		input.setText("a]"); // a "]" that closes no face goes alone
		input.setSelection(2);
		face(chat, 20);
		assertEquals("a", input.getText().toString());
		// the camera closed without a picture, after a face was inserted
		chat.findViewById(R.id.btn_take_picture).performClick();
		// The camera's result comes back cancelled with no data.
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertTrue(column("message").isEmpty());
	}

	@Test
	public void longPressCopiesOrDeletesAMessage() throws Exception {
		ChatActivity chat = open(b);
		((EditText) chat.findViewById(R.id.input)).setText("keep this");
		chat.findViewById(R.id.send).performClick();
		Host.await(() -> column("message").size() == 1);
		lastRow(chat).findViewById(R.id.textView2).performLongClick();
		// In the long-press popup button1 copies the text and button4 deletes the row, as the
		// assertions below show.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.button1).performClick();
		ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("keep this", clip.getPrimaryClip().getItemAt(0).getText().toString());
		lastRow(chat).findViewById(R.id.textView2).performLongClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.button4).performClick();
		assertTrue(column("message").isEmpty());
	}

	@Test
	public void voicePicturesCameraFileAndLocationAreSentAsTypedMessages() throws Exception {
		// An array so the listener lambda can increment it; it counts the files b has accepted.
		int[] files = { 0 };
		new FileTransferManager(other).addFileTransferListener(request -> {
			try {
				if (request.getFileName().equals("notes.txt"))
					Thread.sleep(3000); // b answers late: the row shows the transfer meanwhile
				// A unique cache name per file, so files that share a name do not overwrite each
				// other.
				request.accept().recieveFile(new File(app.getCacheDir(), "got" + System.nanoTime()));
				files[0]++;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		ChatActivity chat = open(b);
		// voice: hold the record button a second (the microphone writes the file meanwhile)
		chat.findViewById(R.id.btn_set_mode_voice).performClick();
		View record = chat.findViewById(R.id.record_button);
		// chat.path is the file this press records into; its registered media info gives it a 2000
		// ms duration.
		String voice = chat.path;
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(2000, 0));
		touch(record, MotionEvent.ACTION_DOWN);
		// Creates the empty file the recorder is meant to write, so it exists when the button is
		// released.
		new FileOutputStream(voice).close();
		Thread.sleep(1100);
		touch(record, MotionEvent.ACTION_UP);
		// Voice messages carry Msg.TYPE[0], pictures TYPE[2], files TYPE[3] and locations TYPE[4].
		assertEquals(Msg.TYPE[0], Msg.analyseMsgBody(sent()).getType());
		// album: the tenth picture is refused; seven taken back, two are sent
		File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
		// Ten pictures, one more than the album allows.
		for (int i = 0; i < 10; i++)
			png(new File(dcim, "p" + i + ".png"));
		chat.findViewById(R.id.btn_picture).performClick();
		Intent request = shadowOf(chat).getNextStartedActivityForResult().intent;
		AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, request).setup().get();
		AdapterView<?> grid = (AdapterView<?>) album.findViewById(R.id.showallphoto_myGrid);
		// All ten are tapped: nine are selected and the tenth is refused with the toast.
		for (int i = 0; i < 10; i++)
			grid.performItemClick(null, i, i);
		assertEquals("最多只能选择9张图片", ShadowToast.getTextOfLatestToast());
		// Tapping seven of the nine selected pictures again deselects them, leaving two to send.
		for (int i = 0; i < 7; i++)
			grid.performItemClick(null, i, i);
		album.findViewById(R.id.showallphoto_ok_button).performClick();
		answer(chat, request, album);
		// Each chosen picture goes out as its own message.
		for (int i = 0; i < 2; i++)
			assertEquals(Msg.TYPE[2], Msg.analyseMsgBody(sent()).getType());
		// camera
		chat.findViewById(R.id.btn_take_picture).performClick();
		request = shadowOf(chat).getNextStartedActivityForResult().intent;
		// The image is written where the camera request asked for it before RESULT_OK is reported.
		png(new File(((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(chat).receiveResult(request, Activity.RESULT_OK, null);
		assertEquals(Msg.TYPE[2], Msg.analyseMsgBody(sent()).getType());
		// as a user would, wait until the picture rows stop watching their transfer (a watcher polls
		// every 300 ms and marks the shared transfer status done when it ends)
		Thread.sleep(1000);
		// file: walk from / to it in FormFiles
		File doc = new File(Environment.getExternalStorageDirectory(), "notes.txt");
		FileOutputStream out = new FileOutputStream(doc);
		// 100000 zero bytes, so the file transfer is not instantaneous.
		out.write(new byte[100000]);
		out.close();
		chat.findViewById(R.id.btn_file).performClick();
		request = shadowOf(chat).getNextStartedActivityForResult().intent;
		FormFiles picker = Robolectric.buildActivity(FormFiles.class, request).setup().get();
		ListView dirs = (ListView) picker.findViewById(R.id.frmfiles_listview);
		// Walks the picker one path segment at a time from the root: the leading "/" is dropped,
		// each segment is found by exact match among the list's items and tapped, and tapping the
		// last one, the file, picks it.
		for (String name : doc.getPath().substring(1).split("/")) {
			int i = 0;
			while (!name.equals(dirs.getAdapter().getItem(i)))
				i++;
			dirs.performItemClick(null, i, i);
		}
		answer(chat, request, picker);
		Msg file = Msg.analyseMsgBody(sent());
		assertEquals(Msg.TYPE[3] + " notes.txt", file.getType() + " " + file.getpathName());
		TextView percent = (TextView) lastRow(chat).findViewById(R.id.percentage);
		Host.await(() -> percent.getVisibility() == View.VISIBLE);
		// Any whole number followed by %, so the check does not depend on how far the transfer has
		// got.
		assertTrue(percent.getText().toString(), percent.getText().toString().matches("\\d+%"));
		// location: the device's position, named by the map screen
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.2397);
		here.setLongitude(121.4906);
		// The simulated GPS fix is the position the map screen uses when its locate button is
		// tapped.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		chat.findViewById(R.id.btn_location).performClick();
		request = shadowOf(chat).getNextStartedActivityForResult().intent;
		ActivityController<BaiduActivity> mapScreen = Robolectric.buildActivity(BaiduActivity.class, request).setup();
		BaiduActivity map = mapScreen.get();
		ShadowLooper.idleMainLooper();
		map.findViewById(R.id.location_btn).performClick();
		answer(chat, request, map);
		// the closed map follows the device no more
		mapScreen.pause().stop().destroy();
		here.setLatitude(39.9);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		// After the map screen is destroyed, a new fix at latitude 39.9 and six seconds of
		// main-looper time leave its centre at 31.2397, which is 31239700 in microdegrees.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(31239700, ((MapView) map.findViewById(R.id.mapView)).getMapCenter().getLatitudeE6());
		assertEquals(Msg.TYPE[4], Msg.analyseMsgBody(sent()).getType());
		// Five files reached b (voice, two album pictures, the camera picture and notes.txt) and
		// six rows are stored, counting the location message.
		Host.await(() -> files[0] == 5 && column("message").size() == 6);
		View row = lastRow(chat);
		TextView place = (TextView) row.findViewById(R.id.tv_location);
		// The newest row shows the place name resolved for the sent coordinates.
		assertEquals("上海市黄浦区中山东一路", place.getText().toString());
		place.performClick();
		Intent show = shadowOf(chat).getNextStartedActivity();
		BaiduMapOverlayActivity shown = Robolectric.buildActivity(BaiduMapOverlayActivity.class, show).setup().get();
		// The overlay's title prints latitude and longitude to six decimals.
		assertEquals("纬度：31.239700 经度：121.490600", ((TextView) shown.findViewById(R.id.tv_title)).getText().toString());
	}

	/** b sends a typed message, as ChatActivity builds one. */
	private void receive(String type, String msg, String pathName, String filePath) {
		Message m = new Message(a + "@ixrilor", Message.Type.chat);
		// For location messages the place name goes in msg and latitude and longitude in the
		// pathName and filePath slots, as the received rows below read them.
		m.setBody(Msg.toJson(new Msg(a, msg, "1", b, type, pathName, "1", filePath, "1")));
		other.sendPacket(m);
	}

	@Test
	public void receivedRowsShowTheirOwnFilesAndPlaces() throws Exception {
		ChatActivity chat = open(b);
		// Files named in the received messages are placed under FILE_ROOT_PATH first, so the rows
		// have local copies to show.
		png(new File(ChatActivity.FILE_ROOT_PATH, "r.png"));
		File voice = new File(ChatActivity.FILE_ROOT_PATH, "r.amr");
		new FileOutputStream(voice).close();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
		File longVoice = new File(ChatActivity.FILE_ROOT_PATH, "long.amr");
		new FileOutputStream(longVoice).close();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(longVoice.getPath()), new ShadowMediaPlayer.MediaInfo(40000, 0));
		// Sent in order, so these become adapter positions 0 to 5.
		receive(Msg.TYPE[2], "", "r.png", "/b/DCIM/r.png");
		receive(Msg.TYPE[0], "", "r.amr", "/b/chat/r.amr");
		receive(Msg.TYPE[0], "", "long.amr", "/b/chat/long.amr");
		receive(Msg.TYPE[4], "成都", "30.6598", "104.0633");
		receive(Msg.TYPE[4], "西安", "34.2583", "108.9286");
		receive(Msg.TYPE[4], null, "0.0", "0.0");
		ListView list = chat.mMsgListView;
		// Rows are built straight from the adapter rather than taken from the list's children, so
		// rows off the screen can be checked too.
		Host.await(() -> chat.adapter.getCount() == 6);
		ImageView picture = (ImageView) chat.adapter.getView(0, null, list).findViewById(R.id.iv_sendPicture);
		assertTrue(shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.default_image);
		// The registered durations, 5000 and 40000 ms, show as whole seconds followed by two
		// apostrophes.
		assertEquals("5''", ((TextView) chat.adapter.getView(1, null, list).findViewById(R.id.tv_length)).getText().toString());
		assertEquals("40''", ((TextView) chat.adapter.getView(2, null, list).findViewById(R.id.tv_length)).getText().toString());
		View chengdu = chat.adapter.getView(3, null, list).findViewById(R.id.tv_location);
		// The last row, with a null name and coordinates 0.0, 0.0, shows the failed-location text
		// instead of a place.
		assertEquals("定位到当前位置失败", ((TextView) lastRow(chat).findViewById(R.id.tv_location)).getText().toString());
		chengdu.performClick();
		// The map intent carries the row's pathName value as lat.
		assertEquals(30.6598, shadowOf(chat).getNextStartedActivity().getDoubleExtra("lat", 0), 0);
		chengdu.performLongClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.button1).performClick();
		ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("成都", clip.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void fileToAnOfflineContactIsRefused() throws Exception {
		// b goes offline before the chat opens.
		other.disconnect();
		ChatActivity chat = open(b);
		File doc = new File(Environment.getExternalStorageDirectory(), "a.txt");
		FileOutputStream out = new FileOutputStream(doc);
		out.write(1);
		out.close();
		chat.findViewById(R.id.btn_file).performClick();
		// Result code 2 with filepath and fileSize extras is the file picker's answer; with b
		// offline the screen refuses the file with a toast.
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, 2,
				new Intent().putExtra("filepath", doc.getPath()).putExtra("fileSize", "0K"));
		Host.await(() -> "该文件类型不支持离线发送".equals(ShadowToast.getTextOfLatestToast()));
	}
}
