// Part of the stand-in for the app's backend (see StubServer.java), for running and testing here.
package stub.backend;

import static stub.backend.Store.num;
import static stub.backend.Store.str;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** The learner's task list, categories, course sections, progress, live courses and sign-ups. */
final class TaskApi {

	private TaskApi() {
	}

	/** One task-list row in the shape of LearnRecordEntity.Results. */
	static JsonObject rowJson(Store s, Store.Row r) {
		JsonObject t = r.task;
		JsonObject o = new JsonObject();
		o.addProperty("id", r.id);
		o.addProperty("task", num(t, "id"));
		o.addProperty("title", str(t, "title"));
		o.addProperty("type", "plan");
		o.addProperty("urgency", num(t, "urgency"));
		o.addProperty("status", r.status());
		o.addProperty("ratio", r.ratio());
		o.addProperty("category", str(t, "category"));
		o.addProperty("plan_settop", num(t, "plan_settop"));
		o.addProperty("plan_type", num(t, "plan_type"));
		o.addProperty("last_update_time", r.lastUpdate);
		o.addProperty("create_time", str(t, "create_time"));
		o.addProperty("release_time", str(t, "release_time"));
		o.addProperty("expired_time", str(t, "expired_time"));
		o.addProperty("finish_time", r.ratio() >= 100 ? r.lastUpdate : "");
		o.addProperty("order_control", Store.bool(t, "order_control"));
		o.addProperty("invalid", false);
		JsonArray content = new JsonArray();
		for (Store.Item i : r.items) {
			JsonObject c = new JsonObject();
			c.addProperty("id", i.id);
			c.addProperty("type", i.type);
			c.addProperty("ratio", i.ratio());
			// 3 = done: TaskFragment opens the next item of an order_control task only after it
			c.addProperty("status", i.ratio() >= 100 ? 3 : 1);
			c.add("content", contentJson(s, i));
			content.add(c);
		}
		o.add("content", content);
		JsonArray depends = new JsonArray();
		for (JsonElement d : Store.arr(t, "depends")) {
			Store.Row dr = s.row(r.user, d.getAsInt());
			JsonObject dt = s.object("task", d.getAsInt());
			JsonObject dep = new JsonObject();
			dep.addProperty("id", dr == null ? d.getAsInt() : dr.id);
			dep.addProperty("name", str(dt, "title"));
			dep.addProperty("ratio", dr == null ? 0 : dr.ratio());
			dep.addProperty("status", dr != null && dr.ratio() >= 100 ? 3 : 1);
			dep.addProperty("type", dr == null || dr.items.isEmpty() ? "" : dr.items.get(0).type);
			depends.add(dep);
		}
		o.add("depends", depends);
		return o;
	}

	/** The inner "content" object of a row's item, from the object and the user's results. */
	static JsonObject contentJson(Store s, Store.Item i) {
		String user = i.row.user;
		JsonObject obj = s.object(i.type, i.objectId);
		JsonObject o = new JsonObject();
		o.addProperty("id", i.objectId);
		o.addProperty("name", str(obj, "name"));
		o.addProperty("description", str(obj, "description"));
		o.addProperty("big_cover", str(obj, "big_cover"));
		JsonObject creator = s.users.get(str(i.row.task, "creator"));
		o.addProperty("creator", str(creator, "real_name"));
		o.addProperty("status", i.ratio() >= 100 ? 2 : 0);
		switch (i.type) {
		case "exam": {
			JsonObject r = s.find("exam_results", "exam", i.objectId, "user", user);
			int max = num(obj, "max_attempts");
			o.addProperty("exam_result", num(r, "id"));
			o.addProperty("left_spent_time", max >= 255 ? 255 : Math.max(0, max - num(r, "used")));
			o.addProperty("score", num(r, "score"));
			o.addProperty("status", num(r, "status"));
			o.addProperty("is_passed", Store.bool(r, "passed"));
			o.addProperty("exam_time", str(r, "time"));
			o.addProperty("duration", num(obj, "duration"));
			break;
		}
		case "survey":
			o.addProperty("survey_result", num(s.find("survey_results", "survey", i.objectId, "user", user), "id"));
			break;
		case "notice":
			o.addProperty("notice_result", num(s.find("notice_results", "notice", i.objectId, "user", user), "id"));
			o.addProperty("question_type", num(obj, "question_type"));
			o.addProperty("big_cover", str(obj, "content_pic"));
			break;
		case "applysystem":
			o.addProperty("apply", num(s.find("applies", "apply_system", i.objectId, "user", user), "apply"));
			o.addProperty("begin_time", str(obj, "begin_time"));
			o.addProperty("end_time", str(obj, "end_time"));
			break;
		case "livecourse":
			o.addProperty("begin_time", str(obj, "begin_time"));
			o.addProperty("end_time", str(obj, "end_time"));
			break;
		case "mobiletask": {
			JsonArray myWork = new JsonArray();
			boolean reviewing = false;
			for (JsonObject w : s.list("works")) {
				if (num(w, "mtask") == i.objectId && user.equals(str(w, "user"))) {
					JsonObject mw = PlanApi.workJson(s, w);
					myWork.add(mw);
					reviewing |= Store.arr(mw, "its_reviews").size() == 0;
				}
			}
			o.addProperty("res_url", str(obj, "res_url"));
			o.addProperty("status", reviewing ? 1 : myWork.size() > 0 ? 2 : 0);
			o.add("my_work", myWork);
			break;
		}
		default:
			break;
		}
		return o;
	}

	/** GET notification/learner/usertask/ongoing-plan/?filters&count= */
	static void list(Call c, Store s) throws IOException {
		boolean history = "2".equals(c.q("status"));
		String content = c.q("content");
		String keyword = c.q("keyword");
		String year = c.q("year");
		Set<String> cats = new HashSet<>();
		for (String v : c.qAll("category")) {
			cats.addAll(Arrays.asList(v.split("\\|")));
		}
		Set<String> excluded = "1".equals(c.q("is_exclude")) ? new HashSet<>(c.qAll("exclude_category")) : new HashSet<>();
		Set<String> catIds = categoryNames(s, c.q("cat_id"));
		List<Store.Row> rows = new ArrayList<>();
		for (Store.Row r : s.rows) {
			String cat = str(r.task, "category");
			if (!r.user.equals(c.user) || (r.status() >= 3) != history
					|| (!cats.isEmpty() && !cats.contains(cat)) || excluded.contains(cat)
					|| (catIds != null && !catIds.contains(cat))
					|| (keyword != null && !str(r.task, "title").contains(keyword))
					|| (year != null && r.lastUpdate.compareTo(year) < 0)) {
				continue;
			}
			boolean hasContent = content == null;
			boolean hasComment = !"1".equals(c.q("notice_comment"));
			for (Store.Item i : r.items) {
				hasContent |= i.type.equals(content);
				hasComment |= "notice".equals(i.type) && num(s.object("notice", i.objectId), "question_type") == 3;
			}
			if (hasContent && hasComment) {
				rows.add(r);
			}
		}
		String order = c.q("order");
		Comparator<Store.Row> cmp;
		if (order != null && order.replace("-", "").equals("last_update_time")) {
			cmp = Comparator.comparing(r -> r.lastUpdate);
		} else if (order != null && order.replace("-", "").equals("create_time")) {
			cmp = Comparator.comparing(r -> str(r.task, "create_time"));
		} else {
			cmp = Comparator.<Store.Row>comparingInt(r -> num(r.task, "plan_settop")).thenComparing(r -> str(r.task, "release_time"));
			order = "-";
		}
		rows.sort(order.startsWith("-") ? cmp.reversed() : cmp);
		List<JsonObject> out = new ArrayList<>();
		for (Store.Row r : rows) {
			out.add(rowJson(s, r));
		}
		c.page(out);
	}

	/** The category names under a category id (itself and its children), or null without an id. */
	private static Set<String> categoryNames(Store s, String id) {
		if (id == null) {
			return null;
		}
		Set<String> names = new HashSet<>();
		for (JsonElement e : Store.arr(s.seed, "categories")) {
			JsonObject cat = e.getAsJsonObject();
			boolean match = String.valueOf(num(cat, "id")).equals(id);
			if (match) {
				names.add(str(cat, "name"));
			}
			for (JsonElement ch : Store.arr(cat, "children")) {
				if (match || String.valueOf(num(ch.getAsJsonObject(), "id")).equals(id)) {
					names.add(str(ch.getAsJsonObject(), "name"));
				}
			}
		}
		return names;
	}

	/** GET notification/learner/usertask/ongoing-plan/{id}/ */
	static void one(Call c, Store s) throws IOException {
		for (Store.Row r : s.rows) {
			if (r.id == c.arg(0) && r.user.equals(c.user)) {
				c.ok(rowJson(s, r));
				return;
			}
		}
		c.error(404, "Not found.");
	}

	/** POST notification/learner/usertask/ongoing-plan/status/ {"ids":[...]}: 3 = gone or done, else the row status. */
	static void status(Call c, Store s) throws IOException {
		JsonArray detail = new JsonArray();
		for (JsonElement e : Store.array(c.body(), "ids")) {
			int id = Store.toInt(e, -1);
			int status = 3;
			for (Store.Row r : s.rows) {
				if (r.id == id && r.user.equals(c.user) && r.status() != 2) {
					status = r.status();
				}
			}
			JsonObject o = new JsonObject();
			o.addProperty("id", id);
			o.addProperty("status", status);
			detail.add(o);
		}
		c.code(0, detail);
	}

	/** GET course/category/?content_type=plan */
	static void categories(Call c, Store s) throws IOException {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : Store.arr(s.seed, "categories")) {
			out.add(e.getAsJsonObject());
		}
		c.page(out);
	}

	/** GET notification/user-task-for-mobile/?type=section&parent={item id}&description=0|1 */
	static void sections(Call c, Store s) throws IOException {
		Store.Item item = s.items.get(c.qInt("parent", -1));
		boolean withDescription = "1".equals(c.q("description"));
		List<JsonObject> out = new ArrayList<>();
		if (item != null && item.row.user.equals(c.user)) {
			for (Store.Section sec : item.sections.values()) {
				JsonObject o = new JsonObject();
				o.addProperty("id", sec.id);
				o.addProperty("object_id", num(sec.section, "id"));
				o.addProperty("ratio", sec.ratio);
				JsonObject section = sec.section.deepCopy();
				if (!withDescription) {
					section.remove("description");
				}
				o.add("section", section);
				out.add(o);
			}
		}
		c.page(out);
	}

	/** GET util/accessurl/?url= : the address the section's document is fetched from. */
	static void accessUrl(Call c, Store s) throws IOException {
		String url = c.rawQuery == null ? "" : c.rawQuery.replaceFirst("^.*?url=", "");
		if (url.isEmpty()) {
			c.error(400, "url is required.");
			return;
		}
		JsonObject d = new JsonObject();
		d.addProperty("url", url.startsWith("http") ? url : Store.FILES + "/static/" + url.replaceFirst("^/+", ""));
		JsonObject o = new JsonObject();
		o.add("detail", d);
		c.ok(o);
	}

	/** PUT notification/user-task/{id}/ ratio= : the id is a section's or an item's. */
	static void progress(Call c, Store s) throws IOException {
		int ratio = Math.max(0, Math.min(100, Store.num(c.body(), "ratio")));
		Store.Section sec = s.sections.get(c.arg(0));
		Store.Item item = sec != null ? sec.item : s.items.get(c.arg(0));
		if (item == null || !item.row.user.equals(c.user)) {
			c.error(404, "Not found.");
			return;
		}
		if (sec != null) {
			sec.ratio = Math.max(sec.ratio, ratio);
		} else if (item.sections.isEmpty()) {
			item.ratio = Math.max(item.ratio, ratio);
		} else {
			for (Store.Section x : item.sections.values()) {
				x.ratio = Math.max(x.ratio, ratio);
			}
		}
		s.touch(item);
		JsonObject o = new JsonObject();
		o.addProperty("id", c.arg(0));
		o.addProperty("ratio", sec != null ? sec.ratio : item.ratio());
		c.ok(o);
	}

	/** GET course/livecourse/{id}/ */
	static void liveCourse(Call c, Store s) throws IOException {
		JsonObject lc = s.object("livecourse", c.arg(0));
		if (lc == null) {
			c.error(404, "Not found.");
		} else {
			c.ok(lc);
		}
	}

	/** GET survey/learner/applysystem/{id}/ */
	static void applySystem(Call c, Store s) throws IOException {
		JsonObject a = s.object("applysystem", c.arg(0));
		if (a == null) {
			c.error(404, "Not found.");
			return;
		}
		int apply = num(s.find("applies", "apply_system", c.arg(0), "user", c.user), "apply");
		JsonObject o = new JsonObject();
		for (String k : new String[] { "name", "begin_time", "end_time", "comments" }) {
			o.addProperty(k, str(a, k));
		}
		o.addProperty("is_audit", Store.bool(a, "is_audit"));
		o.addProperty("auditor_level", num(a, "auditor_level"));
		o.addProperty("max_user", num(a, "max_user"));
		o.addProperty("current_apply_user", applicants(s, c.arg(0)));
		o.addProperty("apply", apply);
		String now = Store.now();
		o.addProperty("status", now.compareTo(str(a, "begin_time")) < 0 ? 20 : now.compareTo(str(a, "end_time")) > 0 ? 40 : 30);
		// One entry per review level already decided: 200 = passed level 1, 1/10 = rejected at
		// level 1/2, 300 = passed the last level.
		JsonArray levels = new JsonArray();
		int last = Math.max(1, num(a, "auditor_level"));
		if (apply == 1) {
			levels.add(level(1, 1));
		} else if (apply == 200 || apply == 10 || apply == 300) {
			for (int lv = 1; lv < last; lv++) {
				levels.add(level(lv, 200));
			}
			if (apply != 200) {
				levels.add(level(last, apply));
			}
		}
		o.add("apply_level_infos", levels);
		c.ok(o);
	}

	private static JsonObject level(int level, int status) {
		JsonObject l = new JsonObject();
		l.addProperty("level", String.valueOf(level));
		l.addProperty("apply_status", status);
		return l;
	}

	private static int applicants(Store s, int applyId) {
		int n = 0;
		for (JsonObject r : s.list("applies")) {
			if (num(r, "apply_system") == applyId && Store.signedUp(num(r, "apply"))) {
				n++;
			}
		}
		return n;
	}

	/** POST survey/applysystem/learner/ apply_system=&usertask=&apply_type=50 (apply) | 20 (withdraw) */
	static void apply(Call c, Store s) throws IOException {
		JsonObject b = c.body();
		int id = num(b, "apply_system");
		JsonObject a = s.object("applysystem", id);
		Store.Item item = s.item(c.user, "applysystem", id);
		if (a == null || item == null) {
			c.code(4001, null);
			return;
		}
		JsonObject rec = s.find("applies", "apply_system", id, "user", c.user);
		int current = num(rec, "apply");
		int type = num(b, "apply_type");
		if (type == 50) {
			if (Store.signedUp(current)) {
				c.code(0, null);
				return;
			}
			if (applicants(s, id) >= num(a, "max_user")) {
				c.code(40801, null);
				return;
			}
			for (JsonElement u : Store.arr(a, "blocked_users")) {
				if (u.getAsString().equals(c.user)) {
					c.code(40802, null);
					return;
				}
			}
			current = Store.bool(a, "is_audit") ? 100 : 300;
			item.ratio = 100;
		} else if (type == 20) {
			// a learner withdraws an application or declines a session not applied for yet (0)
			if (!Store.signedUp(current) && current != 0) {
				c.code(40803, null);
				return;
			}
			current = 20;
			item.ratio = 0;
		} else {
			c.code(4001, null);
			return;
		}
		if (rec == null) {
			rec = new JsonObject();
			rec.addProperty("apply_system", id);
			rec.addProperty("user", c.user);
			s.list("applies").add(rec);
		}
		rec.addProperty("apply", current);
		s.touch(item);
		c.code(0, null);
	}
}
