/*
 * Robolectric tests for the settings screen. Each toggle writes its preference and shows the
 * stored state again when the screen is reopened. With a logged-in session, the toggles change the
 * service's message notification, its foreground state and the boot-time auto login. Skins restart
 * through SplashActivity and set the theme that later screens resolve. Other tests cover password
 * change, account switch, friend-request dialogs and the exit dialog. setUp clears
 * PreferenceHelper's static fields before each test, and loggedIn stores fresh credentials before
 * opening the screen and then waits for the service to log in.
 */
package com.ixrilor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixrilor.Host;
import com.ixrilor.R;
import com.ixrilor.activity.ChangePasswordActivity;
import com.ixrilor.activity.SplashActivity;
import com.ixrilor.activity.addGroupActivity;
import com.ixrilor.manager.PreferenceHelper;
import com.ixrilor.service.XXService;
import com.ixrilor.util.PreferenceUtils;


import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	private static final String PW = "pw1";
	/**
	 * SWITCHES and KEYS are parallel arrays, so SWITCHES[i] is stored under KEYS[i]; for example,
	 * index 3, new_msg_vibrator_switch, maps to "vibration_list". Both hold ten entries, and the
	 * loops index them together.
	 */
	private static final int[] SWITCHES = { R.id.show_offline_roster_switch, R.id.notify_run_background_switch,
			R.id.new_msg_sound_switch, R.id.new_msg_vibrator_switch, R.id.new_msg_led_switch, R.id.visiable_new_msg_switch,
			R.id.show_head_switch, R.id.connection_auto_switch, R.id.poweron_receiver_msg_switch, R.id.send_crash_switch };
	private static final String[] KEYS = { "showOffline", "foregroundService", "ringtone", "vibration_list", "led",
			"ticker", "show_my_head", "reconnect", "auto_start", "reportcrash" };
	private Application app;
	private XXService service;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The service returned here is the one that loggedIn waits on and that the notification,
		// foreground and logout checks use.
		service = Host.start();
		// PreferenceHelper keeps the preferences of the first context it saw: a former test's
		ReflectionHelpers.setStaticField(PreferenceHelper.class, "mEditor", null);
		ReflectionHelpers.setStaticField(PreferenceHelper.class, "mdPreferences", null);
	}

	private SettingsActivity open() {
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	private SettingsActivity loggedIn() throws Exception {
		String a = Host.account(PW);
		// commit() writes synchronously, so the account and password are stored before the screen
		// below is created.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("account", a).putString("password", PW).commit();
		SettingsActivity s = open();
		// The screen is opened first, and the method returns only once Host.loggedIn(service)
		// reports true.
		Host.await(() -> Host.loggedIn(service));
		return s;
	}

	@Test
	public void eachSwitchIsStoredAndShownAgain() {
		SettingsActivity s = open();
		boolean[] was = new boolean[SWITCHES.length];
		for (int i = 0; i < SWITCHES.length; i++) {
			CompoundButton sw = (CompoundButton) s.findViewById(SWITCHES[i]);
			// The state is recorded before the click, because the expected stored value is its
			// negation.
			was[i] = sw.isChecked();
			sw.performClick();
			// The old state is passed as the default, so a missing key also fails: with was=false
			// and no key, the read gives false but true is expected.
			assertEquals(KEYS[i], !was[i], PreferenceUtils.getPrefBoolean(app, KEYS[i], was[i]));
		}
		// A new activity instance must read all ten stored values back into its switches.
		s = open();
		for (int i = 0; i < SWITCHES.length; i++)
			assertEquals(KEYS[i], !was[i], ((CompoundButton) s.findViewById(SWITCHES[i])).isChecked());
	}

	@Test
	public void theSwitchesTheServiceHonoursChangeWhatTheyName() throws Exception {
		SettingsActivity s = loggedIn();
		// A start command with the toggles still at their initial state must put the service in
		// the foreground.
		service.onStartCommand(null, 0, 1);
		assertNotNull(shadowOf(service).getLastForegroundNotification());
		// Cleared so that getNextStartedService below sees only what the boot receiver starts.
		shadowOf(app).clearStartedServices();
		new XXService.BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		// With auto start at its initial state, the boot broadcast must start the service with
		// ACTION_AUTO_LOGIN.
		assertEquals(XXService.ACTION_AUTO_LOGIN, shadowOf(app).getNextStartedService().getAction());
		// Flips sound, vibration, ticker, foreground and auto start; the LED switch is left
		// unchanged.
		for (int id : new int[] { R.id.new_msg_sound_switch, R.id.new_msg_vibrator_switch, R.id.visiable_new_msg_switch,
				R.id.notify_run_background_switch, R.id.poweron_receiver_msg_switch })
			s.findViewById(id).performClick();
		XMPPConnection other = Host.connect();
		other.login(Host.account(PW), PW, "t");
		// The chat is sent from a second account to the logged-in account's JID in the ixrilor
		// domain.
		Message m = new Message(PreferenceUtils.getPrefString(app, "account", "") + "@ixrilor", Message.Type.chat);
		m.setBody("ping");
		other.sendPacket(m);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Polls until the new-message notification exists, because it arrives through the server
		// off the main thread.
		Host.await(() -> shadowOf(nm).getNotification(2) != null); // XXService's new-message id
		other.disconnect();
		Notification n = shadowOf(nm).getNotification(2);
		// After the flips, the defaults must be exactly sound and lights, with no vibration flag,
		// and the ticker must be absent.
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS, n.defaults);
		assertNull(n.tickerText);
		// The foreground toggle is now flipped, so another start command must take the service out
		// of the foreground.
		service.onStartCommand(null, 0, 2);
		assertTrue(shadowOf(service).isForegroundStopped());
		new XXService.BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		// With auto start flipped, a boot broadcast must start nothing.
		assertNull(shadowOf(app).getNextStartedService());
		// Logs out so the shared service does not stay signed in for the next test.
		service.logout();
	}

	@Test
	public void theFiveSkinsChangeTheThemeOfTheScreens() {
		// Each pair holds a button id and the style that button should apply, for example
		// black_skin with R.style.black.
		int[][] skins = { { R.id.black_skin, R.style.black }, { R.id.blue_skin, R.style.blue },
				{ R.id.green_skin, R.style.green }, { R.id.yellow_skin, R.style.yellow }, { R.id.defalut_skin, R.style.Default } };
		for (int[] skin : skins) {
			SettingsActivity s = open();
			s.findViewById(R.id.change_skin).performClick();
			s.findViewById(skin[0]).performClick();
			// Runs the posted work that starts SplashActivity and finishes the settings screen.
			ShadowLooper.idleMainLooper();
			assertEquals(SplashActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
			assertTrue(s.isFinishing());
			TypedValue shown = new TypedValue(), wanted = new TypedValue();
			// A screen opened after the choice must resolve windowBackground to the same value as
			// a theme built from the expected style alone.
			Robolectric.buildActivity(addGroupActivity.class).setup().get().getTheme()
					.resolveAttribute(android.R.attr.windowBackground, shown, true);
			Resources.Theme theme = app.getResources().newTheme();
			theme.applyStyle(skin[1], true);
			theme.resolveAttribute(android.R.attr.windowBackground, wanted, true);
			// Compares the resolved data rather than the TypedValue objects, which are different
			// instances.
			assertEquals(wanted.data, shown.data);
		}
	}

	@Test
	public void changePasswordAndSwitchAccount() throws Exception {
		SettingsActivity s = loggedIn();
		s.findViewById(R.id.set_changepassword).performClick();
		// The password option opens ChangePasswordActivity and finishes settings, so the screen is
		// opened again for the next step.
		assertEquals(ChangePasswordActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		assertTrue(s.isFinishing());
		s = open();
		s.findViewById(R.id.accountSetting).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("切换账号", ((TextView) d.findViewById(R.id.dialogTitle)).getText().toString());
		// Confirming the switch must log out, stop the service and store an empty password; the
		// "x" default makes a missing key fail.
		d.findViewById(R.id.dialogLeftBtn).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(service.isAuthenticated());
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertEquals("", PreferenceUtils.getPrefString(app, "password", "x"));
		// The intent that settings started is fed to a real SplashActivity, which must show the
		// login and register title and make its form area visible.
		SplashActivity login = Robolectric.buildActivity(SplashActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
		assertEquals("登录注册", ((TextView) login.findViewById(R.id.navigatelayout1).findViewById(R.id.ivTitleName)).getText().toString());
		assertTrue(login.findViewById(R.id.scrollAreaLayout).isShown());
	}

	@Test
	public void onlyTheAppsOwnFriendRequestsAreShown() throws Exception {
		// The settings screen opened here is the one that must receive or ignore the requests
		// below.
		loggedIn();
		app.sendBroadcast(new Intent("roster.subscribe")); // another app's, without a notice
		ShadowLooper.idleMainLooper();
		// No dialog means the screen ignored the bare broadcast.
		assertNull(ShadowDialog.getLatestDialog());
		XMPPConnection other = Host.connect();
		String b = Host.account(PW);
		other.login(b, PW, "t");
		Presence subscribe = new Presence(Presence.Type.subscribe);
		subscribe.setTo(PreferenceUtils.getPrefString(app, "account", "") + "@ixrilor");
		other.sendPacket(subscribe);
		// Polls until the subscribe presence from the second account produces an AlertDialog whose
		// message starts with that account's full JID.
		Host.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		assertEquals(b + "@ixrilor请求添加您为好友", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		other.disconnect();
		service.logout();
	}

	@SuppressWarnings("removal")
	@Test
	public void exitAsksThenLeaves() {
		SettingsActivity s = open();
		s.findViewById(R.id.exit_app).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		// Cancel closes the dialog without leaving.
		ask.findViewById(R.id.btnCancel).performClick();
		assertFalse(ask.isShowing());
		s.findViewById(R.id.exit_app).performClick();
		// The second click must reopen the same dialog object, because ask is reused; the confirm
		// click is expected to make Host.exit report "exit 0".
		assertEquals("exit 0", Host.exit(() -> ask.findViewById(R.id.btn_exit_comfirm).performClick()));
	}
}
