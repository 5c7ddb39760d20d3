/*
 * Builds CoursVideoActivity with the task id and live-course id that the live-course task list
 * returns, as the task list would. The first test checks the shown course details, the copy-link
 * toast and the clipboard, and that the task then leaves the ongoing list. The offline test
 * removes the active network, so the completion ratio is kept in NetStateService's preferences
 * under the task id instead of being sent. It then restores the network and starts
 * NetStateService, which has to send the ratio and drop the stored entry.
 */
package com.android.gikoomlp.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.android.gikoomlp.phone.service.NetStateService;
import com.galnotec.phone.xmz.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testing.Backend;

@RunWith(RobolectricTestRunner.class)
public class CoursVideoActivityTest {

	/**
	 * The learner's ongoing tasks, filtered to live courses; done() reads the same list.
	 */
	private static final String LIVE = "notification/learner/usertask/ongoing-plan/?content=livecourse&count=20";

	private Intent intent;
	private String taskId;

	/** The intent the task list builds for the learner's live course item. */
	@Before
	public void setUp() throws Exception {
		Backend.start();
		Backend.login("learner", "Learner#1");
		// Uses the first content item of the first result row. Its own id is the task id, and the
		// id of its nested content is the live course id.
		JSONObject item = new JSONObject(Backend.call("GET", LIVE, null))
				.getJSONArray("results").getJSONObject(0).getJSONArray("content").getJSONObject(0);
		taskId = "" + item.getInt("id");
		intent = new Intent();
		intent.putExtra("task_id", taskId);
		intent.putExtra("live_course_id", "" + item.getJSONObject("content").getInt("id"));
	}

	private static boolean done() {
		// Completion is judged by matching the exact raw text "count":0, with no spaces, in the
		// response body.
		return Backend.call("GET", LIVE, null).contains("\"count\":0");
	}

	@Test
	public void showsTheCourseCopiesItsLinkAndMarksItDone() {
		Activity activity = Robolectric.buildActivity(CoursVideoActivity.class, intent).setup().get();
		TextView title = (TextView) activity.findViewById(R.id.course_title);
		Backend.waitFor(() -> title.getText().length() > 0);
		assertEquals("新品直播讲解", title.getText().toString());
		assertEquals("2026-04-01 19:00:00", ((TextView) activity.findViewById(R.id.cv_start_time)).getText().toString());
		assertEquals("2026-04-01 20:00:00", ((TextView) activity.findViewById(R.id.cv_end_time)).getText().toString());
		assertEquals("由产品经理直播讲解新品。", ((TextView) activity.findViewById(R.id.course_video_description)).getText().toString());

		activity.findViewById(R.id.copy_btn).performClick();
		assertEquals("链接已复制", ShadowToast.getTextOfLatestToast());
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://files.learnhub.example/static/welcome.mp4", clipboard.getText().toString());

		// The task is marked done asynchronously after the screen opens, so this waits rather than
		// asserting at once.
		Backend.waitFor(CoursVideoActivityTest::done);
	}

	@Test
	public void offlineTheRatioIsKeptUntilTheNetworkIsBack() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The original network info is kept so it can be put back later in the test.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.buildActivity(CoursVideoActivity.class, intent).setup();
		// A default of -1 stands for no entry; the test waits until the full ratio of 100 is
		// stored for this task.
		Backend.waitFor(() -> NetStateService.getRatioPreferences().getInt(taskId, -1) == 100);
		// Nothing reached the server while offline.
		assertFalse(done());

		shadowOf(cm).setActiveNetworkInfo(online);
		// Starting the service by hand, with flags 0 and start id 1, takes the place of the main
		// screen starting it.
		Robolectric.buildService(NetStateService.class).create().startCommand(0, 1);
		// Both must hold: the stored ratio is gone and the server reports the task done.
		Backend.waitFor(() -> !NetStateService.getRatioPreferences().contains(taskId) && done());
	}
}
