// Part of the stand-in for the app's backend (see StubServer.java), for running and testing here.
package stub.backend;

import static stub.backend.Store.num;
import static stub.backend.Store.str;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Plan tasks ("mobile tasks"): a manager creates one in four steps (mobile task, plan, task,
 * send), learners hand in work (material, then work), the manager reviews it.
 */
final class PlanApi {

	private PlanApi() {
	}

	/** A handed-in work with its reviews, as the plan-task screens read it. */
	static JsonObject workJson(Store s, JsonObject w) {
		JsonObject o = new JsonObject();
		for (String k : new String[] { "id", "mtask", "task", "usertask", "work_resources" }) {
			o.addProperty(k, num(w, k));
		}
		o.addProperty("work_description", str(w, "work_description"));
		o.addProperty("big_cover", str(w, "big_cover"));
		o.addProperty("create_time", str(w, "create_time"));
		o.add("user_info", s.userInfo(str(w, "user")));
		o.addProperty("conf_url", str(s.find("materials", "id", num(w, "work_resources")), "url"));
		JsonArray reviews = new JsonArray();
		JsonObject last = null;
		for (JsonObject r : s.list("reviews")) {
			if (num(r, "work") == num(w, "id")) {
				JsonObject rv = new JsonObject();
				rv.addProperty("id", num(r, "id"));
				rv.addProperty("score", num(r, "score"));
				rv.addProperty("comments", str(r, "comments"));
				rv.addProperty("is_standout", num(r, "is_standout"));
				rv.add("reviewer_info", s.userInfo(str(r, "reviewer")));
				reviews.add(rv);
				last = r;
			}
		}
		o.add("its_reviews", reviews);
		o.addProperty("review_id", last == null ? "" : str(last, "id"));
		o.addProperty("scored", num(last, "score"));
		o.addProperty("comment", str(last, "comments"));
		o.addProperty("is_standout", num(last, "is_standout"));
		return o;
	}

	private static int mobileTaskOf(JsonObject task) {
		for (JsonElement e : Store.arr(task, "items")) {
			if ("mobiletask".equals(str(e.getAsJsonObject(), "type"))) {
				return num(e.getAsJsonObject(), "id");
			}
		}
		return -1;
	}

	private static boolean canPlan(Store s, String user) {
		for (JsonElement e : Store.arr(s.users.get(user), "learner_permissions")) {
			if ("mobiletask".equals(e.getAsString())) {
				return true;
			}
		}
		return false;
	}

	/** GET notification/task/?content_type=plan&child_content_type=mobiletask : the user's plan tasks. */
	static void tasks(Call c, Store s) throws IOException {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject t : s.catalog.get("task").values()) {
			if (c.user.equals(str(t, "creator")) && mobileTaskOf(t) > 0) {
				JsonObject o = new JsonObject();
				o.addProperty("id", num(t, "id"));
				o.addProperty("name", str(t, "title"));
				o.addProperty("status", str(t, "expired_time").compareTo(Store.now()) < 0 ? 2 : 1);
				o.addProperty("create_time", str(t, "create_time"));
				o.addProperty("expired_time", str(t, "expired_time"));
				out.add(0, o);
			}
		}
		c.page(out);
	}

	private static List<JsonObject> undoneUsers(Store s, JsonObject task) {
		int mtask = mobileTaskOf(task);
		List<JsonObject> out = new ArrayList<>();
		for (Store.Row r : s.rows) {
			if (r.task == task && s.find("works", "mtask", mtask, "user", r.user) == null) {
				JsonObject o = new JsonObject();
				o.addProperty("id", r.id);
				o.add("user_info", s.userInfo(r.user));
				out.add(o);
			}
		}
		return out;
	}

	/** GET notification/mobiletaskdetail/{task}/ : {"undone":{"results"},"mt_content":[{..., "its_works"}]} */
	static void detail(Call c, Store s) throws IOException {
		JsonObject t = s.object("task", c.arg(0));
		JsonObject mt = t == null ? null : s.object("mobiletask", mobileTaskOf(t));
		if (mt == null || !c.user.equals(str(t, "creator"))) {
			c.error(404, "Not found.");
			return;
		}
		JsonArray undone = new JsonArray();
		for (JsonObject u : undoneUsers(s, t)) {
			undone.add(u);
		}
		JsonObject und = new JsonObject();
		und.addProperty("count", undone.size());
		und.add("results", undone);
		JsonObject content = mt.deepCopy();
		content.add("creator_info", s.userInfo(str(mt, "creator")));
		JsonArray works = new JsonArray();
		for (JsonObject w : s.list("works")) {
			if (num(w, "task") == num(t, "id") || (num(w, "mtask") == num(mt, "id") && !w.has("task"))) {
				works.add(workJson(s, w));
			}
		}
		content.add("its_works", works);
		JsonArray mtContent = new JsonArray();
		mtContent.add(content);
		JsonObject o = new JsonObject();
		o.add("undone", und);
		o.add("mt_content", mtContent);
		c.ok(o);
	}

	/** GET notification/user-task-statistic-undone/?ut_id={task} : who has not handed in yet. */
	static void undone(Call c, Store s) throws IOException {
		JsonObject t = s.object("task", c.qInt("ut_id", -1));
		c.page(t == null || !c.user.equals(str(t, "creator")) ? new ArrayList<>() : undoneUsers(s, t));
	}

	/** POST mobile/mobiletask/ {"creator","name","description","res_url","big_cover"} (step 1) */
	static void createMobileTask(Call c, Store s) throws IOException {
		JsonObject b = c.body();
		if (!canPlan(s, c.user)) {
			c.error(403, "You do not have permission to perform this action.");
			return;
		}
		if (str(b, "name").trim().isEmpty()) {
			c.error(400, "name is required.");
			return;
		}
		JsonObject mt = new JsonObject();
		mt.addProperty("id", s.nextId());
		mt.addProperty("name", str(b, "name").trim());
		mt.addProperty("description", str(b, "description"));
		mt.addProperty("creator", c.user);
		mt.addProperty("res_url", str(b, "res_url"));
		mt.addProperty("big_cover", str(b, "big_cover"));
		mt.addProperty("create_time", Store.now());
		s.catalog.get("mobiletask").put(num(mt, "id"), mt);
		c.ok(mt);
	}

	/** POST course/plan/ {"title","orders":"[{\"id\":..,\"type\":\"mobiletask\",\"order\":\"0\"}]"} (step 2) */
	static void createPlan(Call c, Store s) throws IOException {
		JsonObject b = c.body();
		JsonArray items = new JsonArray();
		for (JsonElement e : Store.array(b, "orders")) {
			JsonObject it = e.getAsJsonObject();
			String type = str(it, "type");
			if (!s.catalog.containsKey(type) || s.object(type, num(it, "id")) == null) {
				c.error(400, "Unknown " + type + " " + str(it, "id") + ".");
				return;
			}
			JsonObject item = new JsonObject();
			item.addProperty("type", type);
			item.addProperty("id", num(it, "id"));
			items.add(item);
		}
		if (items.size() == 0) {
			c.error(400, "orders is required.");
			return;
		}
		JsonObject plan = new JsonObject();
		plan.addProperty("id", s.nextId());
		plan.addProperty("title", str(b, "title"));
		plan.add("items", items);
		plan.addProperty("creator", c.user);
		s.list("plans").add(plan);
		c.ok(plan);
	}

	/** POST notification/task/ {"content_type":"plan","object_id","name","start_time","expired_time","groups","accounts"} (step 3) */
	static void createTask(Call c, Store s) throws IOException {
		JsonObject b = c.body();
		JsonObject plan = s.find("plans", "id", num(b, "object_id"));
		if (plan == null || !"plan".equals(str(b, "content_type"))) {
			c.error(400, "object_id must be a plan.");
			return;
		}
		String company = str(s.users.get(c.user), "company");
		Set<String> users = new LinkedHashSet<>();
		for (JsonElement g : Store.array(b, "groups")) {
			JsonObject group = s.find("groups", "id", Store.toInt(g, -1));
			for (JsonElement m : Store.arr(group, "members")) {
				users.add(m.getAsString());
			}
		}
		for (JsonElement a : Store.array(b, "accounts")) {
			users.add(a.getAsString().trim());
		}
		users.removeIf(u -> !s.users.containsKey(u) || !company.equals(str(s.users.get(u), "company")));
		if (users.isEmpty()) {
			c.error(400, "No receivers.");
			return;
		}
		JsonObject t = new JsonObject();
		t.addProperty("id", s.nextId());
		t.addProperty("title", str(b, "name"));
		t.addProperty("category", "其他");
		t.addProperty("urgency", 0);
		t.addProperty("plan_type", 0);
		t.addProperty("plan_settop", 0);
		t.addProperty("order_control", false);
		t.addProperty("create_time", Store.now());
		t.addProperty("release_time", str(b, "start_time").isEmpty() ? Store.now() : str(b, "start_time"));
		t.addProperty("expired_time", str(b, "expired_time"));
		t.addProperty("creator", c.user);
		JsonArray us = new JsonArray();
		users.forEach(us::add);
		t.add("users", us);
		t.add("items", Store.arr(plan, "items").deepCopy());
		t.add("depends", new JsonArray());
		t.addProperty("sent", false);
		s.catalog.get("task").put(num(t, "id"), t);
		c.ok(t);
	}

	/** POST notification/task/send/ {"tasks":"[id]"} (step 4): the receivers get the task. */
	static void send(Call c, Store s) throws IOException {
		int sent = 0;
		for (JsonElement e : Store.array(c.body(), "tasks")) {
			JsonObject t = s.object("task", Store.toInt(e, -1));
			if (t != null && c.user.equals(str(t, "creator")) && t.has("sent") && !Store.bool(t, "sent")) {
				for (JsonElement u : Store.arr(t, "users")) {
					s.addRow(t, u.getAsString());
				}
				t.addProperty("sent", true);
				sent++;
			}
		}
		if (sent == 0) {
			c.error(400, "No task to send.");
		} else {
			c.code(0, null);
		}
	}

	/** POST material/ {"owner","type","title","description","size","url",...} */
	static void material(Call c, Store s) throws IOException {
		JsonObject b = c.body();
		if (str(b, "url").trim().isEmpty()) {
			c.error(400, "url is required.");
			return;
		}
		JsonObject m = b.deepCopy();
		m.addProperty("id", s.nextId());
		m.addProperty("owner", c.user);
		s.list("materials").add(m);
		c.ok(m);
	}

	/** POST mobile/mobiletaskwork/ {"mtask","task","usertask","user","work_description","work_resources","big_cover"} */
	static void work(Call c, Store s) throws IOException {
		JsonObject b = c.body();
		Store.Item item = s.items.get(num(b, "usertask"));
		if (item == null || !item.row.user.equals(c.user) || !"mobiletask".equals(item.type) || item.objectId != num(b, "mtask")) {
			c.error(400, "usertask does not match mtask.");
			return;
		}
		if (s.find("materials", "id", num(b, "work_resources")) == null) {
			c.error(400, "Unknown work_resources.");
			return;
		}
		JsonObject w = new JsonObject();
		w.addProperty("id", s.nextId());
		w.addProperty("mtask", item.objectId);
		w.addProperty("task", num(item.row.task, "id"));
		w.addProperty("usertask", item.id);
		w.addProperty("user", c.user);
		w.addProperty("work_description", str(b, "work_description"));
		w.addProperty("work_resources", num(b, "work_resources"));
		w.addProperty("big_cover", str(b, "big_cover"));
		w.addProperty("create_time", Store.now());
		s.list("works").add(w);
		item.ratio = 100;
		s.touch(item);
		c.ok(workJson(s, w));
	}

	/** POST mobile/mobiletaskworkreview/ or PUT .../{id}/ {"work","reviewer","score","is_standout","comments"} */
	static void review(Call c, Store s) throws IOException {
		JsonObject b = c.body();
		JsonObject w = s.find("works", "id", num(b, "work"));
		if (w == null) {
			c.error(400, "Unknown work.");
			return;
		}
		if (!c.user.equals(str(s.object("mobiletask", num(w, "mtask")), "creator")) && !canPlan(s, c.user)) {
			c.error(403, "You do not have permission to perform this action.");
			return;
		}
		JsonObject r = c.args.length > 0 ? s.find("reviews", "id", c.arg(0)) : s.find("reviews", "work", num(w, "id"), "reviewer", c.user);
		if (c.args.length > 0 && r == null) {
			c.error(404, "Not found.");
			return;
		}
		if (r == null) {
			r = new JsonObject();
			r.addProperty("id", s.nextId());
			s.list("reviews").add(r);
		}
		r.addProperty("work", num(w, "id"));
		r.addProperty("reviewer", c.user);
		r.addProperty("score", Math.max(0, Math.min(5, num(b, "score"))));
		r.addProperty("is_standout", Store.bool(b, "is_standout") ? 1 : 0);
		r.addProperty("comments", str(b, "comments"));
		r.addProperty("create_time", Store.now());
		c.ok(r);
	}

	/** GET mobile/learner/mobiletask/{mtask}/ : the task with its outstanding works. */
	static void goodWorks(Call c, Store s) throws IOException {
		JsonObject mt = s.object("mobiletask", c.arg(0));
		if (mt == null) {
			c.error(404, "Not found.");
			return;
		}
		JsonObject o = mt.deepCopy();
		JsonArray works = new JsonArray();
		for (JsonObject w : s.list("works")) {
			if (num(w, "mtask") == c.arg(0)) {
				JsonObject wj = workJson(s, w);
				if (num(wj, "is_standout") == 1) {
					works.add(wj);
				}
			}
		}
		o.add("its_works", works);
		c.ok(o);
	}
}
