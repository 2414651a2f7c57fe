/*
 * Checks under Robolectric that the start screen launches SplashActivity once three seconds of
 * main-looper time have passed, and that pressing back ends the process.
 */
package com.ixrilor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import com.ixrilor.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
	@Test
	public void opensTheHomeScreenAfterThreeSeconds() {
		startActivity start = Robolectric.buildActivity(startActivity.class).setup().get();
		// Advancing the main looper by 2900 ms and then 100 ms brackets the delay: nothing has
		// started just before 3000 ms, and the launch runs at exactly 3000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertNull(shadowOf(start).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(SplashActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backLeavesTheApp() {
		startActivity start = Robolectric.buildActivity(startActivity.class).setup().get();
		// Host.exit runs the back press and must report the text exit 0.
		assertEquals("exit 0", Host.exit(() -> start.onBackPressed()));
	}
}
