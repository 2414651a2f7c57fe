/*
 * Drives the union screen through the helpers shared with AgentActivityTest. The screen is reached
 * from the home screen's lianmeng entry, and next picks up the unionActivity it launches, which
 * the tests hold in agentActivity-typed variables. The tests check the explanation and my-union
 * pages and the URLs they hand to WebBrowser, the apply form, the login detour taken when no
 * password is given, and photo upload. Each test starts Host again and gets a fresh account with
 * the password secret1.
 */
package com.ixrilor.activity;

import static com.ixrilor.activity.AgentActivityTest.choose;
import static com.ixrilor.activity.AgentActivityTest.fromAlbum;
import static com.ixrilor.activity.AgentActivityTest.home;
import static com.ixrilor.activity.AgentActivityTest.loaded;
import static com.ixrilor.activity.AgentActivityTest.login;
import static com.ixrilor.activity.AgentActivityTest.next;
import static com.ixrilor.activity.AgentActivityTest.photo;
import static com.ixrilor.activity.AgentActivityTest.photos;
import static com.ixrilor.activity.AgentActivityTest.shown;
import static com.ixrilor.activity.AgentActivityTest.title;
import static com.ixrilor.activity.AgentActivityTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ixrilor.Host;
import com.ixrilor.R;
import com.ixrilor.util.EncryptionHttp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the union screen does differently from the agent screen (AgentActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class UnionActivityTest {
	/**
	 * Account name returned by Host.account; it appears in the expected URLs and is used to log
	 * in.
	 */
	String user;

	@Before
	public void setUp() throws Exception {
		Host.start();
		user = Host.account("secret1");
	}

	/**
	 * Passing an empty password leaves the user logged out, so the apply and my-union buttons
	 * first send them to SplashActivity to log in.
	 */
	agentActivity open(String password) throws Exception {
		return next(home(R.id.lianmeng, user, password), unionActivity.class);
	}

	/** The page an item opens, and WebBrowser's back to the union screen with the title it shows. */
	static void page(agentActivity a, int item, String title, String url, String back) throws Exception {
		// Tapping the item must start WebBrowser with the given title and url extras.
		touch(a, item);
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(title, web.getStringExtra("title"));
		assertEquals(url, web.getStringExtra("url"));
		// The intent the item started is replayed into a real WebBrowser so that its back handling
		// can be checked.
		WebBrowser browser = Robolectric.buildActivity(WebBrowser.class, web).setup().get();
		browser.onBackPressed();
		// Runs what onBackPressed posted before the next started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		// back is the title the relaunched union screen shows, which proves WebBrowser returned to
		// the right sub-page.
		assertEquals(back, title(next(browser, unionActivity.class)));
	}

	@Test
	public void explanationAndMyUnionPagesAreTheUnions() throws Exception {
		agentActivity a = photos(open("secret1"));
		a.findViewById(R.id.dailism).performClick();
		assertEquals("联盟说明", title(a));
		// The charter URL carries no credentials, unlike the my-union page below, which appends
		// the user and the password passed through EncryptionHttp.encryption.
		page(a, R.id.jianxuntonfzhi, "联盟章程", "http://pay.portal-one.example/mobile/lmsm.aspx?key=6", "联盟说明");
		// The second page is checked on a newly opened screen.
		a = open("secret1");
		a.findViewById(R.id.dailisq).performClick();
		a.findViewById(R.id.myagent).performClick();
		assertEquals("我的联盟", title(a));
		page(a, R.id.workcard1, "行业分类", "http://pay.portal-one.example/mobile/lmmy.aspx?key=4&qtno=" + user
				+ "&pwd=" + EncryptionHttp.encryption("secret1"), "我的联盟");
	}

	@Test
	public void applyOpensTheUnionForm() throws Exception {
		agentActivity a = open("secret1");
		a.findViewById(R.id.dailisq).performClick();
		a.findViewById(R.id.dailisq1).performClick();
		assertEquals("联盟申请", title(a));
		// After choose(0), loaded(a) must report the apply form URL with the user and the
		// encrypted password in its query.
		choose(0);
		assertEquals("http://pay.portal-one.example/mobile/lmapply.aspx?qtno=" + user + "&pwd="
				+ EncryptionHttp.encryption("secret1"), loaded(a));
	}

	@Test
	public void withoutLoginApplyAndMyUnionLogInFirst() throws Exception {
		agentActivity a = open("");
		a.findViewById(R.id.dailisq).performClick();
		// The apply button starts SplashActivity for login; building it from that intent lets
		// login() finish and the flow return to the union screen.
		Activity splash = Robolectric.buildActivity(SplashActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		// Each button shows its own login prompt text, and the prompt for my-union is checked
		// below.
		login(splash, "亲，登录后才可办理联盟申请！", user, "secret1");
		a = next(splash, unionActivity.class);
		assertEquals("联盟申请", title(a));
		a = open("");
		a.findViewById(R.id.myagent).performClick();
		splash = Robolectric.buildActivity(SplashActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		login(splash, "亲，登录后才可查看您的联盟！", user, "secret1");
		a = next(splash, unionActivity.class);
		assertEquals("我的联盟", title(a));
		// After the login detour through my-union, its layout is visible as well as its title.
		assertTrue(shown(a, R.id.myagent_layout));
	}

	@Test
	public void photoIsUploadedAndViewed() throws Exception {
		agentActivity a = photos(open("secret1"));
		fromAlbum(a, R.id.sfzfm, RuntimeEnvironment.getApplication().getCacheDir() + "/back.jpg");
		// photo(a) must give the same value, 20, both after the upload and after reopening and
		// tapping xingming3.
		assertEquals(20, photo(a));
		a = photos(open("secret1"));
		a.findViewById(R.id.xingming3).performClick();
		assertEquals(20, photo(a));
	}
}
