// Part of the stand-in for the app's backend (see StubServer.java), for running and testing here.
package stub.backend;

import static stub.backend.Store.num;
import static stub.backend.Store.str;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Paper planes (questions), their replies and follows, and the knowledge search. */
final class SocialApi {

	private SocialApi() {
	}

	private static boolean sameCompany(Store s, String a, String b) {
		return str(s.users.get(a), "company").equals(str(s.users.get(b), "company"));
	}

	/** Replies by others since the user last read the plane. */
	private static int newReplies(Store s, JsonObject plane, String user) {
		String seen = s.seen.getOrDefault(user + "/" + num(plane, "id"), "");
		int n = 0;
		for (JsonObject r : s.list("plane_replies")) {
			if (num(r, "plane") == num(plane, "id") && !user.equals(str(r, "user")) && str(r, "create_time").compareTo(seen) > 0) {
				n++;
			}
		}
		return n;
	}

	static JsonObject planeJson(Store s, JsonObject p, String user) {
		JsonObject o = new JsonObject();
		o.addProperty("id", num(p, "id"));
		o.addProperty("title", str(p, "title"));
		o.addProperty("content", str(p, "content"));
		o.addProperty("create_time", str(p, "create_time"));
		o.addProperty("is_anonymous", String.valueOf(Store.bool(p, "is_anonymous")));
		JsonObject follow = s.find("plane_follows", "plane", num(p, "id"), "user", user);
		o.addProperty("is_inPlaneApron", String.valueOf(follow != null));
		o.addProperty("plane_apron_id", follow == null ? "-1" : str(follow, "id"));
		JsonArray images = new JsonArray();
		int order = 0;
		for (JsonElement e : Store.arr(p, "images")) {
			JsonObject im = new JsonObject();
			im.addProperty("image", e.getAsString());
			im.addProperty("order", order++);
			images.add(im);
		}
		o.add("images", images);
		o.add("owner_info", s.ownerInfo(str(p, "owner")));
		int replies = 0;
		for (JsonObject r : s.list("plane_replies")) {
			replies += num(r, "plane") == num(p, "id") ? 1 : 0;
		}
		o.addProperty("reply_num", replies);
		return o;
	}

	private static JsonObject plane(Store s, int id, String user) {
		JsonObject p = s.find("planes", "id", id);
		return p != null && sameCompany(s, str(p, "owner"), user) ? p : null;
	}

	/** POST social/plane/ {"images":[url],"content"} : "code" 0, or "40201" for an empty question. */
	static void ask(Call c, Store s) throws IOException {
		JsonObject b = c.body();
		String content = str(b, "content").trim();
		JsonArray images = Store.array(b, "images");
		JsonObject o = new JsonObject();
		if (content.isEmpty() && images.size() == 0) {
			o.addProperty("code", "40201");
			c.ok(o);
			return;
		}
		JsonObject p = new JsonObject();
		p.addProperty("id", s.nextId());
		p.addProperty("owner", c.user);
		p.addProperty("title", "");
		p.addProperty("content", content);
		p.addProperty("is_anonymous", Store.bool(b, "is_anonymous"));
		p.add("images", images.deepCopy());
		p.addProperty("create_time", Store.now());
		s.list("planes").add(p);
		o = planeJson(s, p, c.user);
		o.addProperty("code", "0");
		c.ok(o);
	}

	/** GET social/plane/?q=&count= : every question of the company, newest first. */
	static void square(Call c, Store s) throws IOException {
		String q = c.q("q") == null ? "" : c.q("q").trim();
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject p : s.list("planes")) {
			if (sameCompany(s, str(p, "owner"), c.user) && (q.isEmpty() || matches(q, str(p, "title") + " " + str(p, "content")))) {
				out.add(0, planeJson(s, p, c.user));
			}
		}
		c.page(out);
	}

	/** GET social/plane/{id}/ : reading it marks its replies as seen. */
	static void plane(Call c, Store s) throws IOException {
		JsonObject p = plane(s, c.arg(0), c.user);
		if (p == null) {
			c.error(404, "Not found.");
			return;
		}
		JsonObject o = planeJson(s, p, c.user);
		s.seen.put(c.user + "/" + c.arg(0), Store.now());
		c.ok(o);
	}

	/** GET social/plane/parking-apron?type=1 (my questions) | 2 (followed) */
	static void aprons(Call c, Store s) throws IOException {
		List<JsonObject> out = new ArrayList<>();
		if ("1".equals(c.q("type"))) {
			for (JsonObject p : s.list("planes")) {
				if (c.user.equals(str(p, "owner"))) {
					out.add(0, apronRow(s, num(p, "id"), p, c.user));
				}
			}
		} else {
			for (JsonObject f : s.list("plane_follows")) {
				JsonObject p = plane(s, num(f, "plane"), c.user);
				if (c.user.equals(str(f, "user")) && p != null) {
					out.add(0, apronRow(s, num(f, "id"), p, c.user));
				}
			}
		}
		c.page(out);
	}

	private static JsonObject apronRow(Store s, int id, JsonObject p, String user) {
		JsonObject o = new JsonObject();
		o.addProperty("id", id);
		o.addProperty("new_message_num", newReplies(s, p, user));
		o.add("plane_info", planeJson(s, p, user));
		return o;
	}

	/** POST social/plane/parking-apron/ plane= : follows (once) and answers the follow id. */
	static void follow(Call c, Store s) throws IOException {
		int planeId = num(c.body(), "plane");
		if (plane(s, planeId, c.user) == null) {
			c.error(400, "Unknown plane.");
			return;
		}
		JsonObject f = s.find("plane_follows", "plane", planeId, "user", c.user);
		if (f == null) {
			f = new JsonObject();
			f.addProperty("id", s.nextId());
			f.addProperty("plane", planeId);
			f.addProperty("user", c.user);
			s.list("plane_follows").add(f);
		}
		c.ok(f);
	}

	/** DELETE social/plane/parking-apron/{id}/ : 204 */
	static void unfollow(Call c, Store s) throws IOException {
		JsonObject f = s.find("plane_follows", "id", c.arg(0), "user", c.user);
		if (f == null) {
			c.error(404, "Not found.");
			return;
		}
		s.list("plane_follows").remove(f);
		c.send(204, null, null);
	}

	/** GET social/plane/discuss/?plane= : the replies, oldest first; marks them as seen. */
	static void replies(Call c, Store s) throws IOException {
		int planeId = c.qInt("plane", -1);
		if (plane(s, planeId, c.user) == null) {
			c.error(404, "Not found.");
			return;
		}
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject r : s.list("plane_replies")) {
			if (num(r, "plane") == planeId) {
				out.add(replyJson(s, r));
			}
		}
		s.seen.put(c.user + "/" + planeId, Store.now());
		c.page(out);
	}

	private static JsonObject replyJson(Store s, JsonObject r) {
		JsonObject o = new JsonObject();
		o.addProperty("id", num(r, "id"));
		o.addProperty("plane", num(r, "plane"));
		o.addProperty("content", str(r, "content"));
		o.addProperty("create_time", str(r, "create_time"));
		o.add("user_info", s.userInfo(str(r, "user")));
		return o;
	}

	/** POST social/plane/discuss/ plane=&content= */
	static void reply(Call c, Store s) throws IOException {
		int planeId = num(c.body(), "plane");
		String content = str(c.body(), "content").trim();
		if (plane(s, planeId, c.user) == null || content.isEmpty()) {
			c.error(400, "plane and content are required.");
			return;
		}
		JsonObject r = new JsonObject();
		r.addProperty("id", s.nextId());
		r.addProperty("plane", planeId);
		r.addProperty("user", c.user);
		r.addProperty("content", content);
		r.addProperty("create_time", Store.now());
		s.list("plane_replies").add(r);
		c.ok(replyJson(s, r));
	}

	/** True when any word of the query occurs in the text (case-insensitive). */
	private static boolean matches(String query, String text) {
		String t = text.toLowerCase(Locale.ROOT);
		for (String w : query.toLowerCase(Locale.ROOT).split("\\s+")) {
			if (!w.isEmpty() && t.contains(w)) {
				return true;
			}
		}
		return false;
	}

	private static JsonArray images(String... urls) {
		JsonArray a = new JsonArray();
		for (String u : urls) {
			if (!u.isEmpty()) {
				JsonObject im = new JsonObject();
				im.addProperty("image", u);
				a.add(im);
			}
		}
		if (a.size() == 0) {
			JsonObject im = new JsonObject();
			im.addProperty("image", "");
			a.add(im);
		}
		return a;
	}

	/** GET search/zhiliao/?q=&size=&page= : {"detail":[...]} over courses, planes and notices. */
	static void search(Call c, Store s) throws IOException {
		String q = c.q("q") == null ? "" : c.q("q").trim();
		JsonArray hits = new JsonArray();
		if (!q.isEmpty()) {
			for (JsonObject course : s.catalog.get("course").values()) {
				if (matches(q, str(course, "name") + " " + str(course, "description"))) {
					Store.Item i = s.item(c.user, "course", num(course, "id"));
					JsonObject o = hit(i == null ? num(course, "id") : i.row.id, "course", i, str(course, "name"), str(course, "description"));
					o.add("images", images(str(course, "big_cover")));
					hits.add(o);
				}
			}
			for (JsonObject p : s.list("planes")) {
				if (sameCompany(s, str(p, "owner"), c.user) && matches(q, str(p, "title") + " " + str(p, "content"))) {
					JsonObject o = hit(num(p, "id"), "plane", null, str(p, "content"), str(p, "content"));
					JsonArray im = new JsonArray();
					for (JsonElement e : planeJson(s, p, c.user).getAsJsonArray("images")) {
						im.add(e);
					}
					o.add("images", im);
					hits.add(o);
				}
			}
			for (JsonObject n : s.catalog.get("notice").values()) {
				String text = str(n, "content_txt").replaceAll("<[^>]*>", "");
				if (matches(q, str(n, "name") + " " + text)) {
					Store.Item i = s.item(c.user, "notice", num(n, "id"));
					JsonObject o = hit(num(n, "id"), "notice", i, str(n, "name"), text);
					JsonObject r = s.find("notice_results", "notice", num(n, "id"), "user", c.user);
					o.addProperty("notice_result_id", i == null || r == null ? -1 : num(r, "id"));
					o.addProperty("status", num(n, "status"));
					o.add("images", images(str(n, "content_pic")));
					hits.add(o);
				}
			}
		}
		int size = Math.max(1, c.qInt("size", 100));
		int page = Math.max(0, c.qInt("page", 0));
		JsonArray detail = new JsonArray();
		for (int k = page * size; k < hits.size() && k < (page + 1) * size; k++) {
			detail.add(hits.get(k));
		}
		JsonObject o = new JsonObject();
		o.addProperty("count", hits.size());
		o.add("detail", detail);
		c.ok(o);
	}

	private static JsonObject hit(int id, String type, Store.Item i, String title, String description) {
		JsonObject o = new JsonObject();
		o.addProperty("id", id);
		o.addProperty("type", type);
		o.addProperty("task", i == null ? 0 : num(i.row.task, "id"));
		o.addProperty("user_task_id", i == null ? -1 : i.id);
		o.addProperty("title", title);
		o.addProperty("description", description);
		o.addProperty("status", i == null ? 0 : i.row.status());
		return o;
	}
}
