/*
 * Tests the register screen and holds helpers the other screen tests share: a phone number
 * generator, direct account creation, a login through XXService, and a way to make every HTTP
 * request receive a fixed page. register rebuilds the screen, fills a valid form and waits for the
 * answer dialog; refused fills a form and returns the toast that rejects it. The server's data
 * directory DATA is shared with the tests, which read its SMS log and place control files in it.
 */
package com.ixrilor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ixrilor.Host;
import com.ixrilor.R;
import com.ixrilor.service.XXService;
import com.ixrilor.util.EncryptionHttp;
import com.ixrilor.util.PreferenceUtils;
import com.ixrilor.util.Utils;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterAcivityTest {
	/**
	 * Starts at the current time in milliseconds so numbers differ from one run to the next.
	 */
	private static final AtomicLong NEXT_PHONE = new AtomicLong(System.currentTimeMillis());
	/**
	 * The server's data directory, taken from IXRILOR_SERVER_DIR when that is set.
	 */
	public static final File DATA = new File(System.getenv().getOrDefault("IXRILOR_SERVER_DIR", "/tmp/ixrilor-server"));
	private RegisterAcivity screen;
	private XXService service;

	@Before
	public void setUp() {
		service = Host.start();
	}

	private void fill(String pw, String pw2, String nick, String phone, String email, boolean agree) {
		// The screen is built once and reused until register sets it to null.
		if (screen == null)
			screen = Robolectric.buildActivity(RegisterAcivity.class).setup().get();
		((EditText) screen.findViewById(R.id.user_name)).setText("张三");
		((EditText) screen.findViewById(R.id.user_password)).setText(pw);
		((EditText) screen.findViewById(R.id.ensure_password)).setText(pw2);
		((EditText) screen.findViewById(R.id.user_nickname)).setText(nick);
		((EditText) screen.findViewById(R.id.user_private_phone)).setText(phone);
		((EditText) screen.findViewById(R.id.user_email)).setText(email);
		((CheckBox) screen.findViewById(R.id.checkbox)).setChecked(agree);
		screen.findViewById(R.id.submit_btn).performClick();
	}

	private String refused(String pw, String pw2, String nick, String phone, String email, boolean agree) {
		ShadowToast.reset();
		fill(pw, pw2, nick, phone, email, agree);
		// A refused form must leave the submit button enabled for another try.
		assertTrue(screen.findViewById(R.id.submit_btn).isEnabled());
		return ShadowToast.getTextOfLatestToast();
	}

	/** Registers through the screen; the message of the dialog that answers. */
	private String register(String pw, String phone) throws Exception {
		// The dialog shown before the click is kept so the wait below recognizes only a newer one.
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		screen = null;
		fill(pw, pw, "小张", phone, "zs@example.com", true);
		// ProgressDialog is an AlertDialog too, so the progress shown while the request runs must
		// be skipped to reach the answer.
		Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** A new account made as the register screen makes it (userService add); its number. */
	public static String add(String pw, String phone) throws Exception {
		return Host.off(() -> EncryptionHttp.executeHttpGet("http://203.0.113.10:9090/plugins/userService/userservice?type=add"
				+ "&secret=YOUR_SECRET&password=" + EncryptionHttp.encryption(pw) + "&name=%E5%BC%A0%E4%B8%89"
				+ "&email=zs%40example.com&phone=" + phone + "&nicename=%E5%B0%8F%E5%BC%A0&outreg=1")).replaceAll("\\D", "");
	}

	/** Logs in through XXService.Login: 0 connected, -1 refused. */
	public static int login(XXService service, String user, String pw) throws Exception {
		// 1 marks no answer yet; the callback overwrites it with the status the service reports.
		final int[] state = { 1 };
		service.registerConnectionStatusCallback((s, r) -> state[0] = s);
		// Waits out any login still running, then logs out, so the status awaited belongs to this
		// Login call.
		Host.await(() -> !Host.logins());
		service.logout();
		service.Login(user, pw);
		Host.await(() -> state[0] != 1);
		return state[0];
	}

	/** Runs call while every HTTP request gets body from a faulty server (a page of its own, not the stand-in's answer). */
	public static <T> T answering(String body, Callable<T> call) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every path gets the same body with status 200.
		server.createContext("/", x -> {
			byte[] b = body.getBytes("UTF-8");
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		server.start();
		ProxySelector host = ProxySelector.getDefault();
		// All URIs are routed through the local server as an HTTP proxy, so any host the app asks
		// answers with body.
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				host.select(uri); // the host's main-thread rule
				return List.of(new Proxy(Proxy.Type.HTTP, server.getAddress()));
			}

			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			return call.call();
		} finally {
			// Restored even when call throws, so later requests go by the host's selector again.
			ProxySelector.setDefault(host);
			server.stop(0);
		}
	}

	/** A new 11-digit mobile number: 13 and nine digits of a clock that counts on from this JVM's start. */
	public static String phone() {
		// The counter taken modulo a billion gives nine digits, zero-padded by %09d; a counter of
		// 1700000000124 gives 13000000124.
		return String.format("13%09d", NEXT_PHONE.incrementAndGet() % 1000000000L);
	}

	@Test
	public void aGoodFormGetsANumberThatLogsIn() throws Exception {
		String message = register("secret_1", phone());
		assertTrue(message, message.startsWith("注册成功！您的千渠通帐号和会员卡号同为："));
		// The success message's prefix holds no digits, so stripping everything else leaves the
		// account number.
		String number = message.replaceAll("\\D", "");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(number, PreferenceUtils.getPrefString(screen, "account", ""));
		assertEquals(SplashActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		// Cleared so the nickname checked below can only come from this login.
		Utils.users.clear();
		assertEquals(0, login(service, number, "secret_1"));
		assertEquals("小张", Utils.users.get("nickname"));
		service.logout();
	}

	@Test
	public void eachCheckShowsItsMessage() {
		String p = phone();
		assertEquals("请输入密码", refused("", "", "n", p, "", true));
		// Chinese characters break the letter, digit and underscore rule before length is checked;
		// the next two are 5 and 19 characters, just outside 6 to 18.
		assertEquals("密码是由字母、数字、下划线组成，长度为6-18位", refused("密码123456", "", "n", p, "", true));
		assertEquals("密码长度应为6-18位", refused("abc12", "", "n", p, "", true));
		assertEquals("密码长度应为6-18位", refused("abcdefghij123456789", "", "n", p, "", true));
		assertEquals("请输入确认密码", refused("abc123", "", "n", p, "", true));
		assertEquals("两次输入的密码不一致", refused("abc123", "abc124", "n", p, "", true));
		assertEquals("请输入昵称", refused("abc123", "abc123", "", p, "", true));
		assertEquals("请输入电话号码", refused("abc123", "abc123", "n", "", "", true));
		assertEquals("错误的电话号码", refused("abc123", "abc123", "n", "12-34", "", true));
		assertEquals("错误的邮件地址", refused("abc123", "abc123", "n", p, "a@b", true));
		assertEquals("请阅读并接受千渠通用户注册协议", refused("abc123", "abc123", "n", p, "a@b.cn", false));
	}

	@Test
	public void anAnswerThatIsNoNumberIsASystemError() throws Exception {
		// A page that is no number is answered with the system error dialog.
		assertEquals("系统错误", answering("<html>Service Unavailable</html>", () -> register("secret_1", phone())));
		assertTrue(screen.findViewById(R.id.submit_btn).isEnabled());
	}

	@Test
	public void theServersRefusalsShowTheirDialogs() throws Exception {
		String p = phone();
		String number = register("secret_1", p).replaceAll("\\D", "");
		// The same phone registers twice; the third attempt is refused.
		register("secret_1", p);
		assertEquals("亲，您的手机号已经注册了2个千通账号，换个手机号试试。感谢您的关注！", register("secret_1", p));
		assertTrue(screen.findViewById(R.id.submit_btn).isEnabled());

		File numbers = new File(DATA, "numbers.txt"), maintenance = new File(DATA, "maintenance");
		try {
			// While numbers.txt holds this line the server has no number to give; it is deleted
			// afterwards so later registrations work normally.
			Files.write(numbers.toPath(), ("10001-" + number).getBytes());
			assertEquals("注册账号失败，没有通号", register("secret_1", phone()));
		} finally {
			numbers.delete();
		}
		try {
			// The maintenance file pauses registration until it is removed.
			Files.write(maintenance.toPath(), "paused".getBytes());
			assertEquals("亲，系统维护中，暂停注册，感谢您的关注！", register("secret_1", phone()));
		} finally {
			maintenance.delete();
		}
	}
}
