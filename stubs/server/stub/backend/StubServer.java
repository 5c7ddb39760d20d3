/*
 * A stand-in for the app's backend, for running and testing the app on this machine.
 *
 * The real service (http://<domain>.learnhub.example/api/v1/, the file host
 * files.learnhub.example with its upload and update-check paths, and the plugin page of
 * order.vendor.example) can't be reached from here. This small server answers every backend call
 * the app makes, from an in-memory state loaded from stubs/data/seed.json and the sample files of
 * stubs/data/files. It listens on 127.0.0.1 port 80; the JVM option
 * -Djdk.net.hosts.file=stubs/hosts sends the app's host names there.
 *
 * Tests call start() (once per JVM) and reset() between tests; standalone:
 * java -Djdk.net.hosts.file=stubs/hosts -cp <classes>:<gson> stub.backend.StubServer
 */
package stub.backend;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpServer;

public final class StubServer {

	static final Object LOCK = new Object();
	private static HttpServer sServer;
	private static ExecutorService sPool;
	private static Store sStore;

	private StubServer() {
	}

	/**
	 * Starts the server once per JVM on 127.0.0.1:80 and returns when it listens. When a server
	 * of this kind already answers there (started by another class loader, such as a second
	 * test sandbox, or by another process), it is used as it is.
	 */
	public static synchronized void start() {
		if (sServer != null || control("ping")) {
			return;
		}
		// A restart after stop() keeps the state, as a real server would (reset() reloads the seed).
		if (sStore == null) {
			sStore = load();
		}
		// Created and started on a daemon thread, so that the server's own threads are daemons too
		// and do not keep a finished JVM alive.
		IOException[] failure = new IOException[1];
		Thread starter = new Thread(() -> {
			try {
				HttpServer server = HttpServer.create(new InetSocketAddress(address(), 80), 50);
				server.createContext("/", Router::handle);
				sPool = Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "stub-backend");
					t.setDaemon(true);
					return t;
				});
				server.setExecutor(sPool);
				server.start();
				sServer = server;
			} catch (IOException e) {
				failure[0] = e;
			}
		}, "stub-backend-start");
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (sServer == null) {
			throw new IllegalStateException("stub backend: cannot listen on 127.0.0.1:80", failure[0]);
		}
	}

	public static synchronized void stop() {
		if (sServer != null) {
			sServer.stop(0);
			sPool.shutdownNow();
			sServer = null;
			sPool = null;
		} else {
			control("stop");
		}
	}

	/** Reloads the seed state: logins, progress, comments and uploads made so far are dropped. */
	public static synchronized void reset() {
		if (sServer == null && control("reset")) {
			return;
		}
		Store s = load();
		synchronized (LOCK) {
			sStore = s;
		}
	}

	private static Store load() {
		try {
			return new Store(Store.dataDir().resolve("seed.json"));
		} catch (IOException e) {
			throw new IllegalStateException("stub backend: cannot read " + Store.dataDir().resolve("seed.json"), e);
		}
	}

	static Store store() {
		return sStore;
	}

	/** The address that the hosts file gives the app's hosts (127.0.0.1 as shipped). */
	private static InetAddress address() throws IOException {
		return InetAddress.getByName("files.learnhub.example");
	}

	/** Asks a server already listening on 127.0.0.1:80 to ping, reset or stop; false when none answers. */
	private static boolean control(String op) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://" + address().getHostAddress() + ":80/stub/" + op + "/").openConnection();
			c.setRequestMethod("POST");
			c.setConnectTimeout(1000);
			c.setReadTimeout(5000);
			boolean ok = c.getResponseCode() == 200;
			c.disconnect();
			return ok;
		} catch (IOException e) {
			return false;
		}
	}

	/** POST http://127.0.0.1/stub/{ping|reset|stop}/ : the same operations for other class loaders and processes. */
	static void control(Call c) throws IOException {
		String op = c.args[0];
		if ("reset".equals(op)) {
			sStore = load();
		}
		c.code(0, null);
		if ("stop".equals(op)) {
			Thread t = new Thread(StubServer::stop, "stub-backend-stop");
			t.setDaemon(true);
			t.start();
		}
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("stub backend listening on http://127.0.0.1:80/");
		Thread.currentThread().join();
	}
}
