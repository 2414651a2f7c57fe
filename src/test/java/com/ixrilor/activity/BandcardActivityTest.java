/*
 * Checks bandcardActivity's identity form against the card service. A valid ID number and name
 * pair is accepted, shown masked and locked on the next open, and read back by
 * XXService.getMyCard. Malformed, empty or refused input each gets its own toast. Each test starts
 * with a new account, password pw1234 saved and any loaded card forgotten.
 */
package com.ixrilor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.ixrilor.Host;
import com.ixrilor.R;
import com.ixrilor.entity.StringUtil;
import com.ixrilor.service.XXService;
import com.ixrilor.util.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BandcardActivityTest {
	/**
	 * An 18-character ID number; its last eight characters, 03071234, are what the locked field
	 * and StringUtil.idcard show.
	 */
	private static final String ID = "110101199003071234";
	private String account;

	@Before
	public void savedLogin() throws Exception {
		Host.start();
		MemberCardTest.forgetCard();
		account = Host.account("pw1234");
		login("pw1234");
	}

	/**
	 * Only the saved password differs between calls; login("wrong") makes the service refuse the
	 * next submit.
	 */
	private void login(String password) {
		Application app = RuntimeEnvironment.getApplication();
		PreferenceUtils.setPrefString(app, "account", account);
		PreferenceUtils.setPrefString(app, "password", password);
	}

	/** Opened from the profile's menu (userBasicActivity). */
	private static bandcardActivity open() {
		return Robolectric.buildActivity(bandcardActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), bandcardActivity.class)).setup().get();
	}

	/** The toast that answers (the card service's answer comes off the main thread). */
	private static String submit(bandcardActivity screen, String id, String name) throws Exception {
		((EditText) screen.findViewById(R.id.idcardno)).setText(id);
		((EditText) screen.findViewById(R.id.real_name)).setText(name);
		// Resetting first lets the wait below see only the toast from this submit, not one left by
		// an earlier call.
		ShadowToast.reset();
		screen.findViewById(R.id.submit_btn1).performClick();
		Host.await(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void aGoodPairIsAcceptedAndShownLocked() throws Exception {
		assertEquals("身份信息验证成功", submit(open(), ID, "王五"));

		bandcardActivity again = open();
		EditText id = (EditText) again.findViewById(R.id.idcardno), name = (EditText) again.findViewById(R.id.real_name);
		assertEquals("（已绑定）：03071234", id.getText().toString());
		assertEquals("王五", name.getText().toString());
		assertFalse(id.isEnabled() || name.isEnabled());

		// The card service keeps the pair: a new start reads it back with the card.
		MemberCardTest.forgetCard();
		// Host.off runs the call off the main thread; getMyCard sets StringUtil's idname and
		// idcard from the service's answer after forgetCard cleared them.
		Host.off(() -> {
			XXService.getMyCard(account, "pw1234");
			return null;
		});
		assertEquals("王五", StringUtil.idname);
		assertEquals("03071234", StringUtil.idcard);
	}

	@Test
	public void badInputIsRefusedAndAServiceRefusalSaysSo() throws Exception {
		bandcardActivity screen = open();
		assertEquals("身份证号格式不正确", submit(screen, "11010119900307", "王五"));
		assertEquals("请填写您的真实姓名", submit(screen, ID, ""));
		assertEquals("请输入您的身份证号", submit(screen, "", "王五"));
		// Switching the saved password makes the next screen's valid pair fail at the service
		// rather than in the form checks.
		login("wrong");
		assertEquals("身份信息验证失败", submit(open(), ID, "王五"));
		// A refused pair leaves StringUtil.idcard empty.
		assertEquals("", StringUtil.idcard);
	}
}
