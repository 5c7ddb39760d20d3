/*
 * Seeds twenty extra comments on notice 63 through the app's request helper, then opens the
 * comment list the way a browsed notice does. It checks paging: the first page, the total in the
 * title, and the next page loaded on scrolling to the end.
 */
package com.ralrano.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnotec.phone.xmz.R;
import com.ralrano.oem.AppConfig;
import com.ralrano.oem.AppHttpUrls;

import galnotec.core.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.Backend;

@RunWith(RobolectricTestRunner.class)
public class ActionNoticeCommentPagerTest {

	@Before
	public void setUp() {
		Backend.start();
		Backend.login("learner", "Learner#1");
	}

	@Test
	public void commentsPageThroughNextAndCannotBeWrittenWhenBrowsing() {
		AtomicInteger posted = new AtomicInteger();
		// Twenty posts on top of the notice's existing comments make the list longer than one
		// page.
		for (int i = 0; i < 20; i++) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("comment", "评论" + i);
			params.put("notice", "63");
			params.put("task", "306");
			AppConfig.getRequestHelper().getJSONObject4PostWithJsonParam(AppConfig.getHost() + AppHttpUrls.URL_ACT_NOTICE_ADD_COMMENT + "306", params, 5000, true,
					response -> posted.incrementAndGet(), null);
		}
		// Each post answers asynchronously, and only successful ones count, so the counter reaches
		// 20 once every post has succeeded.
		Backend.waitFor(() -> posted.get() == 20);

		// 从学习记录（浏览）打开的通知点“评论”时的 intent
		Intent intent = new Intent().setClass(RuntimeEnvironment.getApplication(), ActionNoticeCommentPager.class);
		intent.putExtra("notice_id", "63");
		intent.putExtra("notice_task", "306");
		intent.putExtra("notice_status", 1);
		// notice_active false is the browse case; the quick-return write bar is expected GONE.
		intent.putExtra("notice_active", false);
		ActionNoticeCommentPager pager = Robolectric.buildActivity(ActionNoticeCommentPager.class, intent).setup().get();
		ListView list = ((PullToRefreshListView) pager.findViewById(R.id.act_notice_comment_list)).getRefreshableView();
		Backend.waitFor(() -> list.getAdapter().getCount() == 21); // 第一页 20 条和页脚
		// 22 counts the twenty new comments plus the two the notice already had, although the
		// first page holds only 20.
		assertEquals("22 条评论", ((TextView) pager.findViewById(R.id.act_notice_title)).getText().toString());
		assertEquals(View.GONE, pager.findViewById(R.id.act_notice_quickreturn_view).getVisibility());

		// 滚到底：取 next 页
		pager.onScroll(list, 11, 10, 21);
		pager.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Backend.waitFor(() -> list.getAdapter().getCount() == 23);
		// Position 21 is the last comment, just before the footer.
		assertEquals("这次新品主打轻便。", ((TextView) list.getAdapter().getView(21, null, list).findViewById(R.id.act_notice_comment)).getText().toString());
	}
}
