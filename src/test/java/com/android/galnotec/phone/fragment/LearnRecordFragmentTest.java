/*
 * Checks that an exam finished through the backend appears in the learning record as completed and
 * opens its result. The test fetches exam 31 and posts answers under the returned exam_result,
 * then hosts LearnRecordFragment in a plain FragmentActivity. It waits for the group titled
 * 门店服务考试, expands it and taps its first child.
 */
package com.android.galnotec.phone.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.galnotec.phone.entity.LearnRecordEntity;
import com.android.gikoomlp.phone.TestResultActivity;
import com.galnotec.phone.xmz.R;

import galnotec.core.pulltorefresh.library.PullToRefreshExpandableListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testing.Backend;

@RunWith(RobolectricTestRunner.class)
public class LearnRecordFragmentTest {

	@Test
	public void finishedExamOpensItsResult() throws Exception {
		Backend.start();
		Backend.login("learner", "Learner#1");
		// The learner passes the exam of task 302, so it moves to the history.
		int result = new JSONObject(Backend.call("GET", "quiz/v2/learner/exam/31/", null)).getInt("exam_result");
		Backend.call("POST", "quiz/v2/learner/exam/answer/", "{\"exam_result\":" + result + ",\"answers\":["
				+ "{\"question\":3101,\"choices\":[1]},{\"question\":3102,\"choices\":[0,2]},"
				+ "{\"question\":3103,\"answer\":\"先倾听再道歉\"},{\"question\":3104,\"choices\":[1]},"
				+ "{\"question\":3105,\"sort\":[1,2,0]}]}");

		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		LearnRecordFragment fragment = new LearnRecordFragment();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		// Runs the commit at once so the fragment's view exists before it is searched.
		activity.getSupportFragmentManager().executePendingTransactions();
		ExpandableListView list = ((PullToRefreshExpandableListView) fragment.getView()
				.findViewById(R.id.refreshExpandList)).getRefreshableView();
		// Polls until the load puts the group into the adapter; group() gives -1 before that.
		Backend.waitFor(() -> group(list, "门店服务考试") >= 0);

		int group = group(list, "门店服务考试");
		View row = list.getExpandableListAdapter().getGroupView(group, false, null, list);
		assertTrue(((TextView) row.findViewById(R.id.learn_parent_title)).getText().toString().endsWith("已完成"));
		// The group is clicked first to expand it, and idle lets the expansion take effect, so its
		// child has a flat position to click.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), 0);
		shadowOf(Looper.getMainLooper()).idle();
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0)), 0);

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(TestResultActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("31", started.getStringExtra("exam_id"));
		assertEquals("" + result, started.getStringExtra("exam_result"));
		// These answers earn a score of "100" and a pass.
		assertEquals("100", started.getStringExtra("exam_score"));
		assertTrue(started.getBooleanExtra("exam_if_passed", false));
	}

	/**
	 * Returns the index of the first group with the given title, or -1; the null check on the
	 * adapter lets it be polled before the list has loaded.
	 */
	private static int group(ExpandableListView list, String title) {
		for (int i = 0; list.getExpandableListAdapter() != null && i < list.getExpandableListAdapter().getGroupCount(); i++) {
			if (title.equals(((LearnRecordEntity.Results) list.getExpandableListAdapter().getGroup(i)).getTitle())) {
				return i;
			}
		}
		return -1;
	}
}
