/*
 * Exercises the member-card path of the app under Robolectric against the test server. A card
 * number and password typed into the card form lead either to the card screen or to a web login
 * page, and a saved login skips the form. The card last read is held in static StringUtil fields
 * that outlive a test, so every test first blanks them. memberCard reaches the form from the home
 * screen, enter submits it and waits for the screen it starts, and assertCard checks the picture
 * and the digit images the card screen draws.
 */
package com.ixrilor.activity;

import static com.ixrilor.activity.AboutActivityTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrilor.Host;
import com.ixrilor.R;
import com.ixrilor.entity.BitmapHelp;
import com.ixrilor.entity.StringUtil;
import com.ixrilor.util.EncryptionHttp;
import com.ixrilor.util.PreferenceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Seed cards of the stand-in: stubs/server/cards.txt. */
@RunWith(RobolectricTestRunner.class)
public class MemberCardTest {
	@Before
	public void freshStart() {
		// Runs before the card fields are cleared, so each test meets a started host and card
		// fields as empty as a new process has.
		Host.start();
		forgetCard();
	}

	/** What a new process knows of the card: nothing. */
	static void forgetCard() {
		StringUtil.cardno = StringUtil.idcard = StringUtil.idname = "";
		StringUtil.kadate = StringUtil.kadate1 = StringUtil.kaming = StringUtil.kaming1 = "";
	}

	/** A new account made as the register screen makes it (userService add); its number. */
	static String register(String password) throws Exception {
		// The blocking GET is handed to Host.off and its answer returned; the password goes
		// through EncryptionHttp.encryption just as the register screen sends it.
		String r = Host.off(() -> EncryptionHttp.executeHttpGet("http://203.0.113.10:9090/plugins/userService/userservice?type=add&password="
				+ EncryptionHttp.encryption(password)));
		assertTrue(r, r.matches("<result>\\d{5,}</result>"));
		// Only the digits are kept, so an answer of <result>10042</result> yields 10042.
		return r.replaceAll("\\D", "");
	}

	private static MemberCard memberCard() {
		// A freshly set up home screen; with no card remembered, the mycard entry opens the card
		// form rather than the card itself.
		SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
		home.findViewById(R.id.Membership_service).performClick();
		home.findViewById(R.id.mycard).performClick();
		return next(home, MemberCard.class);
	}

	private static Activity enter(MemberCard card, String number, String password, Class<? extends Activity> opens) throws Exception {
		// The title check proves the screen is the card form before its fields are filled.
		assertEquals("会员卡", ((TextView) card.findViewById(R.id.ivTitleName)).getText().toString());
		((EditText) card.findViewById(R.id.etUser)).setText(number);
		((EditText) card.findViewById(R.id.etPassWord)).setText(password);
		card.findViewById(R.id.bthuiyuan).performClick();
		// The login answer arrives off the main thread, so this polls; peek does not consume the
		// started intent.
		Host.await(() -> shadowOf(card).peekNextStartedActivity() != null);
		return next(card, opens);
	}

	private static void assertDigits(Activity a, String text, int... ids) {
		for (int i = 0; i < ids.length; i++) {
			// A dash maps to R.drawable.g and a digit d to the drawable named s plus d; in
			// 2027-09-15, index 4 expects g and index 0 expects s2. Only ids.length characters are
			// compared.
			int expected = text.charAt(i) == '-' ? R.drawable.g : a.getResources().getIdentifier("s" + text.charAt(i), "drawable", a.getPackageName());
			assertEquals(text + " at " + i, expected, shadowOf(a.findViewById(ids[i]).getBackground()).getCreatedFromResId());
		}
	}

	private static void assertCard(MyCard my, int picture, String number, String date) {
		Bitmap shown = ((BitmapDrawable) ((ImageView) my.findViewById(R.id.card_pic)).getDrawable()).getBitmap();
		// The picture is compared pixel by pixel with the same resource decoded by BitmapHelp.
		assertTrue(shown.sameAs(new BitmapHelp().readBitMap(my, picture)));
		int[] no = { R.id.cardNo, R.id.imageView1, R.id.imageView2, R.id.imageView3, R.id.imageView4, R.id.imageView5,
				R.id.imageView6, R.id.imageView7, R.id.imageView8, R.id.imageView9, R.id.imageView10 };
		int[] day = { R.id.card_date, R.id.imageView11, R.id.imageView12, R.id.imageView13, R.id.imageView14,
				R.id.imageView15, R.id.imageView16, R.id.imageView17, R.id.imageView18, R.id.imageView19 };
		// The number row has eleven slots; copyOf keeps as many as the number has digits, so
		// 88000003 checks the first eight. The date row always takes all ten, which fits a
		// yyyy-MM-dd date.
		assertDigits(my, number, java.util.Arrays.copyOf(no, number.length()));
		assertDigits(my, date, day);
	}

	@Test
	public void aKnownCardOpensMyCardAndItsExplanation() throws Exception {
		// 88000003 with 123456 is a seed card that opens MyCard with the jinka picture.
		MyCard my = (MyCard) enter(memberCard(), "88000003", "123456", MyCard.class);
		assertCard(my, R.drawable.jinka, "88000003", "2027-09-15");
		assertEquals("真实姓名：张三", ((TextView) my.findViewById(R.id.username)).getText().toString());
		assertEquals("身份证号（已绑定）：03071234", ((TextView) my.findViewById(R.id.id)).getText().toString());

		my.findViewById(R.id.show_right_fragment_btn).performClick();
		ExplainActivity explain = next(my, ExplainActivity.class);
		// The explanation is the card kind's own text followed by the text shared by all kinds.
		assertEquals(my.getString(R.string.jinka) + my.getString(R.string.common_string),
				((TextView) explain.findViewById(R.id.textView1)).getText().toString());
		// Back from the explanation: MyCard again, from what MemberCard kept.
		explain.onBackPressed();
		assertCard(next(explain, MyCard.class), R.drawable.jinka, "88000003", "2027-09-15");
	}

	@Test
	public void anUnknownCardOpensTheWebLoginPage() throws Exception {
		WebBrowser web = (WebBrowser) enter(memberCard(), "88009999", "123456", WebBrowser.class);
		String url = web.getIntent().getStringExtra("url");
		// The URL must not contain loginmdata; the number and the encrypted password travel as
		// userno and pwd.
		assertFalse(url, url.contains("loginmdata"));
		Uri page = Uri.parse(url);
		assertEquals("/QQMem/usermem.ashx", page.getPath());
		assertEquals("login", page.getQueryParameter("op"));
		assertEquals("88009999", page.getQueryParameter("userno"));
		assertEquals(EncryptionHttp.encryption("123456"), page.getQueryParameter("pwd"));
		// the page loads once the screen's start thread has posted to its handler
		Host.await(() -> shadowOf(web.webView).getLastLoadedUrl() != null);
		ViewGroup shown = (ViewGroup) web.findViewById(R.id.ill_layout);
		// The WebView checked is the last child of ill_layout, and it must have loaded exactly the
		// intent's url.
		assertEquals(url, shadowOf((WebView) shown.getChildAt(shown.getChildCount() - 1)).getLastLoadedUrl());
	}

	@Test
	public void aCardKindWithNoTextOfItsOwnIsExplainedByTheCommonText() {
		ExplainActivity explain = Robolectric.buildActivity(ExplainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				ExplainActivity.class).putExtra("result", "huangguanka")).setup().get();
		// huangguanka has no string of its own, so only the common text appears.
		assertEquals(explain.getString(R.string.common_string), ((TextView) explain.findViewById(R.id.textView1)).getText().toString());
	}

	@Test
	public void theHomeCardWithASavedLoginIsFetchedForTheAccount() throws Exception {
		String account = register("pw1234");
		PreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), "account", account);
		PreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), "password", "pw1234");
		SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
		home.findViewById(R.id.Membership_service).performClick();
		home.findViewById(R.id.mycard).performClick();
		MyCard my = next(home, MyCard.class);
		// One year ahead in milliseconds: 365 * 86400000L = 31,536,000,000, which needs the long
		// literal because it exceeds the int range.
		String year = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 365 * 86400000L));
		// A newly registered account shows the tiyanka picture with its own number as card number.
		assertCard(my, R.drawable.tiyanka, account, year);

		// A saved login the card service refuses: the card form.
		forgetCard();
		// With the card fields cleared the home screen must ask the card service again; this wrong
		// saved password is refused, so the form opens.
		PreferenceUtils.setPrefString(my, "password", "wrong");
		home = Robolectric.buildActivity(SplashActivity.class).setup().get();
		home.findViewById(R.id.Membership_service).performClick();
		home.findViewById(R.id.mycard).performClick();
		next(home, MemberCard.class);
	}
}
