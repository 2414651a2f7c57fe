package com.ixrilor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in Robolectric the way Android's launcher does and saves a PNG of each screen it
 * shows under target/screens. Run by the README's start command (not part of the test suite).
 * Host settings: HTTP goes through the proxy of the server stand-in, XMPP to its local port.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	@Test
	public void start() throws Exception {
		Host.start();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		// Takes the first activity that answers MAIN/LAUNCHER in this package; get(0) throws if
		// the package declares none.
		ResolveInfo launcher = app.getPackageManager().queryIntentActivities(intent, 0).get(0);
		intent.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
		Activity screen = show(intent);
		// Moves the main looper's clock 3 seconds ahead so delayed posts from the first screen run
		// before its started intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(screen).getNextStartedActivity();
		// When the first screen starts nothing in that time, only its own picture is saved.
		if (next != null) {
			Activity home = show(next);
			// The first start shows the help panel; a swipe leaves it for the home screen.
			Host.swipe(home);
			// The same screen is saved twice: under its class name by show, and as "home" after
			// the swipe.
			save(home, "home");
		}
	}

	private Activity show(Intent intent) throws Exception {
		// asSubclass throws if the component named by the intent is not an Activity.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		// Runs work posted during setup so the saved picture includes it.
		shadowOf(Looper.getMainLooper()).idle();
		save(activity, type.getSimpleName());
		return activity;
	}

	private static void save(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// createBitmap refuses a zero width or height, so an unmeasured view gives a 1x1 picture
		// instead of an exception.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File("target/screens/" + name + ".png");
		// Creates target/screens on the first run; a later screen with the same name overwrites
		// the file.
		out.getParentFile().mkdirs();
		try (FileOutputStream stream = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("shown: " + activity.getClass().getName() + " -> " + out);
	}
}
