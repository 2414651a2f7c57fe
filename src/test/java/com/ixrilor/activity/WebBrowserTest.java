/*
 * Exercises WebBrowser as its callers start it: with title and url extras, plus an optional marker
 * extra whose key and value are the same string. open waits until the activity's error field is
 * nonzero, which the tests treat as its loader having finished. A 404 status then shows a network
 * toast and loads nothing. Other tests follow in-page links through the WebViewClient, step back
 * through the WebView history, and check which screen back opens depending on the marker or the
 * page.
 */
package com.ixrilor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixrilor.Host;
import com.ixrilor.R;
import com.ixrilor.util.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebBrowserTest {
	/**
	 * Base of the mobile pages; the tests append page names to it.
	 */
	static final String P = "http://pay.portal-one.example/mobile/";
	/**
	 * An image URL that the error test expects to answer with status 404.
	 */
	static final String MISSING = "http://pay.portal-one.example/images/uploadsdlzz/none.png";
	Application app;

	@Before
	public void setUp() {
		Host.start();
		app = RuntimeEnvironment.getApplication();
		// counts is static, so it is reset here to keep earlier tests from affecting this one.
		SplashActivity.counts = 0;
	}

	/** WebBrowser opened with the extras its callers put in, after its loader has run. */
	WebBrowser open(String title, String url, String mark) throws Exception {
		Intent intent = new Intent(app, WebBrowser.class).putExtra("title", title).putExtra("url", url);
		// Callers mark where back should lead with an extra whose key equals its value, for
		// example id mapped to id.
		if (mark != null)
			intent.putExtra(mark, mark);
		final WebBrowser w = Robolectric.buildActivity(WebBrowser.class, intent).setup().get();
		// error stays 0 until the load finishes and is nonzero after a successful load too, so
		// polling it waits for the background loader.
		Host.await(() -> w.error != 0);
		return w;
	}

	String title(android.app.Activity a) {
		return ((TextView) a.findViewById(R.id.ivTitleName)).getText().toString();
	}

	/** Taps the back button; answers the screen it opens (null if none). */
	Intent back(WebBrowser w) {
		w.findViewById(R.id.show_left_fragment_btn).performClick();
		// Runs what the click posted before the next started activity is read.
		ShadowLooper.idleMainLooper();
		return shadowOf(w).getNextStartedActivity();
	}

	@Test
	public void showsTheTitleLoadsTheUrlAndBackReturnsToTheMemberPanel() throws Exception {
		// The stored login status is set before SplashActivity is built, so its member links act
		// as they do for a logged-in user.
		PreferenceUtils.setPrefString(app, "login_status", "islogined");
		SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
		home.findViewById(R.id.Membership_service).performClick();
		home.findViewById(R.id.julebuguangw).performClick(); // a link with no path
		final Intent[] next = new Intent[1];
		// The link's intent does not appear at once, so the test polls until it is started.
		Host.await(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null);
		final WebBrowser w = Robolectric.buildActivity(WebBrowser.class, next[0]).setup().get();
		Host.await(() -> w.error != 0);
		assertEquals("俱乐部官网", title(w));
		// The url extra is loaded exactly as given.
		assertEquals("http://www.club-two.example", shadowOf(w.webView).getLastLoadedUrl());
		Intent intent = back(w);
		assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
		// Back returns to SplashActivity with the mermber marker and finishes the browser; the
		// relaunched home then shows the member-service panel.
		assertEquals("mermber", intent.getStringExtra("mermber"));
		assertTrue(w.isFinishing());
		final SplashActivity again = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
		Host.await(() -> again.membercard != null);
		assertEquals(View.VISIBLE, again.findViewById(R.id.membership_service).getVisibility());
		assertEquals("会员服务", title(again));
	}

	@Test
	public void anErrorStatusShowsTheNoticeAndLoadsNothing() throws Exception {
		WebBrowser w = open("会员卡", MISSING, null);
		// A 404 is stored in error, and the toast gives the generic network notice instead of
		// loading the page.
		assertEquals(404, w.error);
		assertEquals("服务器未响应或检查网络设置！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(w.webView).getLastLoadedUrl());
	}

	@Test
	public void linksInThePageLoadUnlessTheyFailAndBackStepsBack() throws Exception {
		WebBrowser w = open("会员问答", P + "asklist.aspx", null);
		// The shadow WebView keeps no history of its own, so entries are pushed by hand to give
		// back something to step to.
		shadowOf(w.webView).pushEntryToHistory(P + "asklist.aspx");
		shadowOf(w.webView).getWebViewClient().shouldOverrideUrlLoading(w.webView, P + "ask.aspx?id=2");
		Host.await(() -> (P + "ask.aspx?id=2").equals(shadowOf(w.webView).getLastLoadedUrl()));
		shadowOf(w.webView).pushEntryToHistory(P + "ask.aspx?id=2");
		// With history present, back steps back inside the WebView and starts no screen.
		assertNull(back(w));
		assertEquals(P + "asklist.aspx", w.webView.getUrl());
		shadowOf(w.webView).getWebViewClient().shouldOverrideUrlLoading(w.webView, MISSING);
		Host.await(() -> "服务器未响应或检查网络设置！".equals(ShadowToast.getTextOfLatestToast()));
		// A failing link only shows the toast and leaves the last loaded URL unchanged.
		assertEquals(P + "ask.aspx?id=2", shadowOf(w.webView).getLastLoadedUrl());
		// the failed link does not stop the next one
		shadowOf(w.webView).getWebViewClient().shouldOverrideUrlLoading(w.webView, P + "ask.aspx?id=3");
		Host.await(() -> (P + "ask.aspx?id=3").equals(shadowOf(w.webView).getLastLoadedUrl()));
	}

	@Test
	public void backReturnsWhereItsCallerSays() throws Exception {
		// mark put in by the caller -> screen back opens, its myagent extra
		Object[][] rules = { { "id", agentActivity.class, null }, { "ids", agentActivity.class, "myagent" },
				{ "lid", unionActivity.class, null }, { "mid", unionActivity.class, "myagent" } };
		for (Object[] r : rules) {
			// Each marker must send back to the listed screen. The third column is the expected
			// myagent extra, or null when it is not set.
			Intent intent = back(open("联盟简介", P + "lmsm.aspx?key=1", (String) r[0]));
			assertEquals(((Class<?>) r[1]).getName(), intent.getComponent().getClassName());
			assertEquals(r[2], intent.getStringExtra("myagent"));
		}
		// With no marker, the system-message page sends back to SplashActivity's personal
		// settings, marked Psetting rather than mermber.
		Intent intent = back(open("系统消息", P + "syslist.aspx", null));
		assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("Psetting", intent.getStringExtra("Psetting"));
		assertNull(intent.getStringExtra("mermber"));
		final SplashActivity home = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
		Host.await(() -> home.membercard != null);
		assertEquals(View.VISIBLE, home.findViewById(R.id.personal_setting).getVisibility());
		assertEquals("个人", title(home));
		// A page on another host with no marker starts nothing on back and only finishes the
		// browser.
		WebBrowser w = open("千渠通用户注册协议", "http://pay.registration.example/qtregdesc.html", null);
		assertNull(back(w));
		assertTrue(w.isFinishing());
	}
}
