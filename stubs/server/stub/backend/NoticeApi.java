// Part of the stand-in for the app's backend (see StubServer.java), for running and testing here.
package stub.backend;

import static stub.backend.Store.num;
import static stub.backend.Store.str;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Notices (with praise, comments and feedback), news (with praise and comments) and share reports. */
final class NoticeApi {

	private NoticeApi() {
	}

	/** The user's praise record of a notice or news item, made (not praised) on first use. */
	private static JsonObject praiseRecord(Store s, String kind, String field, int objectId, String user) {
		JsonObject p = s.find(kind, field, objectId, "user", user);
		if (p == null) {
			p = new JsonObject();
			p.addProperty("id", s.nextId());
			p.addProperty(field, objectId);
			p.addProperty("user", user);
			p.addProperty("praise", false);
			s.list(kind).add(p);
		}
		return p;
	}

	private static int count(Store s, String kind, String field, int objectId, boolean praisedOnly) {
		int n = 0;
		for (JsonObject o : s.list(kind)) {
			if (num(o, field) == objectId && (!praisedOnly || Store.bool(o, "praise"))) {
				n++;
			}
		}
		return n;
	}

	private static JsonObject praiseJson(JsonObject p) {
		JsonObject o = new JsonObject();
		o.addProperty("id", num(p, "id"));
		o.addProperty("praise", Store.bool(p, "praise"));
		return o;
	}

	private static JsonObject commentJson(Store s, JsonObject c) {
		JsonObject o = c.deepCopy();
		String account = str(c, "user");
		o.addProperty("user", num(s.users.get(account), "u_id"));
		o.add("user_info", s.userInfo(account));
		return o;
	}

	/** GET survey/notice/{id}/[?task=] : the notice, the user's praise and feedback; reading it with a task counts. */
	static void notice(Call c, Store s) throws IOException {
		JsonObject n = s.object("notice", c.arg(0));
		if (n == null) {
			c.error(404, "Not found.");
			return;
		}
		JsonObject o = n.deepCopy();
		o.add("praise", praiseJson(praiseRecord(s, "notice_praises", "notice", c.arg(0), c.user)));
		o.addProperty("praise_num", count(s, "notice_praises", "notice", c.arg(0), true));
		o.addProperty("comment_num", count(s, "notice_comments", "notice", c.arg(0), false));
		JsonObject r = s.find("notice_results", "notice", c.arg(0), "user", c.user);
		o.addProperty("notice_result", num(r, "id"));
		o.addProperty("choice", num(r, "choice"));
		o.addProperty("answer", str(r, "answer"));
		Store.Item item = s.item(c.user, "notice", c.arg(0));
		if (c.q("task") != null && item != null && num(n, "question_type") != 1 && num(n, "question_type") != 2) {
			item.ratio = 100;
			s.touch(item);
		}
		c.ok(o);
	}

	/** PUT survey/notice/praise/{id}/ {"praise":"1"|"0","notice","task"} */
	static void praise(Call c, Store s) throws IOException {
		JsonObject p = s.find("notice_praises", "id", c.arg(0), "user", c.user);
		int noticeId = num(c.body(), "notice");
		if (p == null && s.object("notice", noticeId) != null) {
			p = praiseRecord(s, "notice_praises", "notice", noticeId, c.user);
		}
		if (p == null) {
			c.code(4001, null);
			return;
		}
		p.addProperty("praise", Store.bool(c.body(), "praise"));
		JsonObject o = praiseJson(p);
		o.addProperty("code", 0);
		o.addProperty("praise_num", count(s, "notice_praises", "notice", num(p, "notice"), true));
		c.ok(o);
	}

	/** GET survey/notice/comment/?notice=&task= (newest first) */
	static void comments(Call c, Store s) throws IOException {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject cm : s.list("notice_comments")) {
			if ((c.q("notice") == null || num(cm, "notice") == c.qInt("notice", -1))
					&& (c.q("task") == null || c.q("task").isEmpty() || num(cm, "task") == c.qInt("task", -1))) {
				out.add(0, commentJson(s, cm));
			}
		}
		c.page(out);
	}

	/** POST survey/notice/comment/?task= {"comment","user","notice","task"} */
	static void addComment(Call c, Store s) throws IOException {
		JsonObject b = c.body();
		int noticeId = num(b, "notice");
		String text = str(b, "comment").trim();
		if (s.object("notice", noticeId) == null || text.isEmpty()) {
			c.error(400, "notice and comment are required.");
			return;
		}
		JsonObject cm = new JsonObject();
		cm.addProperty("id", s.nextId());
		cm.addProperty("notice", noticeId);
		cm.addProperty("task", b.has("task") ? num(b, "task") : c.qInt("task", 0));
		cm.addProperty("user", c.user);
		cm.addProperty("comment", text);
		cm.addProperty("create_time", Store.now());
		s.list("notice_comments").add(cm);
		Store.Item item = s.item(c.user, "notice", noticeId);
		if (item != null) {
			item.ratio = 100;
			s.touch(item);
		}
		c.ok(commentJson(s, cm));
	}

	/** PUT survey/notice/noticeresult/{id}/ choice={order} | answer={text} */
	static void noticeResult(Call c, Store s) throws IOException {
		JsonObject r = s.find("notice_results", "id", c.arg(0), "user", c.user);
		JsonObject n = r == null ? null : s.object("notice", num(r, "notice"));
		if (n == null) {
			c.error(404, "Not found.");
			return;
		}
		JsonObject b = c.body();
		if (num(n, "question_type") == 1) {
			boolean valid = false;
			for (JsonElement e : Store.arr(n, "feedback_candidates")) {
				valid |= num(e.getAsJsonObject(), "order") == num(b, "choice") && b.has("choice");
			}
			if (!valid) {
				c.error(400, "choice is not one of the candidates.");
				return;
			}
			r.addProperty("choice", num(b, "choice"));
		} else {
			if (str(b, "answer").trim().isEmpty()) {
				c.error(400, "answer is required.");
				return;
			}
			r.addProperty("answer", str(b, "answer").trim());
		}
		r.addProperty("time", Store.now());
		Store.Item item = s.item(c.user, "notice", num(n, "id"));
		if (item != null) {
			item.ratio = 100;
			s.touch(item);
		}
		c.ok(r);
	}

	private static JsonObject newsJson(Store s, JsonObject n) {
		JsonObject o = n.deepCopy();
		o.remove("content");
		o.addProperty("comment_num", count(s, "news_comments", "news", num(n, "id"), false));
		o.addProperty("praise_num", count(s, "news_praises", "news", num(n, "id"), true));
		return o;
	}

	/** GET news/?page=&count=&order=-create_time */
	static void news(Call c, Store s) throws IOException {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject n : s.catalog.get("news").values()) {
			out.add(newsJson(s, n));
		}
		String order = c.q("order") == null ? "-create_time" : c.q("order");
		String field = order.replace("-", "");
		out.sort((a, b) -> str(a, field).compareTo(str(b, field)) * (order.startsWith("-") ? -1 : 1));
		c.page(out);
	}

	/** GET news/{id}/ : counts a view. */
	static void newsDetail(Call c, Store s) throws IOException {
		JsonObject n = s.object("news", c.arg(0));
		if (n == null) {
			c.error(404, "Not found.");
			return;
		}
		n.addProperty("click_times", num(n, "click_times") + 1);
		JsonObject o = newsJson(s, n);
		o.addProperty("content", str(n, "content"));
		o.add("praise", praiseJson(praiseRecord(s, "news_praises", "news", c.arg(0), c.user)));
		c.ok(o);
	}

	/** PUT news/praise/{id}/ {"praise":"1"|"0"} */
	static void newsPraise(Call c, Store s) throws IOException {
		JsonObject p = s.find("news_praises", "id", c.arg(0), "user", c.user);
		if (p == null) {
			c.code(4001, null);
			return;
		}
		p.addProperty("praise", Store.bool(c.body(), "praise"));
		JsonObject o = praiseJson(p);
		o.addProperty("code", 0);
		o.addProperty("praise_num", count(s, "news_praises", "news", num(p, "news"), true));
		c.ok(o);
	}

	/** GET news/comment/?news= (newest first) */
	static void newsComments(Call c, Store s) throws IOException {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject cm : s.list("news_comments")) {
			if (num(cm, "news") == c.qInt("news", -1)) {
				out.add(0, commentJson(s, cm));
			}
		}
		c.page(out);
	}

	/** POST news/comment/?news= {"comment"} : answers the comment and the new comment_num. */
	static void addNewsComment(Call c, Store s) throws IOException {
		int newsId = c.qInt("news", num(c.body(), "news"));
		JsonObject n = s.object("news", newsId);
		String text = str(c.body(), "comment").trim();
		if (n == null || text.isEmpty()) {
			c.error(400, "news and comment are required.");
			return;
		}
		if (!Store.bool(n, "is_comment")) {
			c.error(403, "Comments are closed.");
			return;
		}
		JsonObject cm = new JsonObject();
		cm.addProperty("id", s.nextId());
		cm.addProperty("news", newsId);
		cm.addProperty("user", c.user);
		cm.addProperty("comment", text);
		cm.addProperty("create_time", Store.now());
		s.list("news_comments").add(cm);
		JsonObject o = commentJson(s, cm);
		o.addProperty("code", 0);
		o.addProperty("comment_num", count(s, "news_comments", "news", newsId, false));
		c.ok(o);
	}

	/** POST social/sharenotice/ object_id=&content_type=&platform=&md5=MD5(token) */
	static void share(Call c, Store s) throws IOException {
		JsonObject b = c.body();
		String token = c.ex.getRequestHeaders().getFirst("Authorization").substring("Token ".length()).trim();
		if (!md5(token).equalsIgnoreCase(str(b, "md5").trim())) {
			c.code(4001, null);
			return;
		}
		JsonObject rec = b.deepCopy();
		rec.addProperty("id", s.nextId());
		rec.addProperty("user", c.user);
		rec.addProperty("create_time", Store.now());
		s.list("shares").add(rec);
		c.code(0, null);
	}

	static String md5(String text) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
