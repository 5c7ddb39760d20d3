package testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.RequestQueue;
import com.ralrano.common.LoginTools;
import com.ralrano.common.Preferences;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.engine.MPSApplication;
import com.ralrano.oem.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

import org.robolectric.RuntimeEnvironment;

import stub.backend.StubServer;

/** The stand-in backend for tests, and log-in through the app's own LoginTools. */
public final class Backend {

	private Backend() {
	}

	/** Starts the stand-in server (once per JVM) with its seed state. */
	public static void start() {
		// Starts the server only the first time. The reset runs on every call, so no test sees
		// another test's changes.
		StubServer.start();
		StubServer.reset();
		freshRequestQueues();
	}

	/**
	 * The app keeps its Volley queues in static fields, which outlive a test, while each test's
	 * main looper starts empty. An answer that an earlier test left on its looper is never
	 * delivered, and Volley then holds every later request for the same address behind it, so
	 * each test starts with new queues.
	 */
	private static void freshRequestQueues() {
		try {
			Field helper = MPSApplication.class.getDeclaredField("requestHelper");
			Field queue = MPSApplication.class.getDeclaredField("volleyRequestQueue");
			Field helperQueue = VolleyRequestHelper.class.getDeclaredField("mQueue");
			helper.setAccessible(true);
			queue.setAccessible(true);
			helperQueue.setAccessible(true);
			// Stops the old queues' threads before the fields are cleared, so they deliver nothing
			// more.
			if (helper.get(null) != null) {
				((RequestQueue) helperQueue.get(helper.get(null))).stop();
			}
			if (queue.get(null) != null) {
				((RequestQueue) queue.get(null)).stop();
			}
			helper.set(null, null);
			queue.set(null, null);
		} catch (ReflectiveOperationException e) {
			// Any of these fields being renamed makes every test fail here.
			throw new AssertionError(e);
		}
	}

	/** Logs in as the app does in the background (LoginService), and waits until the token is stored. */
	public static void login(String username, String password) {
		// Clears the token first, so the wait below ends on this log-in's token, not on one left
		// by an earlier one.
		Preferences.putString("token", "");
		LoginTools.doLogin(RuntimeEnvironment.getApplication(), AppConfig.getRequestHelper(), username, password, true);
		waitFor(() -> !Preferences.getString("token", "").isEmpty());
	}

	/**
	 * Calls the stand-in backend as the logged-in user (a path under the host, a JSON body or null)
	 * and returns the answer's body, e.g. to set up or check the server's state.
	 */
	public static String call(String method, String path, String json) {
		try {
			// Goes around Volley, so it answers without running the main looper.
			HttpURLConnection c = (HttpURLConnection) new URL(AppConfig.getHost() + path).openConnection();
			c.setRequestMethod(method);
			c.setRequestProperty("Authorization", "Token " + Preferences.getString("token", ""));
			if (json != null) {
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/json");
				try (OutputStream out = c.getOutputStream()) {
					out.write(json.getBytes(StandardCharsets.UTF_8));
				}
			}
			// Answers of 400 and above are read from the error stream, because getInputStream
			// throws for them. Error bodies are returned like any other.
			InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			in.close();
			return body.toString(StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Waits until no background cache sync holds the app's cache database: such a sync waits for
	 * answers on the main looper, and the next test's application would block on it.
	 */
	public static void waitForCache() {
		// first let the answers already on their way arrive: one may start such a sync
		long settled = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > settled);
		// open() blocks while a sync holds the database. It runs on its own thread so that waitFor
		// keeps the main looper running and the sync can finish.
		Thread probe = new Thread(() -> AppConfig.getDBManager().open());
		probe.start();
		waitFor(() -> !probe.isAlive());
	}

	/** Runs the main looper until the condition holds, while the app's network threads answer. */
	public static void waitFor(Callable<Boolean> condition) {
		// Gives up after 10 seconds.
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting for the app");
				}
				shadowOf(Looper.getMainLooper()).idle();
				// A short sleep gives the network threads time to answer between looper runs.
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** GET on the stand-in API (a path under AppConfig.getHost()) as the logged-in user; its JSON answer. */
	public static JSONObject get(String path) {
		return json(call("GET", path, null));
	}

	/** POST of a JSON body on the stand-in API as the logged-in user; its JSON answer. */
	public static JSONObject post(String path, JSONObject body) {
		return json(call("POST", path, body.toString()));
	}

	private static JSONObject json(String body) {
		try {
			return new JSONObject(body);
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}
}
