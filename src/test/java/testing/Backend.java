package testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralrano.common.LoginTools;
import com.ralrano.common.Preferences;
import com.ralrano.oem.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.json.JSONObject;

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

	/** GETs a backend path (relative to the app's host) with the stored token, as the stand-in answers it. */
	public static JSONObject get(String path) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(AppConfig.getHost() + path).openConnection();
			conn.setRequestProperty("Authorization", "Token " + Preferences.getString("token", ""));
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) != -1;) {
					out.write(buf, 0, n);
				}
				return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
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
