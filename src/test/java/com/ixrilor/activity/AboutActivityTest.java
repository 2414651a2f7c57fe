/*
 * Drives the about screen the way a user reaches it, from SplashActivity's person tile to the
 * about entry. It then checks the version text, the browser intent of the information row and the
 * intent that back starts. The static next helper is what turns each started intent into a set-up
 * activity.
 */
package com.ixrilor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ixrilor.Host;
import com.ixrilor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
	@Test
	public void showsTheVersionAndOpensTheLink() throws Exception {
		Host.start();
		SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
		home.findViewById(R.id.person).performClick();
		home.findViewById(R.id.about_layout).performClick();
		AboutActivity about = next(home, AboutActivity.class);
		// versionCode 100 of the manifest
		assertEquals("1.0.0", ((TextView) about.findViewById(R.id.subVersion)).getText().toString());

		about.findViewById(R.id.app_information).performClick();
		Intent link = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://www.vendor-site.example", link.getDataString());

		about.onBackPressed();
		assertEquals("Psetting", shadowOf(about).getNextStartedActivity().getStringExtra("Psetting"));
	}

	/**
	 * Idles the main looper first so the work posted by the last click has run and started its
	 * activity. It checks that the started intent names type, then builds that activity from the
	 * same intent so its extras reach it.
	 */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
