package com.ixrilor.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The home screen shows its update bar when isUpdate() and not PreferenceHelper.getUpdate(). */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
	private HttpServer server;
	private String published;

	@Before
	public void startVersionServer() throws IOException {
		// Stands in for the server stand-in reached through the proxy, as the app's HTTP is.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				byte[] body = ("<update><version>" + published + "</version><name>ixrilor</name>"
						+ "<url>http://pay.service.example/ixrilor.apk</url></update>").getBytes();
				ex.sendResponseHeaders(ex.getRequestURI().toString().equals(
						"http://pay.service.example/version.xml") ? 200 : 404, body.length);
				ex.getResponseBody().write(body);
				ex.close();
			}
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
	}

	@After
	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	@Test
	public void aNewerVersionIsOfferedUntilTheUserPutsItOff() throws Exception {
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		UpdateManager manager = new UpdateManager(home);
		published = "100"; // the manifest's versionCode
		assertFalse(manager.isUpdate());
		published = "101";
		assertTrue(manager.isUpdate());
		assertFalse(PreferenceHelper.getUpdate(home)); // bar shown

		manager.checkUpdate();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The app starts again: what PreferenceHelper keeps in memory is gone, the preferences stay.
		Field inMemory = PreferenceHelper.class.getDeclaredField("isnewversion");
		inMemory.setAccessible(true);
		inMemory.setBoolean(null, false);
		assertTrue(new UpdateManager(home).isUpdate());
		assertTrue(PreferenceHelper.getUpdate(home)); // put off: bar hidden for this version
	}
}
