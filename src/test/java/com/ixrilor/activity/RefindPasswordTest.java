/*
 * Drives the password-recovery screen against the test server with a freshly registered account
 * whose number and phone form the right pair. press fills the three fields and clicks, click also
 * waits for the answering toast, and code asks for a code and reads it back from the server's SMS
 * log file. The first test follows a code through to a reset password that logs in; the second
 * checks each form refusal and the code's expiry.
 */
package com.ixrilor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixrilor.Host;
import com.ixrilor.R;
import com.ixrilor.service.XXService;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RefindPasswordTest {
	private XXService service;
	private refindPassword screen;
	private String number, phone;

	@Before
	public void setUp() throws Exception {
		service = Host.start();
		phone = RegisterAcivityTest.phone();
		number = RegisterAcivityTest.add("secret_1", phone);
		// Each test gets its own account and phone, so codes and SMS lines of other tests do not
		// match this pair.
		screen = Robolectric.buildActivity(refindPassword.class).setup().get();
	}

	/** Presses the button; the toast that answers (the server's answer comes off the main thread). */
	private String click(int button, String no, String ph, String code) throws Exception {
		press(button, no, ph, code);
		Host.await(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private void press(int button, String no, String ph, String code) {
		((EditText) screen.findViewById(R.id.number_qianqu)).setText(no);
		((EditText) screen.findViewById(R.id.number_phone)).setText(ph);
		((EditText) screen.findViewById(R.id.verification_code)).setText(code);
		// Cleared before the click so the wait in click sees only the toast this press brings.
		ShadowToast.reset();
		screen.findViewById(button).performClick();
	}

	/** Asks for a code for the right pair; the code the SMS brings. */
	private String code() throws Exception {
		press(R.id.verification_code_btn, number, phone, "");
		// The file's existence is awaited first because readAllBytes throws when it is missing.
		Host.await(() -> new File(RegisterAcivityTest.DATA, "sms.txt").exists() && sms("您的手机确认码为") != null);
		return sms("您的手机确认码为");
	}

	/** The last text the stand-in's SMS log holds for the phone after the given words. */
	private String sms(String words) throws Exception {
		String log = new String(Files.readAllBytes(new File(RegisterAcivityTest.DATA, "sms.txt").toPath()), "UTF-8");
		// Lines are phone, a field, then the words and the digits; phone is all digits so it needs
		// no escaping. The loop keeps the last match, so a newer code wins over an older one.
		Matcher m = Pattern.compile(phone + "\t[^\t]*\t" + words + "(\\d+)").matcher(log);
		String last = null;
		while (m.find())
			last = m.group(1);
		return last;
	}

	@Test
	public void aRightPairGetsACodeThatResetsThePassword() throws Exception {
		// An extra digit on the phone makes the pair wrong.
		assertEquals("千通号或手机号码有误", click(R.id.verification_code_btn, number, phone + "1", ""));
		String code = code();
		Button codeBtn = (Button) screen.findViewById(R.id.verification_code_btn);
		// After a code is sent the button counts down in seconds.
		assertTrue(codeBtn.getText().toString(), codeBtn.getText().toString().matches("请重新获取验证码\\d+秒"));
		assertEquals("验证码输入错误", click(R.id.submit_btn, number, phone, code + "0"));
		assertEquals("密码找回成功", click(R.id.submit_btn, number, phone, code));
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(screen.isFinishing());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
		assertEquals(View.VISIBLE, splash.findViewById(R.id.scrollAreaLayout).getVisibility());

		String password = sms("您的新密码为");
		assertEquals(-1, RegisterAcivityTest.login(service, number, "secret_1"));
		assertEquals(0, RegisterAcivityTest.login(service, number, password));
		service.logout();
	}

	@Test
	public void theFormsChecks() throws Exception {
		assertEquals("请输入千通号", click(R.id.verification_code_btn, "", phone, ""));
		assertEquals("请输入手机号", click(R.id.verification_code_btn, number, "", ""));
		String code = code();
		assertEquals("请输入验证码", click(R.id.submit_btn, number, phone, ""));
		assertEquals("手机号或千通号错误", click(R.id.submit_btn, number, phone + "1", code));
		// Moving the main looper's clock 61 seconds on ends the countdown, and the same code is
		// then refused as expired.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("获取验证码", ((Button) screen.findViewById(R.id.verification_code_btn)).getText().toString());
		assertEquals("验证码过期，请重新获取", click(R.id.submit_btn, number, phone, code));
	}
}
