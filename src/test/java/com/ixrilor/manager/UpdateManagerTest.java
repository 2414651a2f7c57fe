/*
 * Robolectric tests of the home screen's update banner. Each test writes or deletes version.txt
 * and then builds SplashActivity for a logged-in user. keep reads the file once before all tests,
 * and restore writes it back after each test, or leaves it deleted when there was none.
 * returningUser resets PreferenceHelper's static fields by reflection, so each build starts with
 * empty caches.
 */
package com.ixrilor.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.ixrilor.Host;
import com.ixrilor.R;
import com.ixrilor.activity.SplashActivity;
import com.ixrilor.util.PreferenceUtils;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The home screen's update banner against the version the server stand-in publishes. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
	// The stand-in reads version.txt of its data folder on each request (100 without it, the
	// manifest's versionCode).
	private static final String DIR = System.getenv("IXRILOR_SERVER_DIR");
	/**
	 * The data folder comes from IXRILOR_SERVER_DIR and falls back to "/tmp/ixrilor-server" when
	 * the variable is unset.
	 */
	private static final File VERSION = new File(DIR != null ? DIR : "/tmp/ixrilor-server", "version.txt");

	@Before
	public void returningUser() throws Exception {
		Host.start();
		// Stores the logged-in status that a returning user has.
		PreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), "login_status", "islogined");
		// A new process: PreferenceHelper's static caches are empty.
		for (String name : new String[] { "mEditor", "mdPreferences", "isnewversion" }) {
			Field f = PreferenceHelper.class.getDeclaredField(name);
			f.setAccessible(true);
			// isnewversion is a primitive boolean and cannot take null, so it is set to false,
			// while the other two fields are set to null; the null target works because the fields
			// are static.
			f.set(null, f.getType() == boolean.class ? (Object) false : null);
		}
	}

	/**
	 * Holds the file's bytes from before the tests, or null if no file existed.
	 */
	private static byte[] published;

	@BeforeClass
	public static void keep() throws Exception {
		published = VERSION.exists() ? Files.readAllBytes(VERSION.toPath()) : null;
	}

	@After
	public void restore() throws Exception {
		// Deleting first removes a file written by the test even when no original is written back.
		VERSION.delete();
		if (published != null)
			Files.write(VERSION.toPath(), published);
	}

	/**
	 * The parameter holds the text to publish; null removes the file instead.
	 */
	private static SplashActivity home(String published) throws Exception {
		if (published == null) {
			VERSION.delete();
		} else {
			FileWriter w = new FileWriter(VERSION);
			w.write(published);
			w.close();
		}
		return Robolectric.buildActivity(SplashActivity.class).setup().get();
	}

	@Test
	public void aNewerVersionShowsTheBannerAndOffersTheDownload() throws Exception {
		// "101" is above the app's version, so the banner must be visible.
		final SplashActivity home = home("101");
		View banner = home.findViewById(R.id.update);
		assertEquals(View.VISIBLE, banner.getVisibility());
		banner.performClick();
		assertEquals(View.GONE, banner.getVisibility());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Polls because the download runs off the main thread before the install intent is
		// started.
		Host.await(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(home).peekNextStartedActivity() != null;
			}
		});
		Intent install = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The package at the intent's path must be non-empty, which shows that the download wrote
		// data.
		assertTrue(new File(install.getData().getPath()).length() > 0);
	}

	@Test
	public void noNewerVersionShowsNoBannerAndPuttingItOffKeepsItAway() throws Exception {
		assertEquals(View.GONE, home(null).findViewById(R.id.update).getVisibility());

		SplashActivity home = home("101");
		home.findViewById(R.id.update).performClick();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button puts the update off.
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(offer.isShowing());
		// Clearing the static caches again means the banner can stay away only if the put-off
		// choice was written to stored preferences.
		returningUser();
		assertEquals(View.GONE, home("101").findViewById(R.id.update).getVisibility());
	}
}
