// Part of the stand-in for the app's backend (see StubServer.java), for running and testing here.
package stub.backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

/** One request: its method, host, path, query and body, and the ways to answer it. */
final class Call {

	final HttpExchange ex;
	final String method;
	final String host;
	/** Path without the leading slash, e.g. "api/v1/news/12/". */
	final String path;
	final String rawQuery;
	final Map<String, List<String>> query = new LinkedHashMap<>();
	final byte[] raw;
	private JsonObject body;
	/** The logged-in user (account name), set by the router for api/v1 calls. */
	String user;
	/** Path groups of the matched route. */
	String[] args = new String[0];

	Call(HttpExchange ex) throws IOException {
		this.ex = ex;
		method = ex.getRequestMethod().toUpperCase();
		String h = ex.getRequestHeaders().getFirst("Host");
		host = h == null ? "127.0.0.1" : h.replaceAll(":\\d+$", "").toLowerCase();
		String p = ex.getRequestURI().getRawPath();
		path = decode(p.startsWith("/") ? p.substring(1) : p);
		rawQuery = ex.getRequestURI().getRawQuery();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				if (pair.isEmpty()) {
					continue;
				}
				int eq = pair.indexOf('=');
				String k = decode(eq < 0 ? pair : pair.substring(0, eq));
				String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
				query.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
			}
		}
		try (InputStream in = ex.getRequestBody()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			raw = out.toByteArray();
		}
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	String q(String name) {
		List<String> l = query.get(name);
		return l == null || l.isEmpty() ? null : l.get(0);
	}

	List<String> qAll(String name) {
		List<String> l = query.get(name);
		return l == null ? new ArrayList<>() : l;
	}

	int qInt(String name, int def) {
		try {
			return Integer.parseInt(q(name).trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	int arg(int i) {
		return Integer.parseInt(args[i]);
	}

	/** The body as JSON: a JSON object as sent, or form fields (x-www-form-urlencoded) as strings. */
	JsonObject body() {
		if (body != null) {
			return body;
		}
		String text = new String(raw, StandardCharsets.UTF_8).trim();
		body = new JsonObject();
		if (text.startsWith("{")) {
			try {
				body = JsonParser.parseString(text).getAsJsonObject();
			} catch (RuntimeException e) {
				body = new JsonObject();
			}
		} else if (!text.isEmpty()) {
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					body.addProperty(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
				}
			}
		}
		return body;
	}

	/** The absolute URL of this path with the given query (for next/previous links). */
	String selfUrl(String newQuery) {
		return "http://" + host + "/" + ex.getRequestURI().getRawPath().substring(1)
				+ (newQuery == null || newQuery.isEmpty() ? "" : "?" + newQuery);
	}

	void json(int status, JsonElement e) throws IOException {
		send(status, "application/json; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
	}

	void ok(JsonElement e) throws IOException {
		json(200, e);
	}

	void error(int status, String detail) throws IOException {
		JsonObject o = new JsonObject();
		o.addProperty("detail", detail);
		json(status, o);
	}

	/** A 200 answer {"code":code} with an optional detail. */
	void code(int code, JsonElement detail) throws IOException {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		if (detail != null) {
			o.add("detail", detail);
		}
		ok(o);
	}

	void send(int status, String type, byte[] data) throws IOException {
		if (type != null) {
			ex.getResponseHeaders().set("Content-Type", type);
		}
		boolean empty = status == 204 || "HEAD".equals(method) || data == null;
		ex.sendResponseHeaders(status, empty ? -1 : data.length);
		if (!empty) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(data);
			}
		}
		ex.close();
	}

	/**
	 * Answers one page of a list as {count,next,previous,results}. The page size is the
	 * "count" query parameter (default 20), the page the "page" parameter (from 1).
	 */
	void page(List<JsonObject> all) throws IOException {
		int size = Math.max(1, qInt("count", 20));
		int page = Math.max(1, qInt("page", 1));
		int from = (int) Math.min((long) (page - 1) * size, all.size());
		int to = (int) Math.min((long) from + size, all.size());
		JsonArray results = new JsonArray();
		for (JsonObject o : all.subList(from, to)) {
			results.add(o);
		}
		JsonObject o = new JsonObject();
		o.addProperty("count", all.size());
		if (to < all.size()) {
			o.addProperty("next", selfUrl(withPage(page + 1)));
		} else {
			o.add("next", null);
		}
		if (page > 1) {
			o.addProperty("previous", selfUrl(withPage(page - 1)));
		} else {
			o.add("previous", null);
		}
		o.add("results", results);
		ok(o);
	}

	private String withPage(int page) {
		StringBuilder sb = new StringBuilder();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				if (!pair.isEmpty() && !pair.startsWith("page=") && !pair.equals("page")) {
					sb.append(pair).append('&');
				}
			}
		}
		return sb.append("page=").append(page).toString();
	}
}
