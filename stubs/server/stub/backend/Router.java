// Part of the stand-in for the app's backend (see StubServer.java), for running and testing here.
package stub.backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;

/** Sends each request to its handler: api/v1 paths (behind the token check) and the file host. */
final class Router {

	interface Handler {
		void handle(Call c, Store s) throws IOException;
	}

	private static final class Route {
		final String method;
		final Pattern pattern;
		final boolean auth;
		final Handler handler;

		Route(String method, String regex, boolean auth, Handler handler) {
			this.method = method;
			this.pattern = Pattern.compile(regex);
			this.auth = auth;
			this.handler = handler;
		}
	}

	static final String FILE_HOST = "files.learnhub.example";
	private static final List<Route> API = new ArrayList<>();
	private static final List<Route> FILES = new ArrayList<>();
	private static final List<Route> CONTROL = new ArrayList<>();

	static {
		API.add(new Route("POST", "user/login", false, AccountApi::login));
		API.add(new Route("POST", "user/huawei/login", false, AccountApi::huaweiLogin));
		api("POST", "user/new-password", AccountApi::newPassword);
		api("GET", "user/account/flat/(\\d+)", AccountApi::flat);
		api("PUT", "user/account/flat", AccountApi::changeContact);
		api("POST", "user/account/flat", AccountApi::changeContact);
		api("POST", "user/account", AccountApi::invite);
		api("POST", "user/bind-course", AccountApi::bindCourse);
		api("GET", "user/groupex", AccountApi::groups);
		api("GET", "user/userex/check", AccountApi::check);

		api("GET", "notification/learner/usertask/ongoing-plan", TaskApi::list);
		api("POST", "notification/learner/usertask/ongoing-plan/status", TaskApi::status);
		api("GET", "notification/learner/usertask/ongoing-plan/(\\d+)", TaskApi::one);
		api("GET", "course/category", TaskApi::categories);
		api("GET", "notification/user-task-for-mobile", TaskApi::sections);
		api("GET", "util/accessurl", TaskApi::accessUrl);
		api("PUT", "notification/user-task/(\\d+)", TaskApi::progress);
		api("GET", "course/livecourse/(\\d+)", TaskApi::liveCourse);
		api("GET", "survey/learner/applysystem/(\\d+)", TaskApi::applySystem);
		api("POST", "survey/applysystem/learner", TaskApi::apply);

		api("GET", "quiz/v2/learner/exam/(\\d+)", QuizApi::exam);
		api("POST", "quiz/v2/learner/exam/answer", QuizApi::submitExam);
		api("GET", "quiz/learner/exam/answer/(\\d+)", QuizApi::answers);
		api("POST", "quiz/learner/exam/answer", QuizApi::submitQuiz);
		api("GET", "quiz/learner/quiz-detail/(\\d+)", QuizApi::quiz);
		api("GET", "quiz/examresult/radar/map", QuizApi::radar);
		api("GET", "survey/learner/survey/questions/(\\d+)", QuizApi::survey);
		api("POST", "survey/learner/survey/answers", QuizApi::submitSurvey);

		api("PUT", "survey/notice/noticeresult/(\\d+)", NoticeApi::noticeResult);
		api("GET", "survey/notice/(\\d+)", NoticeApi::notice);
		api("PUT", "survey/notice/praise/(-?\\d+)", NoticeApi::praise);
		api("GET", "survey/notice/comment", NoticeApi::comments);
		api("POST", "survey/notice/comment", NoticeApi::addComment);
		api("GET", "news", NoticeApi::news);
		api("GET", "news/(\\d+)", NoticeApi::newsDetail);
		api("PUT", "news/praise/(-?\\d+)", NoticeApi::newsPraise);
		api("GET", "news/comment", NoticeApi::newsComments);
		api("POST", "news/comment", NoticeApi::addNewsComment);
		api("POST", "social/sharenotice", NoticeApi::share);

		api("POST", "social/plane", SocialApi::ask);
		api("GET", "social/plane", SocialApi::square);
		api("GET", "social/plane/(\\d+)", SocialApi::plane);
		api("GET", "social/plane/parking-apron", SocialApi::aprons);
		api("POST", "social/plane/parking-apron", SocialApi::follow);
		api("DELETE", "social/plane/parking-apron/(\\d+)", SocialApi::unfollow);
		api("GET", "social/plane/discuss", SocialApi::replies);
		api("POST", "social/plane/discuss", SocialApi::reply);
		api("GET", "search/zhiliao", SocialApi::search);

		api("GET", "notification/task", PlanApi::tasks);
		api("POST", "notification/task", PlanApi::createTask);
		api("POST", "notification/task/send", PlanApi::send);
		api("GET", "notification/mobiletaskdetail/(\\d+)", PlanApi::detail);
		api("GET", "notification/user-task-statistic-undone", PlanApi::undone);
		api("POST", "mobile/mobiletask", PlanApi::createMobileTask);
		api("POST", "course/plan", PlanApi::createPlan);
		api("POST", "mobile/mobiletaskworkreview", PlanApi::review);
		api("PUT", "mobile/mobiletaskworkreview/(\\d+)", PlanApi::review);
		api("POST", "material", PlanApi::material);
		api("POST", "mobile/mobiletaskwork", PlanApi::work);
		api("GET", "mobile/learner/mobiletask/(\\d+)", PlanApi::goodWorks);

		FILES.add(new Route("GET", "static/(.+)", false, FileApi::staticFile));
		FILES.add(new Route("POST", "upload", false, FileApi::upload));
		FILES.add(new Route("GET", "files/([^/]+)", false, FileApi::file));
		FILES.add(new Route("GET", "sus/version", false, FileApi::version));
		CONTROL.add(new Route("POST", "stub/(ping|reset|stop)", false, (c, s) -> StubServer.control(c)));
	}

	private static void api(String method, String regex, Handler h) {
		API.add(new Route(method, regex, true, h));
	}

	static void handle(HttpExchange ex) {
		try {
			Call c = new Call(ex);
			synchronized (StubServer.LOCK) {
				dispatch(c, StubServer.store());
			}
		} catch (Throwable t) {
			t.printStackTrace();
			try {
				byte[] msg = ("{\"detail\":\"server error: " + t.getClass().getSimpleName() + "\"}").getBytes(StandardCharsets.UTF_8);
				ex.sendResponseHeaders(500, msg.length);
				ex.getResponseBody().write(msg);
			} catch (IOException | RuntimeException ignored) {
				// the answer was already under way
			}
			ex.close();
		}
	}

	private static void dispatch(Call c, Store s) throws IOException {
		String path = c.path.endsWith("/") ? c.path.substring(0, c.path.length() - 1) : c.path;
		if (FILE_HOST.equals(c.host)) {
			route(FILES, path, c, s);
		} else if (path.startsWith("api/v1/")) {
			route(API, path.substring("api/v1/".length()), c, s);
		} else if ("127.0.0.1".equals(c.host) || "localhost".equals(c.host)) {
			route(CONTROL, path, c, s);
		} else if ("order.vendor.example".equals(c.host)) {
			FileApi.orderPage(c, s);
		} else {
			c.error(404, "Not found.");
		}
	}

	private static void route(List<Route> routes, String path, Call c, Store s) throws IOException {
		boolean pathKnown = false;
		for (Route r : routes) {
			Matcher m = r.pattern.matcher(path);
			if (!m.matches()) {
				continue;
			}
			pathKnown = true;
			if (!r.method.equals(c.method)) {
				continue;
			}
			if (r.auth && !authenticate(c, s)) {
				c.error(401, "Authentication credentials were not provided or are invalid.");
				return;
			}
			c.args = new String[m.groupCount()];
			for (int i = 0; i < c.args.length; i++) {
				c.args[i] = m.group(i + 1);
			}
			r.handler.handle(c, s);
			return;
		}
		if (pathKnown) {
			c.error(405, "Method \"" + c.method + "\" not allowed.");
		} else {
			c.error(404, "Not found.");
		}
	}

	/** Reads "Authorization: Token <token>" and sets the call's user. */
	private static boolean authenticate(Call c, Store s) {
		String h = c.ex.getRequestHeaders().getFirst("Authorization");
		if (h == null || !h.startsWith("Token ")) {
			return false;
		}
		c.user = s.tokens.get(h.substring("Token ".length()).trim());
		return c.user != null && s.users.containsKey(c.user);
	}
}
