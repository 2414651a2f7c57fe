/*
 * Drives the change-password screen against a running service, with one freshly registered account
 * per test whose server password is secret_1. submit builds the screen once, with the account and
 * a chosen saved password in preferences, then refills the three fields and taps submit, returning
 * the newest toast. answer waits for the reply dialog the screen shows after the server responds.
 * Tests cover a successful change (saved preference, next screen and server logins), each local
 * check message in turn, a saved password the server refuses, and a server answer that is not a
 * number.
 */
package com.ixrilor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.ixrilor.Host;
import com.ixrilor.R;
import com.ixrilor.fragment.SettingsActivity;
import com.ixrilor.service.XXService;
import com.ixrilor.util.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {
	private XXService service;
	/**
	 * Built by the first submit call and reused by later calls in the same test, so only the first
	 * call's saved password ever reaches preferences.
	 */
	private ChangePasswordActivity screen;
	private String number;

	@Before
	public void setUp() throws Exception {
		service = Host.start();
		// Registers a new phone number whose password is secret_1, which every test below starts
		// from.
		number = RegisterAcivityTest.add("secret_1", RegisterAcivityTest.phone());
	}

	/** Opens the screen logged in as number with the saved password, fills it in and submits. */
	private String submit(String saved, String old, String pw, String pw2) {
		// The account and saved password are written before the screen is created, so the screen
		// starts up already logged in with them.
		if (screen == null) {
			PreferenceUtils.setPrefString(service, "account", number);
			PreferenceUtils.setPrefString(service, "password", saved);
			screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		}
		((EditText) screen.findViewById(R.id.oldpassword)).setText(old);
		((EditText) screen.findViewById(R.id.user_password)).setText(pw);
		((EditText) screen.findViewById(R.id.ensure_password)).setText(pw2);
		// Cleared so that a click that shows no toast returns null instead of a toast left over
		// from an earlier call.
		ShadowToast.reset();
		screen.findViewById(R.id.submit_btn).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	private AlertDialog answer() throws Exception {
		// The server's reply arrives asynchronously, so the dialog is awaited instead of being
		// read right after the click.
		Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void theNewPasswordReplacesTheOld() throws Exception {
		submit("secret_1", "secret_1", "secret_2", "secret_2");
		AlertDialog dialog = answer();
		assertEquals("密码修改成功！", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper after confirming the dialog runs the work queued by the click
		// before the preference and the started screen are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("secret_2", PreferenceUtils.getPrefString(screen, "password", ""));
		assertEquals(SettingsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// RegisterAcivityTest.login gives -1 here and 0 below, so the server now refuses the old
		// password and accepts only the new one.
		assertEquals(-1, RegisterAcivityTest.login(service, number, "secret_1"));
		assertEquals(0, RegisterAcivityTest.login(service, number, "secret_2"));
		service.logout();
	}

	@Test
	public void eachCheckShowsItsMessage() {
		// Each row passes every earlier check and fails exactly one, so the rows follow the order
		// of the screen's checks; for example "abc" passes the character rule but fails the 6-18
		// length rule, and a new password equal to the old one fails before the confirmation is
		// looked at.
		assertEquals("请输入原密码", submit("secret_1", "", "secret_2", "secret_2"));
		assertEquals("原密码输入错误", submit("secret_1", "secret_9", "secret_2", "secret_2"));
		assertEquals("请输入新密码", submit("secret_1", "secret_1", "", ""));
		assertEquals("新密码是由字母、数字、下划线组成，长度为6-18位", submit("secret_1", "secret_1", "新密码12", ""));
		assertEquals("新密码长度应为6-18位", submit("secret_1", "secret_1", "abc", ""));
		assertEquals("新密码和旧密码相同，请重新输入", submit("secret_1", "secret_1", "secret_1", ""));
		assertEquals("请输入确认新密码", submit("secret_1", "secret_1", "secret_2", ""));
		assertEquals("新密码和确认密码输入不一致", submit("secret_1", "secret_1", "secret_2", "secret_3"));
		// None of these submits reached the server, so no reply dialog was ever shown.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aSavedPasswordTheServerNoLongerHasFails() throws Exception {
		// The typed old password matches the saved one, so the request passes the local checks and
		// goes to the server, which refuses it; the account still accepts secret_1 afterwards.
		submit("stale_1", "stale_1", "secret_2", "secret_2");
		assertEquals("密码修改失败，请检查你的原密码是否正确", shadowOf(answer()).getMessage().toString());
		assertEquals(0, RegisterAcivityTest.login(service, number, "secret_1"));
		service.logout();
	}

	@Test
	public void anAnswerThatIsNoNumberIsAServerFault() throws Exception {
		// While the server's answer is an HTML page instead of a number, the submit's dialog shows
		// the maintenance message.
		assertEquals("服务器正在维护，请换个时间重试", RegisterAcivityTest.answering("<html>Service Unavailable</html>", () -> {
			submit("secret_1", "secret_1", "secret_2", "secret_2");
			return shadowOf(answer()).getMessage().toString();
		}));
	}
}
