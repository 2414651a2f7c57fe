/*
 * Tests the home screen's login panel against a service started fresh for each test and logged out
 * after it. start builds the home screen and drains the main looper, home also opens the login
 * panel, and login types both fields and taps the panel's login button, found by its label. Tests
 * cover a good login and the saved credentials refilling the panel, refusals for empty fields and
 * a wrong password, a silent server timing out, going on to the screen that asked for login, and
 * hidden login sending an xa presence without saving the password.
 */
package com.ixrilor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.ixrilor.Host;
import com.ixrilor.R;
import com.ixrilor.fragment.SettingsActivity;
import com.ixrilor.service.XXService;
import com.ixrilor.util.PreferenceUtils;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The login panel of the home screen (SplashActivity) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private static final String PW = "pw1";
	private XXService service;

	@Before
	public void setUp() {
		service = Host.start();
	}

	@After
	public void tearDown() {
		service.logout();
	}

	/** The home screen started with the caller's intent. */
	private static SplashActivity start(Intent intent) {
		SplashActivity home = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
		// Drains work queued during setup so the screen has settled before it is used.
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	/** The home screen with its login panel opened by the 登录 tile. */
	private static SplashActivity home(Intent intent) {
		SplashActivity home = start(intent);
		home.findViewById(R.id.collection).performClick();
		return home;
	}

	private static void login(SplashActivity home, String account, String password) {
		((EditText) home.findViewById(R.id.account_input)).setText(account);
		((EditText) home.findViewById(R.id.password)).setText(password);
		// The login button is located by its text within the scroll area.
		Host.find(home.findViewById(R.id.scrollAreaLayout), "登录").performClick();
	}

	private static void awaitToast(final String text) throws Exception {
		Host.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void goodLoginReturnsHomeAndTheSavedPasswordFillsThePanelAgain() throws Exception {
		String a = Host.account(PW);
		SplashActivity home = home(new Intent());
		login(home, a, ""); // refused before it reaches the service
		login(home, a, PW);
		// Login finishes off the main thread, so the success toast is awaited.
		awaitToast("登录成功");
		assertTrue(service.isAuthenticated());
		// On success the login panel is hidden and the picture layout shown.
		assertEquals(View.GONE, home.findViewById(R.id.scrollAreaLayout).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.pictureactivitylayout).getVisibility());
		// A second home screen fills the panel back from the saved account and password.
		SplashActivity again = home(new Intent());
		assertEquals(a, ((EditText) again.findViewById(R.id.account_input)).getText().toString());
		assertEquals(PW, ((EditText) again.findViewById(R.id.password)).getText().toString());
	}

	@Test
	public void emptyFieldsAndAWrongPasswordAreRefused() throws Exception {
		String a = Host.account(PW);
		SplashActivity home = home(new Intent());
		login(home, "", PW);
		assertEquals(home.getString(R.string.null_account_prompt), ShadowToast.getTextOfLatestToast());
		login(home, a, "");
		assertEquals(home.getString(R.string.password_input_prompt), ShadowToast.getTextOfLatestToast());
		login(home, a, "wrong");
		// A wrong password's toast carries the SASL failure text, and the panel stays open.
		Host.await(() -> ShadowToast.getTextOfLatestToast().startsWith("SASL authentication PLAIN failed"));
		assertEquals(View.VISIBLE, home.findViewById(R.id.scrollAreaLayout).getVisibility());
	}

	@Test
	public void noAnswerIn20sTimesOut() throws Exception {
		// Listens on an ephemeral loopback port with a backlog of 1 and never replies; the
		// xmpp_port preference points the app at it.
		ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		PreferenceUtils.setPrefString(service, "xmpp_port", "" + silent.getLocalPort());
		try {
			SplashActivity home = home(new Intent());
			login(home, Host.account(PW), PW);
			silent.accept(); // connected, never answered
			long start = System.currentTimeMillis();
			String timeout = home.getString(R.string.timeout_try_again);
			// Polls every 100 ms, idling the main looper so a posted toast appears, and fails past
			// 25 s; the later check that more than 19 s passed brackets a 20 s timeout.
			while (!timeout.equals(ShadowToast.getTextOfLatestToast())) {
				assertTrue(System.currentTimeMillis() - start < 25000);
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertTrue(System.currentTimeMillis() - start > 19000);
		} finally {
			silent.close();
		}
	}

	@Test
	public void loginGoesOnToTheScreenThatAskedForIt() throws Exception {
		String a = Host.account(PW);
		SplashActivity home = start(new Intent());
		home.findViewById(R.id.setting_layout).performClick(); // no saved password: the panel
		login(home, a, PW);
		Host.await(() -> shadowOf(home).peekNextStartedActivity() != null);
		assertEquals(SettingsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// Logged out so the second login starts from a signed-out service.
		service.logout();
		SplashActivity union = start(new Intent().putExtra("lianmeng", "lianmeng")); // unionActivity's "my union"
		login(union, a, PW);
		// From the union entry the home screen finishes itself and starts the union screen with
		// the myagent extra.
		Host.await(() -> union.isFinishing());
		Intent next = shadowOf(union).getNextStartedActivity();
		assertEquals(unionActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("myagent", next.getStringExtra("myagent"));
	}

	@Test
	public void hiddenLoginWithoutSavedPasswordSendsXa() throws Exception {
		String a = Host.account(PW), b = Host.account(PW);
		XMPPConnection ca = Host.connect(), cb = Host.connect();
		try {
			ca.login(a, PW, "t");
			cb.login(b, PW, "t");
			Roster roster = cb.getRoster();
			roster.createEntry(a + "@ixrilor", a, null); // a's client accepts: b sees a's presence
			// b must first see a online, so that a's later switch to xa shows as a change of
			// presence mode.
			Host.await(() -> roster.getPresence(a + "@ixrilor").isAvailable());
			// a's plain client leaves, so the app's login is a's only session.
			ca.disconnect();
			SplashActivity home = home(new Intent());
			home.findViewById(R.id.auto_save_password).performClick(); // checked at first
			home.findViewById(R.id.hide_login).performClick();
			login(home, a, PW);
			awaitToast("登录成功");
			// With saving unchecked and hidden login on, an empty password and status mode xa are
			// stored, b sees a as xa, and a new panel shows no password.
			assertEquals("", PreferenceUtils.getPrefString(home, "password", "?"));
			assertEquals("xa", PreferenceUtils.getPrefString(home, "status_mode", "?"));
			Host.await(() -> roster.getPresence(a + "@ixrilor").getMode() == Presence.Mode.xa);
			assertEquals("", ((EditText) home(new Intent()).findViewById(R.id.password)).getText().toString());
		} finally {
			cb.disconnect();
		}
	}
}
