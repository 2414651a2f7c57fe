/*
 * Tests the home screen SplashActivity: its timed picture gallery, the first-run help panel, the
 * in-page panels with their WebView and title bar, the right-hand menu, the buttons that open
 * WebBrowser, and the back key that closes panels and needs two presses to leave. home builds the
 * screen and waits for its loader to set membercard; click and swipe drain the main looper so
 * posted work has run before the asserts. Fields a and app are shared by all helpers, so home must
 * run before any of them.
 */
package com.ixrilor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixrilor.Host;
import com.ixrilor.R;
import com.ixrilor.fragment.SettingsActivity;
import com.ixrilor.fragment.userBasicActivity;
import com.ixrilor.util.PreferenceUtils;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.TimerTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	/**
	 * Base URLs the panel and button pages are built on.
	 */
	static final String P = "http://pay.portal-one.example/mobile/", C = "http://www.club-two.example";
	Application app;
	SplashActivity a;

	@Before
	public void setUp() {
		Host.start();
		app = RuntimeEnvironment.getApplication();
		SplashActivity.counts = 0; // a new process: no points added yet
	}

	/** The home screen as startActivity opens it, once its loader has run. */
	SplashActivity home(Intent intent) throws Exception {
		final SplashActivity s = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
		// Waiting for membercard to be set marks the loader as done.
		Host.await(() -> s.membercard != null);
		return a = s;
	}

	SplashActivity home() throws Exception {
		PreferenceUtils.setPrefString(app, "login_status", "islogined"); // not the first run
		return home(new Intent(app, SplashActivity.class));
	}

	boolean shown(int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	String title() {
		return ((TextView) a.findViewById(R.id.ivTitleName)).getText().toString();
	}

	String loaded() {
		// The URL the panel's WebView last loaded, null before any load.
		return shadowOf(a.webView).getLastLoadedUrl();
	}

	/** Waits until the panel has loaded url (its status is asked off the main thread first). */
	void loads(String url) throws Exception {
		Host.await(() -> url.equals(loaded()));
	}

	void click(int id) {
		a.findViewById(id).performClick();
		// Drains the main looper so anything the click posted has run.
		ShadowLooper.idleMainLooper();
	}

	void swipe(int fromX, int toX) {
		// Down, a move halfway and up, 30 ms apart on the line y = 300; swipe(40, 300) passes
		// through x = 170.
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, 300, 0));
		ShadowLooper.idleMainLooper();
	}

	boolean isCurrentPoint(int i) {
		View point = ((LinearLayout) a.findViewById(R.id.gallery_point_linear)).getChildAt(i);
		// Comparing constant states matches any drawable loaded from the same resource.
		return point.getBackground().getConstantState() == a.getDrawable(R.drawable.feature_point_cur).getConstantState();
	}

	@Test
	public void galleryMovesOnEveryFiveSecondsAndThePointsFollow() throws Exception {
		home();
		assertEquals(8, ((LinearLayout) a.findViewById(R.id.gallery_point_linear)).getChildCount());
		final int first = a.images_ga.getSelectedItemPosition();
		// The first move is only awaited; timing starts from it so the gap measured is one full
		// period.
		Host.await(() -> a.images_ga.getSelectedItemPosition() != first);
		long t = System.currentTimeMillis();
		final int second = a.images_ga.getSelectedItemPosition();
		Host.await(() -> a.images_ga.getSelectedItemPosition() != second);
		long step = System.currentTimeMillis() - t;
		// The window of 3 to 7.5 seconds allows for polling and scheduling around a five-second
		// step.
		assertTrue("moved after " + step + " ms", step > 3000 && step < 7500);
		int now = a.images_ga.getSelectedItemPosition();
		assertEquals(second + 1, now);
		// Points repeat every eight positions: if second is 8, now is 9, so point 1 must be
		// current and point 0 not.
		assertTrue(isCurrentPoint(now % 8));
		assertTrue(!isCurrentPoint(second % 8));
	}

	@Test
	public void closingTheHomeScreenStopsTheGalleryTimerAndItsThread() throws Exception {
		ActivityController<SplashActivity> home = Robolectric.buildActivity(SplashActivity.class).setup();
		// timeThread is private, so it is read by reflection before the screen is destroyed.
		Field f = SplashActivity.class.getDeclaredField("timeThread");
		f.setAccessible(true);
		Thread loop = (Thread) f.get(home.get());
		home.pause().stop().destroy();
		loop.join(3000);
		assertFalse(loop.isAlive());
		// A java.util.Timer that has been cancelled throws IllegalStateException on schedule,
		// which shows destroy cancelled autoGallery.
		assertThrows(IllegalStateException.class, () -> home.get().autoGallery.schedule(new TimerTask() {
			public void run() {
			}
		}, 0));
	}

	@Test
	public void firstRunShowsTheHelpPanelOnceAndASwipeHidesIt() throws Exception {
		// No login_status is saved here, so this is a first run and the help panel shows; the
		// screen then saves islogined.
		home(new Intent(app, SplashActivity.class));
		assertTrue(shown(R.id.help_layout));
		assertTrue(!shown(R.id.pictureactivitylayout));
		assertEquals("islogined", PreferenceUtils.getPrefString(app, "login_status", ""));
		Host.swipe(a);
		assertTrue(!shown(R.id.help_layout));
		assertTrue(shown(R.id.pictureactivitylayout));
		// A second home screen sees islogined and starts on the pictures.
		home(new Intent(app, SplashActivity.class));
		assertTrue(!shown(R.id.help_layout));
		assertTrue(shown(R.id.pictureactivitylayout));
	}

	@Test
	public void aLeftToRightSwipeHidesTheHelpPanelToo() throws Exception {
		home(new Intent(app, SplashActivity.class));
		swipe(40, 300);
		assertTrue(!shown(R.id.help_layout));
		assertTrue(shown(R.id.pictureactivitylayout));
	}

	@Test
	public void searchLoadsTheEncodedNameInTheUnionPanel() throws Exception {
		home();
		EditText box = (EditText) a.findViewById(R.id.serch_text);
		// A space and an ampersand check the encoding: UTF-8 percent escapes, a plus for the space
		// and %26 for the ampersand.
		box.setText("云桥 A&B");
		click(R.id.serchboxbtn);
		assertTrue(shown(R.id.weblayout));
		assertEquals("联盟企业", title());
		loads(P + "lmqysearch.aspx?qyname=%E4%BA%91%E6%A1%A5+A%26B");
		assertEquals("", box.getText().toString());
	}

	@Test
	public void theRightMenuItemsLeadWhereTheCodeSays() throws Exception {
		home();
		click(R.id.Membership_service); // the panel's title bar holds the menu button
		String[] titles = { "会员服务", "优惠企业", "优惠推荐", "联盟服务", "联盟企业", "商务服务" };
		String[] urls = { null, "lmqyyouhui.aspx", "tjlist.aspx", null, "lmqysearch.aspx", "swlist.aspx" };
		for (int i : new int[] { 0, 1, 2, 4, 5, 3 }) { // 联盟服务 last: it leaves the screen
			assertTrue(shown(R.id.show_right_fragment_btn) && shown(R.id.navigatelayout1));
			click(R.id.show_right_fragment_btn);
			// The menu is the latest popup window; its tracks list holds six rows.
			ViewGroup rows = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tracks);
			assertEquals(6, rows.getChildCount());
			assertEquals(titles[i], ((TextView) rows.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
			rows.getChildAt(i).performClick();
			ShadowLooper.idleMainLooper();
			// Row 0 opens the membership panel, row 3 leaves for unionActivity, and the others
			// load a page in the web panel.
			if (i == 0) {
				assertTrue(shown(R.id.membership_service));
				assertEquals("会员服务", title());
			} else if (i == 3) {
				assertEquals(unionActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
				assertTrue(a.isFinishing());
			} else {
				assertTrue(shown(R.id.weblayout));
				assertEquals(titles[i], title());
				loads(P + urls[i]);
			}
		}
	}

	@Test
	public void homeButtonsOpenTheWebBrowserWithTitleAndUrl() throws Exception {
		home();
		click(R.id.Membership_service);
		// Each entry is button id, expected title and expected url; titles with a trailing space
		// must match exactly as given.
		Object[][] buttons = { { R.id.jianxuntonfzhi, "简讯通知", P + "applist.aspx" },
				{ R.id.lianxifangshi1, "联系方式 ", C + "/jmapi/mobile/jm_hy3097.aspx" },
				{ R.id.youhuiqiye, "优惠企业", P + "lmqyyouhui.aspx" }, { R.id.huiyuanhd, "会员活动", P + "tjlist.aspx" },
				{ R.id.qianqulianhao, "云桥靓号", "http://pay.portal-one.example/qqsale/web/numone.aspx" },
				{ R.id.qianqubaihe, "云桥百合", C + "/jmapi/mobile/jm_hy3095.aspx" },
				{ R.id.huiyuanquanli, "会员权利", C + "/jmapi/mobile/jm_userright.aspx" },
				{ R.id.julebujianjie, "俱乐部简介", C + "/jmapi/mobile/jm_hy3093.aspx" },
				{ R.id.qianquscjianjie, "云桥商城简介", C + "/jmapi/mobile/jm_hy3094.aspx" },
				{ R.id.julebuguangw, "俱乐部官网", C }, { R.id.zangcheng, "俱乐部章程", C + "/jmapi/mobile/jm_ruleinfo.aspx" },
				{ R.id.fuwuqudao, "服务渠道", C + "/jmapi/mobile/jm_userqudao.aspx" },
				{ R.id.gongsixuanc, "公司宣传", C + "/jmapi/mobile/jm_hy3096.aspx" },
				{ R.id.huiyuanwenda, "会员问答", C + "/jmapi/mobile/jm_asklist.aspx" },
				{ R.id.qqtjianjie, "云桥通简介 ", C + "/jmapi/mobile/jm_hy3098.aspx" },
				{ R.id.systeminfo, "系统消息", P + "syslist.aspx" } };
		for (Object[] b : buttons) {
			click((Integer) b[0]);
			final Intent[] next = new Intent[1];
			// The start is awaited and consumed in the same step, so each round sees only its own
			// button's intent.
			Host.await(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
			assertEquals(WebBrowser.class.getName(), next[0].getComponent().getClassName());
			assertEquals(b[1], next[0].getStringExtra("title"));
			assertEquals(b[2], next[0].getStringExtra("url"));
			// Each button finishes the home screen after starting the browser.
			Host.await(() -> a.isFinishing());
		}
	}

	@Test
	public void theInPageWebPanelsShowTitleAndProgressAndBackClosesThem() throws Exception {
		home();
		int[] ids = { R.id.shedeshangcheng1, R.id.kefu_layout, R.id.lianmengqiye1, R.id.youhuiqiyev, R.id.youhuitj, R.id.shangwufw };
		String[] titles = { "云桥商城", "客服", "联盟企业", "优惠企业", "优惠推荐", "商务服务" };
		String[] urls = { "http://www.portal-one.example/", "http://pay.portal-one.example/qtkefu.html", P + "lmqysearch.aspx",
				P + "lmqyyouhui.aspx", P + "tjlist.aspx", P + "swlist.aspx" };
		ProgressBar bar = (ProgressBar) a.findViewById(R.id.pbs);
		for (int i = 0; i < 6; i++) {
			click(ids[i]);
			assertTrue(shown(R.id.weblayout));
			assertEquals(titles[i], title());
			loads(urls[i]);
			// Progress below 100 shows the bar and the notice; 100 hides both.
			shadowOf(a.webView).getWebChromeClient().onProgressChanged(a.webView, 30);
			assertTrue(shown(R.id.pbs) && shown(R.id.notices));
			assertEquals(30, bar.getProgress());
			shadowOf(a.webView).getWebChromeClient().onProgressChanged(a.webView, 100);
			assertTrue(!shown(R.id.pbs) && !shown(R.id.notices));
			// Back closes the panel and brings the pictures and navigation back.
			a.onBackPressed();
			assertTrue(!shown(R.id.weblayout));
			assertTrue(shown(R.id.pictureactivitylayout) && shown(R.id.navigatelayout));
		}
	}

	@Test
	public void listPanelsTakeThePageTitleAndFollowLinks() throws Exception {
		home();
		click(R.id.shangwufw);
		loads(P + "swlist.aspx");
		// A list panel takes the page's title as its own.
		shadowOf(a.webView).getWebChromeClient().onReceivedTitle(a.webView, "律师服务");
		assertEquals("律师服务", title());
		String link = P + "swshow.aspx?id=3";
		// The history entries are pushed by hand so the back step below has a page to return to.
		shadowOf(a.webView).pushEntryToHistory(P + "swlist.aspx");
		shadowOf(a.webView).getWebViewClient().shouldOverrideUrlLoading(a.webView, link);
		loads(link);
		shadowOf(a.webView).pushEntryToHistory(link);
		a.onBackPressed(); // steps back in the page, the panel stays
		assertTrue(shown(R.id.weblayout));
		assertEquals(P + "swlist.aspx", a.webView.getUrl());
		// A picture link in the uploads path does not load; a toast reports the server instead,
		// and the panel stays on the last link.
		shadowOf(a.webView).getWebViewClient().shouldOverrideUrlLoading(a.webView, "http://pay.portal-one.example/images/uploadsdlzz/none.png");
		Host.await(() -> "服务器未响应或检查网络设置！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(link, loaded());
		click(R.id.kefu_layout);
		shadowOf(a.webView).getWebChromeClient().onReceivedTitle(a.webView, "在线客服");
		// The support panel keeps its own title whatever the page calls itself.
		assertEquals("客服", title());
	}

	@Test
	public void panelsOpenAndCloseAndTwoBacksLeaveTheApp() throws Exception {
		home();
		click(R.id.Membership_service);
		assertTrue(shown(R.id.membership_service) && !shown(R.id.pictureactivitylayout));
		assertEquals("会员服务", title());
		a.onBackPressed();
		assertTrue(!shown(R.id.membership_service) && shown(R.id.pictureactivitylayout));
		click(R.id.person);
		assertTrue(shown(R.id.personal_setting) && shown(R.id.person1));
		assertEquals("个人", title());
		click(R.id.person1);
		assertTrue(!shown(R.id.personal_setting) && shown(R.id.pictureactivitylayout));
		click(R.id.person);
		a.onBackPressed();
		assertTrue(!shown(R.id.personal_setting) && shown(R.id.pictureactivitylayout));
		a.onBackPressed();
		// The first back on the bare home screen only warns.
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// A second back straight after leaves the app with exit code 0.
		assertEquals("exit 0", backLeaving());
		assertTrue(a.isFinishing());
	}

	@Test
	public void aSecondBackAfterThreeSecondsOnlyWarnsAgain() throws Exception {
		home();
		a.onBackPressed();
		// Waiting more than three seconds makes the next back count as a first one again.
		Thread.sleep(3100);
		ShadowToast.reset();
		assertNull(backLeaving());
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertTrue(!a.isFinishing());
	}

	/** Presses back; answers "exit N" when it calls System.exit(N), else null. */
	String backLeaving() {
		return Host.exit(() -> a.onBackPressed());
	}

	@Test
	public void basicInfoAndSettingsWithoutASavedLoginAskToLogIn() throws Exception {
		home();
		click(R.id.person);
		click(R.id.basicinfo);
		// Without a saved account each personal entry shows the login panel instead of its screen.
		assertEquals("亲，登录后才能查看个人资料", ShadowToast.getTextOfLatestToast());
		assertTrue(shown(R.id.scrollAreaLayout) && !shown(R.id.pictureactivitylayout));
		assertEquals("登录注册", title());
		a.onBackPressed(); // back from the login panel lands on the personal panel
		assertTrue(!shown(R.id.scrollAreaLayout) && shown(R.id.personal_setting));
		click(R.id.setting_layout);
		assertEquals("亲，登录后才能进入设置界面", ShadowToast.getTextOfLatestToast());
		assertTrue(shown(R.id.scrollAreaLayout));
		a.onBackPressed();
		ShadowToast.reset();
		// The collection entry goes to the login panel without a toast and starts no screen.
		click(R.id.collection);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertTrue(shown(R.id.scrollAreaLayout));
		assertEquals("登录注册", title());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void withASavedLoginBasicInfoAndSettingsOpenTheirScreens() throws Exception {
		// Only saved preferences are set here, and they are enough to open both screens.
		PreferenceUtils.setPrefString(app, "account", "10001");
		PreferenceUtils.setPrefString(app, "password", "secret1");
		home();
		click(R.id.person);
		click(R.id.basicinfo);
		assertEquals(userBasicActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		click(R.id.setting_layout);
		assertEquals(SettingsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
