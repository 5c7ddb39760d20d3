/*
 * Checks that two ways a learner reaches finished work both end on PlanTaskPreviewPager with the
 * upload button hidden: tapping an outstanding work in the task screen's list, and opening a
 * reviewed task in browse mode, then its comment screen and the play icon there. previewShown
 * waits for the started preview Intent, builds that screen, acts as if its WebView finished
 * loading and returns the javascript: URL that carries the work, so each test looks for the work's
 * text in it. setUp resets the backend before each test.
 */
package com.ralrano.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.galnotec.phone.entity.LearnRecordEntity;
import com.galnotec.phone.xmz.R;
import com.google.gson.Gson;
import com.ralrano.ui.PlanTaskCommentPager;
import com.ralrano.ui.PlanTaskLearnerPager;
import com.ralrano.ui.PlanTaskLearnerPagerTest;
import com.ralrano.ui.PlanTaskPreviewPager;

import java.io.Serializable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import testing.Backend;

/** Outstanding works and the learner's own reviewed work open the preview page. */
@RunWith(RobolectricTestRunner.class)
public class PlanTaskGoodFragmentTest {

	@Before
	public void setUp() {
		Backend.start();
	}

	/** Waits for the preview page that the screen starts, and for the work it puts in its page. */
	private static String previewShown(Activity from) {
		// A one-slot array lets the lambda store the Intent it finds, since a lambda may only
		// capture effectively final locals.
		Intent[] started = new Intent[1];
		// getNextStartedActivity hands each recorded Intent out once, so the loop keeps the first
		// non-null one.
		Backend.waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(PlanTaskPreviewPager.class.getName(), started[0].getComponent().getClassName());
		Activity preview = Robolectric.buildActivity(PlanTaskPreviewPager.class, started[0]).setup().get();
		assertEquals(View.GONE, preview.findViewById(R.id.plan_upload_btn).getVisibility());
		WebView web = (WebView) ((LinearLayout) preview.findViewById(R.id.webview_container)).getChildAt(0);
		ShadowWebView shadowWeb = shadowOf(web);
		// The shadow WebView loads no page, so onPageFinished is called by hand to make the
		// preview send the work.
		shadowWeb.getWebViewClient().onPageFinished(web, shadowWeb.getLastLoadedUrl());
		Backend.waitFor(() -> shadowWeb.getLastLoadedUrl().startsWith("javascript:window.app_load_picture_data"));
		return shadowWeb.getLastLoadedUrl();
	}

	@Test
	public void outstandingWorkOpensPreview() {
		Backend.login("newcomer", "Newcomer#1");
		Intent open = new Intent("ralrano.xmz.plantask.edit");
		open.putExtra("results", (Serializable) PlanTaskLearnerPagerTest.planTaskRow());
		Activity learner = Robolectric.buildActivity(PlanTaskLearnerPager.class, open).setup().get();
		TextView count = (TextView) learner.findViewById(R.id.plan_good_count);
		// The bracketed count of outstanding works is filled in once the backend answers; the seed
		// data gives one.
		Backend.waitFor(() -> "（1）".equals(count.getText().toString()));
		ListView list = (ListView) learner.findViewById(R.id.plantask_good_list);
		// performItemClick with position 0 runs the list's item click listener as a tap on the
		// first row, with no row view.
		list.performItemClick(null, 0, 0);
		assertTrue(previewShown(learner).contains("门口陈列，突出新品。"));
	}

	@Test
	public void ownReviewedWorkOpensPreview() {
		Backend.login("learner", "Learner#1");
		// Asks for the learner's rows with status 2, newest update first.
		String history = Backend.call("GET", "notification/learner/usertask/ongoing-plan/?status=2&count=20&order=-last_update_time", null);
		LearnRecordEntity.Results row = null;
		for (LearnRecordEntity.Results r : new Gson().fromJson(history, LearnRecordEntity.class).getResults()) {
			// A later match replaces an earlier one, so row ends as the last mobiletask row of the
			// answer.
			if ("mobiletask".equals(r.getContent().get(0).getType())) {
				row = r;
			}
		}
		// The browse action opens the same activity as the edit action, but the do-work area must
		// then be hidden.
		Intent open = new Intent("ralrano.xmz.plantask.broswer");
		open.putExtra("results", (Serializable) row);
		Activity learner = Robolectric.buildActivity(PlanTaskLearnerPager.class, open).setup().get();
		assertEquals(View.GONE, learner.findViewById(R.id.plan_do_work_layout).getVisibility());
		learner.findViewById(R.id.plan_see_work_btn).performClick();

		Intent see = shadowOf(learner).getNextStartedActivity();
		// Resolving through the package manager checks which activity this Intent reaches.
		assertEquals(PlanTaskCommentPager.class.getName(), learner.getPackageManager().resolveActivity(see, 0).activityInfo.name);
		Activity work = Robolectric.buildActivity(PlanTaskCommentPager.class, see).setup().get();
		// The seed review gives five stars and the comment checked below; the complete button
		// stays hidden for work already reviewed.
		assertEquals(5f, ((RatingBar) work.findViewById(R.id.plan_ratingbar)).getRating(), 0f);
		assertEquals("陈列整齐，值得学习。", ((TextView) work.findViewById(R.id.plan_comment_edit)).getText().toString());
		assertEquals(View.GONE, work.findViewById(R.id.plan_complete_btn).getVisibility());
		work.findViewById(R.id.plan_play_icon).performClick();
		assertTrue(previewShown(work).contains("门口陈列，突出新品。"));
	}
}
