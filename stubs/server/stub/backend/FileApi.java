// Part of the stand-in for the app's backend (see StubServer.java), for running and testing here.
package stub.backend;

import static stub.backend.Store.num;
import static stub.backend.Store.str;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The file host files.learnhub.example: seed files under /static/, uploads (POST /upload/?name=)
 * served back under /files/<key>, and the update check /sus/version/?appkey=. Also the order page
 * of order.vendor.example that the plugin WebView opens.
 */
final class FileApi {

	private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

	private FileApi() {
	}

	static String type(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".png")) {
			return "image/png";
		} else if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
			return "image/jpeg";
		} else if (n.endsWith(".pdf")) {
			return "application/pdf";
		} else if (n.endsWith(".mp4")) {
			return "video/mp4";
		} else if (n.endsWith(".mp3")) {
			return "audio/mpeg";
		} else if (n.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		} else if (n.endsWith(".gkp") || n.endsWith(".manlist") || n.endsWith(".json")) {
			return "application/json; charset=utf-8";
		} else if (n.endsWith(".conf") || n.endsWith(".txt")) {
			return "text/plain; charset=utf-8";
		}
		return "application/octet-stream";
	}

	/** Sends bytes, honouring a "Range: bytes=a-b" header (206). */
	private static void bytes(Call c, String name, byte[] data) throws IOException {
		String range = c.ex.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : RANGE.matcher(range.trim());
		if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
			int from;
			int to;
			if (m.group(1).isEmpty()) {
				from = Math.max(0, data.length - Integer.parseInt(m.group(2)));
				to = data.length - 1;
			} else {
				from = Integer.parseInt(m.group(1));
				to = m.group(2).isEmpty() ? data.length - 1 : Math.min(data.length - 1, Integer.parseInt(m.group(2)));
			}
			if (from >= data.length || from > to) {
				c.ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
				c.send(416, null, null);
				return;
			}
			c.ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
			c.ex.getResponseHeaders().set("Accept-Ranges", "bytes");
			c.send(206, type(name), Arrays.copyOfRange(data, from, to + 1));
			return;
		}
		c.ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		c.send(200, type(name), data);
	}

	/** GET /static/<name> (a seed file; a query such as ?v=2014 is ignored) */
	static void staticFile(Call c, Store s) throws IOException {
		String name = c.args[0];
		Path dir = Store.dataDir().resolve("files");
		Path f = dir.resolve(name).normalize();
		if (!f.startsWith(dir) || !Files.isRegularFile(f)) {
			c.error(404, "Not found.");
			return;
		}
		bytes(c, name, Files.readAllBytes(f));
	}

	/** POST /upload/?name=<file name> with the raw bytes : {"key","url"} */
	static void upload(Call c, Store s) throws IOException {
		String name = c.q("name") == null ? "" : c.q("name").replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
		if (c.raw.length == 0) {
			c.error(400, "The body is empty.");
			return;
		}
		String key = s.nextId() + (name.isEmpty() ? "" : "-" + name);
		s.uploads.put(key, c.raw);
		s.uploadNames.put(key, name);
		JsonObject o = new JsonObject();
		o.addProperty("key", key);
		o.addProperty("url", Store.FILES + "/files/" + key);
		c.ok(o);
	}

	/** GET /files/<key> ; with "?vframe/..." (a video's cover frame) the placeholder cover image. */
	static void file(Call c, Store s) throws IOException {
		byte[] data = s.uploads.get(c.args[0]);
		if (data == null) {
			c.error(404, "Not found.");
		} else if (c.rawQuery != null && c.rawQuery.startsWith("vframe")) {
			c.send(200, "image/png", Files.readAllBytes(Store.dataDir().resolve("files").resolve("cover.png")));
		} else {
			bytes(c, s.uploadNames.get(c.args[0]), data);
		}
	}

	private static JsonObject newest(Store s, String appkey) {
		JsonObject best = null;
		for (JsonElement e : Store.arr(s.seed, "app_versions")) {
			JsonObject v = e.getAsJsonObject();
			if ((appkey == null || appkey.equals(str(v, "appkey"))) && (best == null || num(v, "version_code") > num(best, "version_code"))) {
				best = v;
			}
		}
		return best;
	}

	static String newestApkUrl(Store s) {
		JsonObject v = newest(s, null);
		return v == null ? "" : Store.FILES + "/static/" + str(v, "file");
	}

	/** GET /sus/version/?appkey= : {"version_code","version_name","url"} of the newest version. */
	static void version(Call c, Store s) throws IOException {
		JsonObject v = newest(s, c.q("appkey") == null ? "" : c.q("appkey"));
		if (v == null) {
			c.error(404, "Unknown appkey.");
			return;
		}
		JsonObject o = new JsonObject();
		o.addProperty("version_code", num(v, "version_code"));
		o.addProperty("version_name", str(v, "version_name"));
		o.addProperty("url", Store.FILES + "/static/" + str(v, "file"));
		c.ok(o);
	}

	/** GET http://order.vendor.example/?token= : the plugin's order page for the token's user. */
	static void orderPage(Call c, Store s) throws IOException {
		String user = c.q("token") == null ? null : s.tokens.get(c.q("token"));
		if (user == null) {
			c.send(401, "text/html; charset=utf-8", "<html><body><p>Please log in.</p></body></html>".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String html = "<html><head><meta charset=\"utf-8\"><title>Orders</title></head><body><h1>"
				+ str(s.users.get(user), "real_name").replace("<", "&lt;") + "</h1><p>No orders yet.</p></body></html>";
		c.send(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}
}
