// Part of the stand-in for the app's backend (see StubServer.java), for running and testing here.
package stub.backend;

import static stub.backend.Store.num;
import static stub.backend.Store.str;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Exams, course quizzes and surveys.
 *
 * Questions go out as {"id","index","type","title","score","images":[{"category","image_id","url"}],
 * "options":[{"order","content","explain"}]} (type 0 single, 1 multiple, 2 written, 4 true/false,
 * 5 ordering). Answers come back as {"exam_result"|"survey_result", "answers":[{"question":id,
 * "choices":[orders], "answer":"text", "sort":[orders]}]}; "answer" may also hold the chosen orders
 * and "sort" may be a string such as "1,2,0" or "BCA".
 */
final class QuizApi {

	private QuizApi() {
	}

	/** The questions of an exam, quiz or survey; with a result, also the marks and the user's answers. */
	private static JsonArray questions(JsonObject test, JsonObject result) {
		JsonArray out = new JsonArray();
		Map<Integer, JsonObject> given = answersById(result == null ? new JsonArray() : Store.arr(result, "answers"));
		int index = 1;
		for (JsonElement e : Store.arr(test, "questions")) {
			JsonObject q = e.getAsJsonObject();
			JsonObject o = new JsonObject();
			o.addProperty("id", num(q, "id"));
			o.addProperty("index", index++);
			o.addProperty("type", num(q, "type"));
			o.addProperty("title", str(q, "title"));
			o.addProperty("score", num(q, "score"));
			o.add("images", Store.arr(q, "images").deepCopy());
			JsonObject a = given.get(num(q, "id"));
			List<Integer> chosen = choices(a);
			JsonArray options = new JsonArray();
			for (JsonElement oe : Store.arr(q, "options")) {
				JsonObject opt = oe.getAsJsonObject();
				JsonObject op = new JsonObject();
				op.addProperty("order", num(opt, "order"));
				op.addProperty("content", str(opt, "content"));
				op.addProperty("explain", str(opt, "explain"));
				if (result != null) {
					op.addProperty("is_correct", contains(Store.arr(q, "right"), num(opt, "order")));
					op.addProperty("checked", chosen.contains(num(opt, "order")));
				}
				options.add(op);
			}
			o.add("options", options);
			if (result != null) {
				o.addProperty("sub_answer", text(a));
				o.addProperty("sort_answer", num(q, "type") == 5 ? letters(sort(a)) : "");
				List<Integer> right = new ArrayList<>();
				for (JsonElement r : Store.arr(q, "right")) {
					right.add(r.getAsInt());
				}
				o.addProperty("right_sort", num(q, "type") == 5 ? letters(right) : "");
				o.addProperty("user_score", mark(q, a));
			}
			out.add(o);
		}
		return out;
	}

	private static boolean contains(JsonArray a, int v) {
		for (JsonElement e : a) {
			if (e.getAsInt() == v) {
				return true;
			}
		}
		return false;
	}

	private static Map<Integer, JsonObject> answersById(JsonArray answers) {
		Map<Integer, JsonObject> m = new LinkedHashMap<>();
		for (JsonElement e : answers) {
			if (e.isJsonObject()) {
				JsonObject a = e.getAsJsonObject();
				int id = a.has("question") ? num(a, "question") : a.has("question_id") ? num(a, "question_id") : num(a, "id");
				m.put(id, a);
			}
		}
		return m;
	}

	/** The chosen option orders of an answer ("choices", "choice" or a non-text "answer"). */
	private static List<Integer> choices(JsonObject a) {
		List<Integer> l = new ArrayList<>();
		if (a == null) {
			return l;
		}
		JsonElement e = a.has("choices") ? a.get("choices") : a.has("choice") ? a.get("choice") : a.get("answer");
		if (e == null || e.isJsonNull()) {
			return l;
		}
		if (e.isJsonArray()) {
			for (JsonElement x : e.getAsJsonArray()) {
				int v = Store.toInt(x, -1);
				if (v >= 0) {
					l.add(v);
				}
			}
		} else if (e.isJsonPrimitive() && e.getAsString().trim().matches("\\d+(\\s*,\\s*\\d+)*")) {
			for (String p : e.getAsString().split(",")) {
				l.add(Integer.parseInt(p.trim()));
			}
		}
		return l;
	}

	private static String text(JsonObject a) {
		if (a == null) {
			return "";
		}
		for (String k : new String[] { "answer", "content", "text" }) {
			JsonElement e = a.get(k);
			if (e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
				return e.getAsString();
			}
		}
		return "";
	}

	/** The order given to an ordering question: [1,2,0], "1,2,0" or "BCA". */
	private static List<Integer> sort(JsonObject a) {
		List<Integer> l = new ArrayList<>();
		JsonElement e = a == null ? null : a.get("sort");
		if (e == null || e.isJsonNull()) {
			return a != null && a.has("choices") ? choices(a) : l;
		}
		if (e.isJsonArray()) {
			for (JsonElement x : e.getAsJsonArray()) {
				l.add(Store.toInt(x, -1));
			}
			return l;
		}
		String s = e.getAsString().trim();
		if (s.matches("\\d+(\\s*,\\s*\\d+)*")) {
			for (String p : s.split(",")) {
				l.add(Integer.parseInt(p.trim()));
			}
		} else {
			for (char ch : s.toUpperCase().toCharArray()) {
				if (ch >= 'A' && ch <= 'Z') {
					l.add(ch - 'A');
				}
			}
		}
		return l;
	}

	private static String letters(List<Integer> orders) {
		StringBuilder sb = new StringBuilder();
		for (int o : orders) {
			if (o >= 0 && o < 26) {
				sb.append((char) ('A' + o));
			}
		}
		return sb.toString();
	}

	/** Points for one answer against the seed's right answer; -1 when a person has to mark it. */
	private static int mark(JsonObject q, JsonObject a) {
		int type = num(q, "type");
		int score = num(q, "score");
		if (type == 2) {
			JsonArray keywords = Store.arr(q, "keywords");
			if (keywords.size() == 0) {
				return -1;
			}
			String t = text(a);
			for (JsonElement k : keywords) {
				if (!t.contains(k.getAsString())) {
					return 0;
				}
			}
			return t.isEmpty() ? 0 : score;
		}
		List<Integer> right = new ArrayList<>();
		for (JsonElement r : Store.arr(q, "right")) {
			right.add(r.getAsInt());
		}
		if (type == 5) {
			return sort(a).equals(right) ? score : 0;
		}
		return new HashSet<>(choices(a)).equals(new HashSet<>(right)) ? score : 0;
	}

	/** Marks the answers into the result; true when a written answer waits for a person. */
	private static boolean markInto(JsonObject test, JsonObject result, JsonArray answers) {
		Map<Integer, JsonObject> given = answersById(answers);
		int total = 0;
		boolean review = false;
		JsonObject marks = new JsonObject();
		for (JsonElement e : Store.arr(test, "questions")) {
			JsonObject q = e.getAsJsonObject();
			int m = mark(q, given.get(num(q, "id")));
			review |= m < 0;
			total += Math.max(0, m);
			marks.addProperty(String.valueOf(num(q, "id")), Math.max(0, m));
		}
		result.add("answers", answers.deepCopy());
		result.add("marks", marks);
		result.addProperty("score", total);
		result.addProperty("time", Store.now());
		result.addProperty("open", false);
		result.addProperty("used", num(result, "used") + 1);
		result.addProperty("status", review ? 1 : 2);
		result.addProperty("passed", !review && total >= num(test, "pass_score"));
		return review;
	}

	private static JsonObject testJson(JsonObject test, int resultId, JsonObject result) {
		JsonObject o = new JsonObject();
		o.addProperty("code", 0);
		o.addProperty("id", num(test, "id"));
		o.addProperty("name", str(test, "name"));
		o.addProperty("exam_result", resultId);
		o.addProperty("duration", num(test, "duration"));
		o.addProperty("passmark", num(test, "pass_score"));
		int total = 0;
		for (JsonElement e : Store.arr(test, "questions")) {
			total += num(e.getAsJsonObject(), "score");
		}
		o.addProperty("total_score", total);
		o.add("questions", questions(test, result));
		return o;
	}

	private static int left(JsonObject test, JsonObject result) {
		int max = num(test, "max_attempts");
		return max >= 255 ? 255 : Math.max(0, max - num(result, "used"));
	}

	/** GET quiz/v2/learner/exam/{id}/?exam_result= : starts an attempt. */
	static void exam(Call c, Store s) throws IOException {
		JsonObject exam = s.object("exam", c.arg(0));
		JsonObject r = s.find("exam_results", "exam", c.arg(0), "user", c.user);
		if (exam == null || r == null || (c.q("exam_result") != null && c.qInt("exam_result", -1) != num(r, "id"))) {
			c.code(40610, null);
		} else if (num(r, "status") == 1) {
			c.code(40612, null);
		} else {
			r.addProperty("open", true);
			JsonObject o = testJson(exam, num(r, "id"), null);
			o.addProperty("left_spent_time", left(exam, r));
			c.ok(o);
		}
	}

	/** POST quiz/v2/learner/exam/answer/ {"exam_result","answers"} */
	static void submitExam(Call c, Store s) throws IOException {
		JsonObject r = s.find("exam_results", "id", num(c.body(), "exam_result"), "user", c.user);
		JsonObject exam = r == null ? null : s.object("exam", num(r, "exam"));
		if (exam == null) {
			c.code(40610, null);
		} else if (left(exam, r) == 0) {
			c.code(40605, null);
		} else if (!Store.bool(r, "open")) {
			c.code(40615, null);
		} else {
			markInto(exam, r, Store.array(c.body(), "answers"));
			Store.Item item = s.item(c.user, "exam", num(exam, "id"));
			if (item != null) {
				if (Store.bool(r, "passed") || left(exam, r) == 0) {
					item.ratio = 100;
				}
				s.touch(item);
			}
			JsonObject d = new JsonObject();
			d.addProperty("score", String.valueOf(num(r, "score")));
			d.addProperty("left_spent_time", left(exam, r));
			d.addProperty("status", num(r, "status"));
			d.addProperty("current_is_passed", Store.bool(r, "passed"));
			c.code(0, d);
		}
	}

	/** GET quiz/learner/quiz-detail/{id}/ : starts a quiz attempt; its result id is the quiz id. */
	static void quiz(Call c, Store s) throws IOException {
		JsonObject quiz = s.object("quiz", c.arg(0));
		if (quiz == null) {
			c.error(404, "Not found.");
			return;
		}
		quizResult(s, c.user, c.arg(0)).addProperty("open", true);
		c.ok(testJson(quiz, c.arg(0), null));
	}

	private static JsonObject quizResult(Store s, String user, int quizId) {
		JsonObject r = s.find("quiz_results", "quiz", quizId, "user", user);
		if (r == null) {
			r = new JsonObject();
			r.addProperty("id", quizId);
			r.addProperty("quiz", quizId);
			r.addProperty("user", user);
			s.list("quiz_results").add(r);
		}
		return r;
	}

	/** POST quiz/learner/exam/answer/ {"exam_result": quiz id, "answers"} */
	static void submitQuiz(Call c, Store s) throws IOException {
		int id = num(c.body(), "exam_result");
		JsonObject quiz = s.object("quiz", id);
		JsonObject r = quiz == null ? null : quizResult(s, c.user, id);
		if (quiz == null) {
			c.code(40610, null);
		} else if (!Store.bool(r, "open")) {
			c.code(40615, null);
		} else {
			markInto(quiz, r, Store.array(c.body(), "answers"));
			JsonObject d = new JsonObject();
			d.addProperty("score", String.valueOf(num(r, "score")));
			d.addProperty("status", num(r, "status"));
			d.addProperty("current_is_passed", Store.bool(r, "passed"));
			c.code(0, d);
		}
	}

	/** GET quiz/learner/exam/answer/{id}/?exam_result= : the marked answers of the last attempt. */
	static void answers(Call c, Store s) throws IOException {
		JsonObject test = s.object("exam", c.arg(0));
		JsonObject r = s.find("exam_results", "exam", c.arg(0), "user", c.user);
		if (test == null) {
			test = s.object("quiz", c.arg(0));
			r = test == null ? null : quizResult(s, c.user, c.arg(0));
		}
		if (test == null || r == null || (c.q("exam_result") != null && c.qInt("exam_result", -1) != num(r, "id"))) {
			c.code(40610, null);
		} else if (num(r, "used") == 0) {
			c.code(40606, null);
		} else if (!Store.bool(test, "answer_visible")) {
			c.code(40607, null);
		} else {
			JsonObject o = testJson(test, num(r, "id"), r);
			o.addProperty("score", num(r, "score"));
			o.addProperty("status", num(r, "status"));
			o.addProperty("is_passed", Store.bool(r, "passed"));
			o.addProperty("left_spent_time", left(test, r));
			c.ok(o);
		}
	}

	/** GET quiz/examresult/radar/map/?exam_id=&usertask_id= : score per dimension of the last attempt. */
	static void radar(Call c, Store s) throws IOException {
		JsonObject exam = s.object("exam", c.qInt("exam_id", -1));
		JsonObject r = s.find("exam_results", "exam", c.qInt("exam_id", -1), "user", c.user);
		if (exam == null || r == null) {
			c.code(40610, null);
			return;
		}
		Map<String, int[]> dims = new LinkedHashMap<>();
		JsonObject marks = r.has("marks") ? r.getAsJsonObject("marks") : new JsonObject();
		for (JsonElement e : Store.arr(exam, "questions")) {
			JsonObject q = e.getAsJsonObject();
			int[] d = dims.computeIfAbsent(str(q, "dimension"), k -> new int[2]);
			d[0] += num(marks, String.valueOf(num(q, "id")));
			d[1] += num(q, "score");
		}
		JsonArray names = new JsonArray();
		JsonArray scores = new JsonArray();
		JsonArray totals = new JsonArray();
		for (Map.Entry<String, int[]> d : dims.entrySet()) {
			names.add(d.getKey());
			scores.add(d.getValue()[0]);
			totals.add(d.getValue()[1]);
		}
		JsonObject o = new JsonObject();
		o.addProperty("code", 0);
		o.addProperty("exam_id", num(exam, "id"));
		o.addProperty("usertask_id", c.qInt("usertask_id", 0));
		o.addProperty("score", num(r, "score"));
		o.add("names", names);
		o.add("scores", scores);
		o.add("totals", totals);
		c.ok(o);
	}

	/** GET survey/learner/survey/questions/{id}/ */
	static void survey(Call c, Store s) throws IOException {
		JsonObject survey = s.object("survey", c.arg(0));
		JsonObject r = s.find("survey_results", "survey", c.arg(0), "user", c.user);
		if (survey == null || r == null) {
			c.error(404, "Not found.");
			return;
		}
		JsonObject o = testJson(survey, num(r, "id"), null);
		o.remove("exam_result");
		o.addProperty("survey_result", num(r, "id"));
		o.addProperty("answered", r.has("answers"));
		c.ok(o);
	}

	/** POST survey/learner/survey/answers/ {"survey_result","answers"} : {"detail":"Success"} */
	static void submitSurvey(Call c, Store s) throws IOException {
		JsonObject r = s.find("survey_results", "id", num(c.body(), "survey_result"), "user", c.user);
		JsonArray answers = Store.array(c.body(), "answers");
		if (r == null) {
			c.error(400, "Invalid survey_result.");
		} else if (r.has("answers")) {
			c.error(400, "Already answered.");
		} else if (answers.size() == 0) {
			c.error(400, "No answers.");
		} else {
			r.add("answers", answers.deepCopy());
			r.addProperty("time", Store.now());
			Store.Item item = s.item(c.user, "survey", num(r, "survey"));
			if (item != null) {
				item.ratio = 100;
				s.touch(item);
			}
			JsonObject o = new JsonObject();
			o.add("detail", new JsonPrimitive("Success"));
			c.ok(o);
		}
	}
}
