/*
 * Prepares handed-in work and has a manager review it in PlanTaskCommentPager. setUp logs in as
 * newcomer to post a material and a task work through the Backend. It then logs in as manager and
 * opens PlanTaskManagerPager, waiting until the completed tab counts two. Each test finds the
 * newcomer's row in the completed list, follows the intent it starts to the review page and
 * submits. The stored review is then read back from the task detail. The manager controller is
 * kept in a field so tearDown can destroy it after each test.
 */
package com.ralrano.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.galnotec.phone.entity.LearnRecordEntity;
import com.galnotec.phone.xmz.R;

import galnotec.core.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import testing.Backend;

/** The manager reviews handed-in work: a first review is stored, a second changes it. */
@RunWith(RobolectricTestRunner.class)
public class PlanTaskCommentPagerTest {

	/**
	 * Set in setUp, used by the tests and destroyed in tearDown.
	 */
	private ActivityController<PlanTaskManagerPager> mController;
	private Activity mManager;

	@Before
	public void setUp() throws Exception {
		Backend.start();
		// 新人直接交一份作业（交作业的界面见 PlanTaskLearnerPagerTest）
		Backend.login("newcomer", "Newcomer#1");
		// The newcomer's plan task row and its first content item supply the ids the work is
		// posted against.
		LearnRecordEntity.Results row = PlanTaskLearnerPagerTest.planTaskRow();
		LearnRecordEntity.ResultContents item = row.getContent().get(0);
		// The material is created first, because the work refers to it by the id in this response.
		String material = Backend.call("POST", "material/",
				"{\"title\":\"陈列\",\"type\":\"500\",\"url\":\"http://files.learnhub.example/static/work.conf\"}");
		Backend.call("POST", "mobile/mobiletaskwork/", new JSONObject().put("mtask", item.getContent().getId())
				.put("task", row.getTask()).put("usertask", item.getId()).put("work_description", "陈列")
				.put("work_resources", new JSONObject(material).getInt("id")).toString());

		// Logging in again switches the session to the manager before the manager screen is built.
		Backend.login("manager", "Manager#1");
		mController = Robolectric.buildActivity(PlanTaskManagerPager.class,
				new Intent(RuntimeEnvironment.getApplication(), PlanTaskManagerPager.class)).setup();
		mManager = mController.get();
		TextView completed = (TextView) mManager.findViewById(R.id.plan_tab0);
		// Waiting for a completed count of two makes sure the list has loaded with the work just
		// posted.
		Backend.waitFor(() -> "已完成（2）".equals(completed.getText().toString()));
	}

	@After
	public void tearDown() {
		mController.destroy();
	}

	/** Taps the newcomer's row in the completed tab and opens the review page the intent names. */
	private ListView completedList() {
		// The rows live in the ListView inside the pull-to-refresh wrapper, and its positions are
		// what getItemAtPosition and performItemClick use.
		return ((PullToRefreshListView) mManager.findViewById(R.id.plantask_completed_list)).getRefreshableView();
	}

	private Activity openNewcomersWork() {
		ListView list = completedList();
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			// Rows are JSON objects, and the newcomer's row is picked by the quoted account name
			// in its text. If no row matches, nothing is clicked and the getAction call below
			// fails on a null intent.
			if (item instanceof JSONObject && ((JSONObject) item).toString().contains("\"newcomer\"")) {
				list.performItemClick(null, i, i);
				break;
			}
		}
		Intent intent = shadowOf(mManager).getNextStartedActivity();
		// The intent names an action, not a class, so it is resolved through the package manager
		// to confirm it reaches PlanTaskCommentPager.
		assertEquals("ralrano.xmz.plantask.comment.edit", intent.getAction());
		assertEquals(PlanTaskCommentPager.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(intent, 0).activityInfo.name);
		return Robolectric.buildActivity(PlanTaskCommentPager.class, intent).setup().get();
	}

	/** Submits the review, and waits until the manager's list (refreshed on success) shows the comment. */
	private void submit(Activity review, String comment) {
		review.findViewById(R.id.plan_complete_btn).performClick();
		// Two waits in order: first the success message, then a list row containing the comment.
		// Each poll calls completedList again so it reads the current items.
		Backend.waitFor(() -> review.getString(ralrano.core.R.string.plantask_comment_success)
				.equals(PlanTaskLearnerPagerTest.message()));
		Backend.waitFor(() -> {
			for (int i = 0; i < completedList().getCount(); i++) {
				if (String.valueOf(completedList().getItemAtPosition(i)).contains(comment)) {
					return true;
				}
			}
			return false;
		});
	}

	/** The newcomer's work as the manager's task detail now gives it. */
	private static JSONObject newcomersWork() throws Exception {
		// The work is read at index 1 of its_works under the first mt_content entry of task detail
		// 309.
		JSONObject detail = new JSONObject(Backend.call("GET", "notification/mobiletaskdetail/309/", null));
		return detail.getJSONArray("mt_content").getJSONObject(0).getJSONArray("its_works").getJSONObject(1);
	}

	@Test
	public void reviewIsStoredThenChanged() throws Exception {
		Activity review = openNewcomersWork();
		assertEquals("张新人", ((TextView) review.findViewById(R.id.plan_username)).getText().toString());
		((RatingBar) review.findViewById(R.id.plan_ratingbar)).setRating(4);
		// The add-good button is what leads to is_standout being stored as 1.
		review.findViewById(R.id.plan_add_good_btn).performClick();
		((EditText) review.findViewById(R.id.plan_comment_edit)).setText("陈列清楚");
		submit(review, "陈列清楚");
		JSONObject work = newcomersWork();
		assertEquals(4, work.getInt("scored"));
		assertEquals(1, work.getInt("is_standout"));
		assertEquals("陈列清楚", work.getString("comment"));

		// 再次打开：带着原来的点评，改后用 PUT 保存到同一条点评
		TextView tab = (TextView) mManager.findViewById(R.id.plan_tab0);
		// Reopening must show the earlier comment and a rating of 4. Saving the change keeps a
		// single entry in its_reviews.
		Activity again = openNewcomersWork();
		assertEquals("陈列清楚", ((EditText) again.findViewById(R.id.plan_comment_edit)).getText().toString());
		assertEquals(4f, ((RatingBar) again.findViewById(R.id.plan_ratingbar)).getRating(), 0f);
		((RatingBar) again.findViewById(R.id.plan_ratingbar)).setRating(2);
		((EditText) again.findViewById(R.id.plan_comment_edit)).setText("光线再亮一些");
		submit(again, "光线再亮一些");
		work = newcomersWork();
		assertEquals(1, work.getJSONArray("its_reviews").length());
		assertEquals(2, work.getInt("scored"));
		assertEquals("光线再亮一些", work.getString("comment"));
		// The tab reference was taken before reopening, and the completed count stays at two after
		// the change.
		assertEquals("已完成（2）", tab.getText().toString());
	}

	@Test
	public void reviewSubmittedJustBeforeLeavingThePageStillSucceeds() throws Exception {
		Activity review = openNewcomersWork();
		((RatingBar) review.findViewById(R.id.plan_ratingbar)).setRating(3);
		((EditText) review.findViewById(R.id.plan_comment_edit)).setText("价签对齐");
		// The manager taps submit, switches away from the app at once and comes back.
		review.findViewById(R.id.plan_complete_btn).performClick();
		// Pause and resume follow the click at once, while the request is pending. The result must
		// still produce the success message and the stored score and comment.
		new Instrumentation().callActivityOnPause(review);
		new Instrumentation().callActivityOnResume(review);
		Backend.waitFor(() -> review.getString(ralrano.core.R.string.plantask_comment_success)
				.equals(PlanTaskLearnerPagerTest.message()));
		assertEquals(3, newcomersWork().getInt("scored"));
		assertEquals("价签对齐", newcomersWork().getString("comment"));
	}
}
