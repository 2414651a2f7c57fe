package com.ixrilor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrilor.service.XXService;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host settings of runs and tests: HTTP through the server stand-in's proxy port, XMPP to its
 * local port, and the XXService that Android would bind (Robolectric runs no service by itself).
 */
public final class Host {
	private Host() {
	}

	/** Applies the host settings and returns the service that bindService hands over. */
	public static XXService start() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		// Port 15280 carries HTTP, and 15222, set below, carries XMPP; both on the loopback
		// address.
		System.setProperty("http.proxyPort", "15280");
		// as on Android (targetSdk 34): HTTP on the main thread throws NetworkOnMainThreadException
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				// Other schemes, such as plain socket connections, go direct; https also counts as
				// http here.
				if (!uri.getScheme().startsWith("http"))
					return List.of(Proxy.NO_PROXY);
				// Checked on each request, so HTTP on the main looper from any code path fails the
				// test as it would on a device.
				if (Looper.getMainLooper().isCurrentThread())
					throw new NetworkOnMainThreadException();
				return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 15280)));
			}

			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		Application app = RuntimeEnvironment.getApplication();
		// commit, not apply, so the service created next reads these values.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("xmpp_host", "127.0.0.1")
				.putString("xmpp_port", "15222").commit();
		XXService service = Robolectric.buildService(XXService.class).create().get();
		// From here every bindService to XXService gets this binder: one service, shared by all
		// binds.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, XXService.class), service.onBind(null));
		// as on Android: onServiceDisconnected only when the service's process dies, not on unbind
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
		return service;
	}

	/**
	 * True once the service is logged in and none of its logins runs any more. A screen binds in
	 * onCreate and again in onResume; Android connects the same ServiceConnection once, Robolectric
	 * once a bind, so here two Logins may run one after the other, the second replacing the first
	 * connection. A finished login has sent its presence and had the server's answer to the group
	 * list asked after it, so the server takes the account as online.
	 */
	public static boolean loggedIn(XXService service) {
		// Both checks are needed: after the first login isAuthenticated is already true while a
		// second may still be replacing the connection.
		return !logins() && service.isAuthenticated();
	}

	/** True while a login of an XXService runs (one of an earlier test's screens may still run). */
	public static boolean logins() {
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getClass().getName().startsWith(XXService.class.getName() + "$"))
				return true;
		return false;
	}

	/**
	 * A plain Smack client of the server stand-in, connected, not logged in. Smack 3.2.1's packet
	 * writer can miss the wake-up of its shutdown on a busy machine, and disconnect then waits for
	 * ever for the reader; this client's disconnect gives up after 10 s.
	 */
	public static XMPPConnection connect() throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 15222, "ixrilor");
		// No TLS: the client talks plain XMPP on port 15222.
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection c = new XMPPConnection(config) {
			@Override
			public void disconnect(Presence unavailable) {
				// Closing on a daemon thread keeps a hung close from blocking the test past 10 s
				// or keeping the JVM alive.
				Thread closing = new Thread(() -> super.disconnect(unavailable));
				closing.setDaemon(true);
				closing.start();
				try {
					closing.join(10000);
				} catch (InterruptedException e) {
					// Restores the interrupt status for the caller.
					Thread.currentThread().interrupt();
				}
			}
		};
		c.connect();
		return c;
	}

	/** Runs call on a thread of its own, as the app's HTTP must run, and answers what it answers. */
	public static <T> T off(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<T>(call);
		new Thread(task).start();
		// Blocks until the call ends; an exception the call throws comes back wrapped in
		// ExecutionException.
		return task.get();
	}

	/** A new XMPP account with that password, made by in-band registration. */
	public static String account(String password) throws Exception {
		// "t" plus nanoTime gives a new name on each call within a run.
		String user = "t" + System.nanoTime();
		XMPPConnection c = connect();
		new AccountManager(c).createAccount(user, password);
		// The registering connection is closed; the test logs in on its own connection.
		c.disconnect();
		return user;
	}

	/** Runs the main looper until done answers true, at most 40 s (Smack waits 10 s for a reply; CI machines may be slow). */
	public static void await(Callable<Boolean> done) throws Exception {
		// Idles the main looper before each check so posted work runs, with 50 ms between rounds.
		for (long end = System.currentTimeMillis() + 40000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call())
				return;
		}
		throw new AssertionError("timed out");
	}

	/** A right-to-left swipe across the screen, as a finger gives it. */
	public static void swipe(Activity activity) {
		long down = SystemClock.uptimeMillis();
		// Five MOVE steps of 50 px, then UP at x 40: 260 px leftwards in 60 ms.
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 300, 300, 0));
		for (int i = 1; i <= 5; i++) {
			activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, 300 - 50 * i, 300, 0));
		}
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, 40, 300, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first view at or below v that shows that text, null when there is none. */
	public static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		// Depth-first, children in order; the view itself is checked before its children.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Runs action; answers "exit N" when it calls System.exit(N), else null. */
	@SuppressWarnings("removal")
	public static String exit(Runnable action) {
		SecurityManager previous = System.getSecurityManager();
		// Allows everything but exit, which becomes a SecurityException carrying the status.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			action.run();
			// A SecurityException thrown for any other reason also returns its message.
			return null;
		} catch (SecurityException e) {
			return e.getMessage();
		} finally {
			// Restored even when action throws, so later tests run under the previous manager.
			System.setSecurityManager(previous);
		}
	}

	/** The device's picture store: answers the paths in MediaStore's DATA column and keeps the order asked for. */
	public static class Pictures extends ContentProvider {
		/**
		 * Static, so a test sets the rows before a screen queries them; they are shared by every
		 * provider instance and every test until reset.
		 */
		public static List<String> paths = new ArrayList<String>();
		public static String order;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] columns, String where, String[] args, String sortOrder) {
			// The sort order is recorded for the test to check; the rows come back in list order
			// whatever it asks for.
			order = sortOrder;
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (String path : paths)
				c.addRow(new Object[] { path });
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}
	}
}
