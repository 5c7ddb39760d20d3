/*
 * Checks the learner's question list in the message center: more questions are paged in when the
 * list is scrolled to the end, and tapping the load-more footer opens nothing. Each test starts
 * the backend, logs in and waits until the list's adapter has the expected row count.
 */
package com.android.galnotec.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnotec.phone.xmz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import testing.Backend;

@RunWith(RobolectricTestRunner.class)
public class MyMessageCenterActivityTest {

	@Test
	public void myQuestionsLoadTheNextPageWhenScrolledToTheEnd() {
		Backend.start();
		Backend.login("learner", "Learner#1");
		// With the learner's one existing question this makes 22, so the first page holds 20 and
		// the second holds 2.
		for (int i = 1; i <= 21; i++) {
			Backend.call("POST", "social/plane/", "{\"content\":\"问题" + i + "\",\"images\":[]}");
		}
		MyMessageCenterActivity center = Robolectric.buildActivity(MyMessageCenterActivity.class).setup().get();
		ListView list = (ListView) center.findViewById(R.id.question_list);
		// 一页 20 条, 加上底部的"加载更多"
		Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 21);

		// 滑到底停下
		list.setSelection(20);
		shadowOf(Looper.getMainLooper()).idle();
		// The listener is read from ListView's private field and told the scroll went idle at row
		// 20, as a real stop at the end would report.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The 22 questions plus the footer make 23 rows.
		Backend.waitFor(() -> list.getAdapter().getCount() == 23);
		TextView last = (TextView) list.getAdapter().getView(21, null, list).findViewById(R.id.box_description);
		// The last question is the older one that existed before, so the list runs newest first.
		assertEquals("顾客问新品能否试用，怎么回答？", last.getText().toString());
	}

	@Test
	public void tappingTheQuestionFooterOpensNothing() {
		Backend.start();
		Backend.login("learner", "Learner#1");
		MyMessageCenterActivity center = Robolectric.buildActivity(MyMessageCenterActivity.class).setup().get();
		ListView list = (ListView) center.findViewById(R.id.question_list);
		// the learner's one question, plus the "load more" footer
		Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

		// tap the footer row
		int footer = list.getAdapter().getCount() - 1;
		View footerView = list.getAdapter().getView(footer, null, list);
		list.performItemClick(footerView, footer, list.getAdapter().getItemId(footer));
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(center.isFinishing());
		// The footer tap neither finishes the screen nor starts an activity, which shows it is
		// ignored.
		assertNull(shadowOf(center).getNextStartedActivity());
	}
}
