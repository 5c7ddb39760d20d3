// Part of the stand-in for the app's backend (see StubServer.java), for running and testing here.
package stub.backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The server's state: the seed data, loaded from stubs/data/seed.json, and everything that the
 * calls change. Per-user records (task rows, progress, exam results...) get ids at load time, in
 * seed order, so the same seed always gives the same ids.
 */
final class Store {

	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final String FILES = "http://files.learnhub.example";

	/** A learner's copy of a task (one row of the task list). */
	static final class Row {
		int id;
		JsonObject task;
		String user;
		String lastUpdate;
		final List<Item> items = new ArrayList<>();

		int ratio() {
			if (items.isEmpty()) {
				return 0;
			}
			int sum = 0;
			for (Item i : items) {
				sum += i.ratio();
			}
			return sum / items.size();
		}

		/** 3 = done, 4 = overdue, 1 = ongoing. */
		int status() {
			if (ratio() >= 100) {
				return 3;
			}
			return str(task, "expired_time").compareTo(now()) < 0 ? 4 : 1;
		}
	}

	/** One content of a row (a course, an exam, a notice...), with its own user-task id. */
	static final class Item {
		int id;
		Row row;
		String type;
		int objectId;
		int ratio;
		final Map<Integer, Section> sections = new LinkedHashMap<>();

		int ratio() {
			if (sections.isEmpty()) {
				return ratio;
			}
			int sum = 0;
			for (Section s : sections.values()) {
				sum += Math.min(100, s.ratio);
			}
			return sum / sections.size();
		}
	}

	/** A course section for one learner. */
	static final class Section {
		int id;
		Item item;
		JsonObject section;
		int ratio;
	}

	final JsonObject seed;
	final Map<String, JsonObject> users = new LinkedHashMap<>();
	final Map<String, String> tokens = new HashMap<>();
	final Map<String, Map<Integer, JsonObject>> catalog = new HashMap<>();
	final List<Row> rows = new ArrayList<>();
	final Map<Integer, Item> items = new HashMap<>();
	final Map<Integer, Section> sections = new HashMap<>();
	/** Records that calls add to or change, by kind: "notice_comments", "planes", "works"... */
	final Map<String, List<JsonObject>> lists = new HashMap<>();
	/** Uploaded files by key, and their names. */
	final Map<String, byte[]> uploads = new HashMap<>();
	final Map<String, String> uploadNames = new HashMap<>();
	/** When a user last read a plane's replies: user + "/" + plane -> time. */
	final Map<String, String> seen = new HashMap<>();
	private int seq = 10000;
	private int rowSeq = 5001;
	private int itemSeq = 6001;
	private int sectionSeq = 7001;

	Store(Path seedFile) throws IOException {
		seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8)).getAsJsonObject();
		for (JsonElement e : seed.getAsJsonArray("users")) {
			JsonObject u = e.getAsJsonObject().deepCopy();
			users.put(str(u, "account_name"), u);
		}
		String[][] kinds = { { "courses", "course" }, { "exams", "exam" }, { "quizzes", "quiz" }, { "surveys", "survey" },
				{ "notices", "notice" }, { "apply_systems", "applysystem" }, { "live_courses", "livecourse" },
				{ "mobile_tasks", "mobiletask" }, { "news", "news" }, { "tasks", "task" } };
		for (String[] k : kinds) {
			Map<Integer, JsonObject> m = new LinkedHashMap<>();
			for (JsonElement e : arr(seed, k[0])) {
				JsonObject o = e.getAsJsonObject().deepCopy();
				m.put(num(o, "id"), o);
			}
			catalog.put(k[1], m);
		}
		for (String k : new String[] { "notice_comments", "notice_praises", "news_comments", "news_praises", "planes",
				"plane_replies", "plane_follows", "materials", "works", "reviews", "groups", "classes" }) {
			List<JsonObject> l = list(k);
			for (JsonElement e : arr(seed, k)) {
				JsonObject o = e.getAsJsonObject().deepCopy();
				if (!o.has("id")) {
					o.addProperty("id", nextId());
				}
				if (k.endsWith("praises") && !o.has("praise")) {
					o.addProperty("praise", true);
				}
				l.add(o);
			}
		}
		for (JsonObject t : catalog.get("task").values()) {
			for (JsonElement u : arr(t, "users")) {
				addRow(t, u.getAsString());
			}
		}
		for (JsonElement e : arr(seed, "progress")) {
			JsonObject p = e.getAsJsonObject();
			Row r = row(str(p, "user"), num(p, "task"));
			if (r == null) {
				continue;
			}
			r.lastUpdate = str(p, "time");
			for (Item i : r.items) {
				if (p.has("section")) {
					for (Section s : i.sections.values()) {
						if (num(s.section, "id") == num(p, "section")) {
							s.ratio = num(p, "ratio");
						}
					}
				} else {
					i.ratio = num(p, "ratio");
					for (Section s : i.sections.values()) {
						s.ratio = num(p, "ratio");
					}
				}
			}
		}
		for (JsonObject w : list("works")) {
			Item i = item(str(w, "user"), "mobiletask", num(w, "mtask"));
			if (i != null && !w.has("usertask")) {
				w.addProperty("usertask", i.id);
			}
		}
		// Results of exams, surveys and notices for every user, and the seed's sign-ups.
		int examSeq = 8001;
		int surveySeq = 8501;
		int noticeSeq = 9001;
		for (String user : users.keySet()) {
			for (JsonObject ex : catalog.get("exam").values()) {
				list("exam_results").add(newResult(examSeq++, "exam", num(ex, "id"), user));
			}
			for (JsonObject s : catalog.get("survey").values()) {
				list("survey_results").add(newResult(surveySeq++, "survey", num(s, "id"), user));
			}
			for (JsonObject n : catalog.get("notice").values()) {
				list("notice_results").add(newResult(noticeSeq++, "notice", num(n, "id"), user));
			}
		}
		for (JsonObject a : catalog.get("applysystem").values()) {
			for (JsonElement e : arr(a, "applies")) {
				JsonObject rec = e.getAsJsonObject().deepCopy();
				rec.addProperty("apply_system", num(a, "id"));
				list("applies").add(rec);
				Item i = item(str(rec, "user"), "applysystem", num(a, "id"));
				if (i != null && signedUp(num(rec, "apply"))) {
					i.ratio = 100;
				}
			}
		}
	}

	/** Apply states 100/200 (under review) and 300 (signed in) count as signed up. */
	static boolean signedUp(int apply) {
		return apply == 100 || apply == 200 || apply == 300;
	}

	private static JsonObject newResult(int id, String kind, int objectId, String user) {
		JsonObject r = new JsonObject();
		r.addProperty("id", id);
		r.addProperty(kind, objectId);
		r.addProperty("user", user);
		return r;
	}

	/** Gives a user a row for a task, with an item per content. */
	Row addRow(JsonObject task, String user) {
		Row r = new Row();
		r.id = rowSeq++;
		r.task = task;
		r.user = user;
		r.lastUpdate = str(task, "release_time");
		for (JsonElement e : arr(task, "items")) {
			JsonObject it = e.getAsJsonObject();
			Item i = new Item();
			i.id = itemSeq++;
			i.row = r;
			i.type = str(it, "type");
			i.objectId = num(it, "id");
			if ("course".equals(i.type)) {
				for (JsonElement s : arr(object("course", i.objectId), "sections")) {
					Section sec = new Section();
					sec.id = sectionSeq++;
					sec.item = i;
					sec.section = s.getAsJsonObject();
					i.sections.put(sec.id, sec);
					sections.put(sec.id, sec);
				}
			}
			r.items.add(i);
			items.put(i.id, i);
		}
		rows.add(r);
		return r;
	}

	Row row(String user, int taskId) {
		for (Row r : rows) {
			if (r.user.equals(user) && num(r.task, "id") == taskId) {
				return r;
			}
		}
		return null;
	}

	/** The user's item for a content object, or null. */
	Item item(String user, String type, int objectId) {
		for (Row r : rows) {
			if (r.user.equals(user)) {
				for (Item i : r.items) {
					if (i.type.equals(type) && i.objectId == objectId) {
						return i;
					}
				}
			}
		}
		return null;
	}

	void touch(Item i) {
		i.row.lastUpdate = now();
	}

	JsonObject object(String kind, int id) {
		return catalog.get(kind).get(id);
	}

	List<JsonObject> list(String kind) {
		return lists.computeIfAbsent(kind, k -> new ArrayList<>());
	}

	/** The first record of a list whose fields equal the given pairs (name, value, name, value...). */
	JsonObject find(String kind, Object... pairs) {
		for (JsonObject o : list(kind)) {
			boolean match = true;
			for (int k = 0; k < pairs.length; k += 2) {
				if (!String.valueOf(pairs[k + 1]).equals(str(o, (String) pairs[k]))) {
					match = false;
					break;
				}
			}
			if (match) {
				return o;
			}
		}
		return null;
	}

	synchronized int nextId() {
		return ++seq;
	}

	String newToken(String user) {
		String t = UUID.randomUUID().toString().replace("-", "");
		tokens.put(t, user);
		return t;
	}

	JsonObject userByUid(int uid) {
		for (JsonObject u : users.values()) {
			if (num(u, "u_id") == uid) {
				return u;
			}
		}
		return null;
	}

	/** The short user block that lists show: {id, real_name, account_name, nick_name, icon}. */
	JsonObject userInfo(String account) {
		JsonObject u = users.get(account);
		JsonObject o = new JsonObject();
		if (u != null) {
			o.addProperty("id", num(u, "u_id"));
			o.addProperty("real_name", str(u, "real_name"));
			o.addProperty("account_name", account);
			o.addProperty("nick_name", str(u, "nick_name"));
			o.addProperty("icon", str(u, "icon"));
		}
		return o;
	}

	/** The owner block of a plane. */
	JsonObject ownerInfo(String account) {
		JsonObject u = users.get(account);
		JsonObject o = userInfo(account);
		if (u != null) {
			o.addProperty("approved_status", num(u, "approved_status"));
			o.addProperty("email", str(u, "email"));
			o.addProperty("phone", str(u, "phone"));
			o.addProperty("role", num(u, "role"));
		}
		return o;
	}

	static String now() {
		return LocalDateTime.now().format(TIME);
	}

	static Path dataDir() {
		return Paths.get(System.getProperty("user.dir"), "stubs", "data");
	}

	// ---- lenient JSON reads: numbers may come as strings and strings as numbers ----

	static JsonArray arr(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
	}

	static String str(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		if (e == null || e.isJsonNull()) {
			return "";
		}
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static int num(JsonObject o, String k) {
		return toInt(o == null ? null : o.get(k), 0);
	}

	static int toInt(JsonElement e, int def) {
		if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) {
			return def;
		}
		if (e.getAsJsonPrimitive().isBoolean()) {
			return e.getAsBoolean() ? 1 : 0;
		}
		try {
			return (int) Double.parseDouble(e.getAsString().trim());
		} catch (NumberFormatException x) {
			return def;
		}
	}

	static boolean bool(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) {
			return false;
		}
		String s = e.getAsString().trim();
		return "true".equalsIgnoreCase(s) || "1".equals(s);
	}

	/** A JSON array that may also arrive as a string ("[1,2]" or "1,2"). */
	static JsonArray array(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		if (e == null || e.isJsonNull()) {
			return new JsonArray();
		}
		if (e.isJsonArray()) {
			return e.getAsJsonArray();
		}
		String s = e.getAsString().trim();
		if (s.startsWith("[")) {
			try {
				return JsonParser.parseString(s).getAsJsonArray();
			} catch (RuntimeException x) {
				return new JsonArray();
			}
		}
		JsonArray a = new JsonArray();
		for (String part : s.split(",")) {
			if (!part.trim().isEmpty()) {
				a.add(part.trim());
			}
		}
		return a;
	}
}
