package testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralrano.common.LoginTools;
import com.ralrano.common.Preferences;
import com.ralrano.oem.AppConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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
		Preferences.putString("token", "");
		LoginTools.doLogin(RuntimeEnvironment.getApplication(), AppConfig.getRequestHelper(), username, password, true);
		waitFor(() -> !Preferences.getString("token", "").isEmpty());
	}

	/**
	 * Sends one request to the stand-in backend as the logged-in user (the stored token), with an
	 * optional JSON body, and returns the answer's body. A path without a scheme is taken relative
	 * to the app's API host.
	 */
	public static String call(String method, String path, String json) {
		try {
			URL url = new URL(path.startsWith("http") ? path : AppConfig.getHost() + path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod(method);
			conn.setRequestProperty("Authorization", "Token " + Preferences.getString("token", ""));
			if (json != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				try (OutputStream out = conn.getOutputStream()) {
					out.write(json.getBytes(StandardCharsets.UTF_8));
				}
			}
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			try (InputStream body = in) {
				return body == null ? "" : new String(body.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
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
