/*
 * Exercises agentActivity, reached from SplashActivity's service tile, through its panels: the
 * explanation links, the apply form, the my-agent pages, the photo uploads, and the login detour
 * taken when no password is saved. home writes the account and password a login would leave, start
 * builds a screen and waits for its image view, and next checks and follows the intent a screen
 * started. choose clicks a row of the QuickAction popup, touch sends a real down and up pair, and
 * fromAlbum serves a generated PNG through a test content provider. Tests finish by waiting on a
 * toast, the web panel's url or the width of the shown photo.
 */
package com.ixrilor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrilor.Host;
import com.ixrilor.R;
import com.ixrilor.quickaction.QuickAction;
import com.ixrilor.util.EncryptionHttp;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AgentActivityTest {
	/**
	 * The account made for each test with password secret1; tests open the screen with that
	 * password, an empty one or a wrong one.
	 */
	String user;

	@Before
	public void setUp() throws Exception {
		Host.start();
		user = Host.account("secret1");
	}

	/** The home screen (with the prefs a login leaves) and the service tile clicked. */
	static Activity home(int tile, String account, String password) {
		// commit writes at once, so SplashActivity sees these values as soon as it is built; an
		// empty password plays a user who is not logged in.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("account", account).putString("password", password).commit();
		Activity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
		home.findViewById(tile).performClick();
		// Runs the click's posted work so the started intent is queued for next to take.
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	static agentActivity start(Class<? extends agentActivity> cls, Intent intent) throws Exception {
		final agentActivity a = Robolectric.buildActivity(cls, intent).setup().get();
		// Tests read and replace imgview, so the screen is returned only once that field is set.
		Host.await(new Callable<Boolean>() {
			public Boolean call() {
				return a.imgview != null;
			}
		});
		return a;
	}

	/**
	 * getNextStartedActivity removes the intent from the queue, so each call consumes one start;
	 * the class check fails early if a screen went somewhere else.
	 */
	static agentActivity next(Activity from, Class<? extends agentActivity> cls) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return start(cls, intent);
	}

	agentActivity open(String password) throws Exception {
		return next(home(R.id.dailifuwu_layout, user, password), agentActivity.class);
	}

	/**
	 * Takes the latest popup as the QuickAction; row counts the children of its tracks view from
	 * 0.
	 */
	static void choose(int row) {
		QuickAction q = (QuickAction) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ViewGroup) q.getContentView().findViewById(R.id.tracks)).getChildAt(row).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger on the middle of where the view is: it reaches whichever panel is drawn on top there. */
	static void touch(Activity a, int id) {
		// Idles a second first so delayed work has run before the view's position is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View v = a.findViewById(id);
		int[] at = new int[2];
		v.getLocationInWindow(at);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			a.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.ivTitleName)).getText().toString();
	}

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Compares only against the latest toast, so a later toast with other text keeps the wait
	 * going.
	 */
	static void toast(final String text) throws Exception {
		Host.await(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The photo's width in the image view once the upload or the view has put one there. */
	static int photo(final agentActivity a) throws Exception {
		// Waits until a bitmap is shown and msearchDialog has closed, so the width read belongs to
		// the finished upload or view.
		Host.await(new Callable<Boolean>() {
			public Boolean call() {
				return a.imgview.getDrawable() != null && ((BitmapDrawable) a.imgview.getDrawable()).getBitmap() != null
						&& !a.msearchDialog.isShowing();
			}
		});
		return ((BitmapDrawable) a.imgview.getDrawable()).getBitmap().getWidth();
	}

	/** The url the web panel loads once its status, asked off the main thread, is back. */
	static String loaded(final agentActivity a) throws Exception {
		// The web view's last loaded url stays null until the panel loads, so a non-null value
		// means the page was requested.
		Host.await(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(a.webView).getLastLoadedUrl() != null;
			}
		});
		return shadowOf(a.webView).getLastLoadedUrl();
	}

	/** The login panel SplashActivity shows for a screen that needs a login; logs in there. */
	static void login(Activity splash, String hint, String account, String password) throws Exception {
		// Idles first so the toast SplashActivity posts on start is shown before its text is
		// compared with hint.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(hint, ShadowToast.getTextOfLatestToast());
		assertTrue(shown(splash, R.id.scrollAreaLayout));
		EditText name = (EditText) splash.findViewById(R.id.account_input);
		name.setText(account);
		((EditText) splash.findViewById(R.id.password)).setText(password);
		((ViewGroup) name.getParent()).getChildAt(3).performClick();
		// The login counts as done once SplashActivity finishes after starting the screen that
		// asked for it; callers then follow that intent with next.
		Host.await(new Callable<Boolean>() {
			public Boolean call() {
				return splash.isFinishing();
			}
		});
	}

	/**
	 * Writes a 40 by 30 red PNG to path, making its folders first; the photo tests expect 20 as
	 * the shown width.
	 */
	static File png(String path) throws Exception {
		File f = new File(path);
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}

	/** Picks the picture at path from the album for the photo button. */
	static void fromAlbum(agentActivity a, int button, String path) throws Exception {
		// Registers the album provider under the authority of the uri returned below and gives it
		// the new PNG's path, so that uri can lead the screen to the picture.
		Robolectric.setupContentProvider(Host.Pictures.class, "com.ixrilor.test.album");
		Host.Pictures.paths = Arrays.asList(png(path).getPath());
		a.findViewById(button).performClick();
		// Row 0 of a photo button's popup starts the album pick for a result; the camera test
		// takes row 1.
		choose(0);
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Hands the pick result back as the gallery would; photo and toast then wait for what the
		// screen does with it.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.ixrilor.test.album/1")));
	}

	/**
	 * Row 1 of the apply menu shows the photo panel, which most photo tests start from.
	 */
	static agentActivity photos(agentActivity a) {
		a.findViewById(R.id.dailisq).performClick();
		choose(1);
		assertTrue(shown(a, R.id.agentphoto_layout));
		return a;
	}

	@Test
	public void explanationPagesOpenInTheBrowserAndComeBack() throws Exception {
		// An empty password, because the explanation panel and its links work without a login.
		agentActivity a = open("");
		assertEquals("代理说明", title(a));
		assertTrue(shown(a, R.id.agentsm_layout));
		a.findViewById(R.id.dailiquanxian1).performClick();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals("代理权限", web.getStringExtra("title"));
		assertEquals("http://pay.agentportal.example/mobile/agentsm.aspx?key=3", web.getStringExtra("url"));
		WebBrowser browser = Robolectric.buildActivity(WebBrowser.class, web).setup().get();
		browser.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		// Back from WebBrowser starts agentActivity again, and it opens on the explanation panel.
		assertEquals("代理说明", title(next(browser, agentActivity.class)));
	}

	@Test
	public void applyOpensTheFormWithTheAccount() throws Exception {
		agentActivity a = open("secret1");
		a.findViewById(R.id.dailisq).performClick();
		assertEquals("代理申请", title(a));
		// Row 0 shows the web panel, whose url carries the account and the password passed through
		// EncryptionHttp; loaded waits because the url is set off the main thread.
		choose(0);
		assertTrue(shown(a, R.id.agentweb_layout));
		assertEquals("http://pay.agentportal.example/mobile/agentapply.aspx?qtno=" + user + "&pwd="
				+ EncryptionHttp.encryption("secret1"), loaded(a));
	}

	@Test
	public void applyWithoutLoginGoesThroughTheLoginPanel() throws Exception {
		agentActivity a = open("");
		a.findViewById(R.id.dailisq).performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		// With no password, the apply button sends the user to SplashActivity with extra daili
		// instead of showing the menu, and the login there leads back to the apply panel.
		assertEquals("daili", intent.getStringExtra("daili"));
		Activity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
		login(splash, "亲，登录后才可办理代理申请！", user, "secret1");
		a = next(splash, agentActivity.class);
		assertEquals("代理申请", title(a));
		assertTrue(shown(a, R.id.dailisq1));
		// Goes back to the explanation panel and into the apply menu again, to check that the form
		// now carries the account that just logged in.
		a.findViewById(R.id.dailism).performClick();
		a.findViewById(R.id.dailisq).performClick();
		choose(0);
		assertTrue(loaded(a).contains("qtno=" + user + "&"));
	}

	@Test
	public void myAgentPagesCarryTheAccount() throws Exception {
		agentActivity a = photos(open("secret1"));
		a.findViewById(R.id.myagent).performClick();
		assertEquals("我的代理", title(a));
		assertTrue(shown(a, R.id.myagent_layout));
		// A touch reaches whatever is drawn over mysj2 at that point, as a finger would; a click
		// on the view itself would bypass that.
		touch(a, R.id.mysj2);
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals("组织机构", web.getStringExtra("title"));
		assertEquals("http://pay.agentportal.example/mobile/agentsm.aspx?key=10&qtno=" + user + "&pwd="
				+ EncryptionHttp.encryption("secret1"), web.getStringExtra("url"));
		WebBrowser browser = Robolectric.buildActivity(WebBrowser.class, web).setup().get();
		browser.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		a = next(browser, agentActivity.class);
		assertEquals("我的代理", title(a));
		assertTrue(shown(a, R.id.myagent_layout));
	}

	@Test
	public void myAgentWithoutLoginGoesThroughTheLoginPanel() throws Exception {
		agentActivity a = open("");
		a.findViewById(R.id.myagent).performClick();
		Activity splash = Robolectric.buildActivity(SplashActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		login(splash, "亲，登录后才可查看您的代理！", user, "secret1");
		a = next(splash, agentActivity.class);
		assertEquals("我的代理", title(a));
		assertTrue(shown(a, R.id.myagent_layout));
	}

	@Test
	public void photoFromTheAlbumIsUploadedAndViewed() throws Exception {
		agentActivity a = photos(open("secret1"));
		a.findViewById(R.id.xingming1).performClick();
		// Before any upload, the view button only answers with a toast.
		toast("您还未上传照片！");
		fromAlbum(a, R.id.yhkzm, RuntimeEnvironment.getApplication().getCacheDir() + "/card.jpg");
		assertEquals(20, photo(a));
		// A second, fresh screen shows the same photo, so the upload outlives the activity that
		// made it.
		a = photos(open("secret1"));
		a.findViewById(R.id.xingming1).performClick();
		assertEquals(20, photo(a));
	}

	@Test
	public void photoFromTheCameraIsUploadedAndViewed() throws Exception {
		agentActivity a = photos(open("secret1"));
		a.findViewById(R.id.sfzzm).performClick();
		choose(1);
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The screen names the file the camera should write in EXTRA_OUTPUT; the test writes the
		// PNG there itself and returns RESULT_OK with no data.
		png(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(20, photo(a));
		// Clearing the image view makes the second wait depend on the view button putting the
		// picture back.
		a.imgview.setImageBitmap(null);
		a.findViewById(R.id.xingming2).performClick();
		assertEquals(20, photo(a));
	}

	@Test
	public void reviewedPhotoIsRefusedAndAWrongPasswordFails() throws Exception {
		// A .reviewed file beside the self1 upload, in IXRILOR_SERVER_DIR or else
		// /tmp/ixrilor-server, marks that photo as reviewed, so the album upload below is refused.
		String dir = System.getenv("IXRILOR_SERVER_DIR");
		new File((dir != null ? dir : "/tmp/ixrilor-server") + "/uploads/" + user + "_self1.png.reviewed")
				.createNewFile();
		agentActivity a = photos(open("secret1"));
		fromAlbum(a, R.id.jqbsz, RuntimeEnvironment.getApplication().getCacheDir() + "/me.png");
		toast("照片已审核，不能上传！");
		// With a wrong saved password, the upload ends in the generic failure toast.
		a = photos(open("wrong99"));
		fromAlbum(a, R.id.jqqsz, RuntimeEnvironment.getApplication().getCacheDir() + "/me.png");
		toast("图片上传失败");
	}
}
