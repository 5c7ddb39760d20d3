package testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralrano.common.LoginTools;
import com.ralrano.common.Preferences;
import com.ralrano.oem.AppConfig;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import stub.backend.StubServer;

/** The stand-in backend for tests, and log-in through the app's own LoginTools. */
public final class Backend {

	private Backend() {
	}

	/** Starts the stand-in server (once per JVM) with its seed state. */
	public static void start() {
		StubServer.start();
		StubServer.reset();
	}

	/** Logs in as the app does in the background (LoginService), and waits until the token is stored. */
	public static void login(String username, String password) {
		LoginTools.doLogin(RuntimeEnvironment.getApplication(), AppConfig.getRequestHelper(), username, password, true);
		waitFor(() -> !Preferences.getString("token", "").isEmpty());
	}

	/**
	 * Waits until no background cache sync holds the app's cache database: such a sync waits for
	 * answers on the main looper, and the next test's application would block on it.
	 */
	public static void waitForCache() {
		// first let the answers already on their way arrive: one may start such a sync
		long settled = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > settled);
		Thread probe = new Thread(() -> AppConfig.getDBManager().open());
		probe.start();
		waitFor(() -> !probe.isAlive());
	}

	/** Runs the main looper until the condition holds, while the app's network threads answer. */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting for the app");
				}
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
