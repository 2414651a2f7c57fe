/*
 * Checks where the help screen's back paths lead, using AboutActivityTest.next to build the
 * activity each screen started. Opened from home, back finishes help and starts home again, which
 * shows its personal panel. Opened from the register screen, both the back key and the left button
 * only finish help and start nothing.
 */
package com.ixrilor.activity;

import static com.ixrilor.activity.AboutActivityTest.next;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.ixrilor.Host;
import com.ixrilor.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {
	@Test
	public void backReturnsHome() throws Exception {
		Host.start();
		SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
		home.findViewById(R.id.help).performClick();
		helpActivity help = next(home, helpActivity.class);
		help.onBackPressed();
		assertTrue(help.isFinishing());
		// home, on its personal panel
		final SplashActivity back = next(help, SplashActivity.class);
		// back is final so the anonymous Callable can read it while waiting for the personal
		// panel.
		Host.await(new Callable<Boolean>() {
			public Boolean call() {
				return back.findViewById(R.id.personal_setting).getVisibility() == View.VISIBLE;
			}
		});
	}

	@Test
	public void fromTheRegisterScreenBothBackWaysReturnThere() throws Exception {
		Host.start();
		SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
		home.findViewById(R.id.register).performClick();
		RegisterAcivity register = next(home, RegisterAcivity.class);
		register.findViewById(R.id.show_right_fragment_btn).performClick();
		// Peeked, not consumed, so next can still take it and the same intent can build a second
		// help screen for the left-button path.
		Intent intent = shadowOf(register).peekNextStartedActivity();
		helpActivity help = next(register, helpActivity.class);
		help.onBackPressed();
		// Back starts no screen here: finishing help returns to the register screen beneath it.
		assertNull(shadowOf(help).getNextStartedActivity());
		assertTrue(help.isFinishing());

		help = Robolectric.buildActivity(helpActivity.class, intent).setup().get();
		help.findViewById(R.id.show_left_fragment_btn).performClick();
		assertNull(shadowOf(help).getNextStartedActivity());
		assertTrue(help.isFinishing());
	}
}
