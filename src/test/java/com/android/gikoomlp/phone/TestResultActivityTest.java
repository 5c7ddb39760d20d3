/*
 * Runs an exam's result screen against the test backend from start to finish. The learner finishes
 * the ongoing exam with a fixed set of answers. The test then rebuilds the extras that the
 * learning-history list passes for that exam and opens TestResultActivity with them. It checks the
 * score, time, pass message and name, then the radar chart page and the data pushed into it. Last,
 * the bottom bar must open TestDetailOfflineActivity in "answer" mode, where options show but
 * cannot be changed. The AppConfig package field is global static state, so it is put back before
 * any assertion runs.
 */
package com.android.gikoomlp.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.galnotec.phone.xmz.R;
import com.ralrano.oem.AppConfig;

import galnotec.core.widget.viewflow.ViewFlow;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import testing.Backend;

/** An exam's result from the learning history, its radar chart page and the answers reviewed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class TestResultActivityTest {

	/** The exam item of the learning history, as LearnRecordFragment gets it. */
	private static JSONObject historyExam() {
		// Asks for up to 20 rows with status 2, newest update first, and looks only at the first
		// content entry of each row. The first entry whose type is "exam" is returned.
		JSONArray rows = Backend.get("notification/learner/usertask/ongoing-plan/?status=2&count=20&order=-last_update_time")
				.optJSONArray("results");
		for (int i = 0; i < rows.length(); i++) {
			JSONObject item = rows.optJSONObject(i).optJSONArray("content").optJSONObject(0);
			if ("exam".equals(item.optString("type"))) {
				return item;
			}
		}
		// A history without an exam fails the test with this message instead of a later null
		// dereference.
		throw new AssertionError("no exam in the history");
	}

	@Test
	public void resultShowsScoreAndRadarAndOpensTheAnswers() throws Exception {
		Backend.start();
		Backend.login("learner", "Learner#1");
		// the learner passes exam 31 with every answer right
		JSONObject task = Backend.get("notification/learner/usertask/ongoing-plan/?count=20&content=exam")
				.optJSONArray("results").optJSONObject(0).optJSONArray("content").optJSONObject(0).optJSONObject("content");
		// The exam_result id names this attempt, and both the exam fetch and the answer post below
		// are keyed by it.
		int result = task.optInt("exam_result");
		// The exam is fetched for this attempt before answering; the response itself is not read.
		Backend.get("quiz/v2/learner/exam/31/?exam_result=" + result);
		// Five answers, one each for questions 3101 to 3105, in three shapes: "choices" index
		// lists, a free-text "answer", and a "sort" order.
		JSONArray answers = new JSONArray()
				.put(new JSONObject().put("question", 3101).put("choices", new JSONArray().put(1)))
				.put(new JSONObject().put("question", 3102).put("choices", new JSONArray().put(0).put(2)))
				.put(new JSONObject().put("question", 3103).put("answer", "倾听并道歉"))
				.put(new JSONObject().put("question", 3104).put("choices", new JSONArray().put(1)))
				.put(new JSONObject().put("question", 3105).put("sort", new JSONArray().put(1).put(2).put(0)));
		Backend.post("quiz/v2/learner/exam/answer/", new JSONObject().put("exam_result", result).put("answers", answers));

		// the extras LearnRecordFragment puts for an exam item
		JSONObject item = historyExam();
		JSONObject content = item.optJSONObject("content");
		Bundle bundle = new Bundle();
		// Each number is stored as a String, so an id of 31 becomes "31"; only the pass flag goes
		// in as a boolean.
		bundle.putString("usertask_id", "" + item.optInt("id"));
		bundle.putString("exam_time", content.optString("exam_time"));
		bundle.putString("exam_score", "" + content.optInt("score"));
		bundle.putString("exam_id", "" + content.optInt("id"));
		bundle.putString("exam_result", "" + content.optInt("exam_result"));
		bundle.putString("left_spend_time", "" + content.optInt("left_spent_time"));
		bundle.putBoolean("exam_if_passed", content.optBoolean("is_passed"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestResultActivity.class).putExtras(bundle);

		// the radar chart page is the Huawei variant's; the base variant is made to take that branch here
		String huawei = AppConfig.HUA_WEI_PACKAGE;
		// Making the flag equal the running package makes the activity's package comparison match.
		AppConfig.HUA_WEI_PACKAGE = AppConfig.getPackage();
		TestResultActivity a;
		try {
			// setup() runs create, start and resume, so the flag only has to hold while the
			// activity is built.
			a = Robolectric.buildActivity(TestResultActivity.class, intent).setup().get();
		} finally {
			// Restored in finally, so a failing setup still leaves the base value for later tests.
			AppConfig.HUA_WEI_PACKAGE = huawei;
		}
		// "100" follows from every one of the five answers being right.
		assertEquals("100", ((TextView) a.findViewById(R.id.test_result_point)).getText().toString());
		assertEquals(content.optString("exam_time"), ((TextView) a.findViewById(R.id.test_result_time)).getText().toString());
		assertEquals("恭喜你通过了考试，得分率100%", ((TextView) a.findViewById(R.id.test_result_worn)).getText().toString());
		assertEquals("李学员", ((TextView) a.findViewById(R.id.test_result_name)).getText().toString());

		WebView web = (WebView) a.findViewById(R.id.spider_webview);
		ShadowWebView shadowWeb = shadowOf(web);
		assertEquals("file:///android_asset/armchart/armChart.html", shadowWeb.getLastLoadedUrl());
		// Reads the bundled page to prove it defines window.UserStudyCanvas, the function the
		// activity calls later.
		try (InputStream page = a.getAssets().open("armchart/armChart.html")) {
			assertTrue(new String(page.readAllBytes(), "UTF-8").contains("window.UserStudyCanvas"));
		}
		// The WebView here runs no page, so page-finished is fired by hand to set off the
		// activity's chart data load.
		shadowWeb.getWebViewClient().onPageFinished(web, shadowWeb.getLastLoadedUrl());
		// The data arrives asynchronously and is handed over as a javascript: URL, so the test
		// waits for that load.
		Backend.waitFor(() -> shadowWeb.getLastLoadedUrl().startsWith("javascript:window.UserStudyCanvas("));
		// The chart must get exactly three dimension names, in this order.
		assertTrue(shadowWeb.getLastLoadedUrl().contains("\"names\":[\"服务\",\"礼仪\",\"沟通\"]"));

		// the answers, read only: no submit, the right option marked, a tap changes nothing
		a.findViewById(R.id.bottom_bar).performClick();
		// getNextStartedActivity consumes the intent, which is then used to build the review
		// screen.
		Intent review = shadowOf(a).getNextStartedActivity();
		assertEquals("answer", review.getStringExtra("exam_type"));
		TestDetailOfflineActivity r = Robolectric.buildActivity(TestDetailOfflineActivity.class, review).setup().get();
		ViewFlow flow = (ViewFlow) r.findViewById(R.id.viewflow);
		// The review content loads asynchronously; all five questions must be in the ViewFlow
		// before the views are inspected.
		Backend.waitFor(() -> flow.getCount() == 5);
		assertEquals(View.GONE, r.findViewById(R.id.submit).getVisibility());
		// The selected page is the first question, 3101, which was answered with option 1.
		ViewGroup options = (ViewGroup) flow.getSelectedView().findViewById(R.id.topic_answer_layout);
		View right = options.getChildAt(1).findViewById(R.id.answer_bg);
		View wrong = options.getChildAt(0).findViewById(R.id.answer_bg);
		int marked = r.getResources().getColor(R.color.test_light_blue);
		assertEquals(marked, ((ColorDrawable) right.getBackground()).getColor());
		// Tapping the other option must leave its background white, so the marks cannot be
		// changed.
		options.getChildAt(0).performClick();
		assertEquals(r.getResources().getColor(R.color.white), ((ColorDrawable) wrong.getBackground()).getColor());
	}
}
