/*
 * Checks the news list fragment, hosted in a plain FragmentActivity, against the backend's seed
 * news: the first page splits into a one-item carousel and a 39-row list, tapping a row starts
 * NewsDetailPager with that item's id and praise count, and reaching the list's end loads the next
 * page. The second test pauses and resumes the host while that page loads and still expects it to
 * arrive. open starts the backend, logs in and adds the fragment, and the controller and fragment
 * fields hold what each test then drives.
 */
package com.ralrano.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.galnotec.phone.entity.NewsEntity;
import com.android.gikoomlp.phone.adapter.NewsListAdapter;
import com.galnotec.phone.xmz.R;
import com.ralrano.ui.NewsDetailPager;

import galnotec.core.pulltorefresh.library.PullToRefreshListView;
import ralrano.core.component.viewpager.AutoScrollViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import testing.Backend;

@RunWith(RobolectricTestRunner.class)
public class MPSNewsFragmentTest {

	private ActivityController<FragmentActivity> controller;
	private MPSNewsFragment fragment;

	/** Logs the learner in and shows the news list in a host activity. */
	private void open() {
		Backend.start();
		Backend.login("learner", "Learner#1");
		controller = Robolectric.buildActivity(FragmentActivity.class).setup();
		fragment = new MPSNewsFragment();
		// executePendingTransactions runs the commit at once, so fragment.getView is ready when
		// open returns.
		controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		controller.get().getSupportFragmentManager().executePendingTransactions();
	}

	@Test
	public void headlinerInCarouselAndListPagedAtTheEnd() {
		open();
		View view = fragment.getView();
		// PullToRefreshListView wraps the real ListView, whose adapter is a HeaderViewListAdapter
		// around NewsListAdapter, so the wrapped adapter is unpacked to count items.
		ListView list = ((PullToRefreshListView) view.findViewById(R.id.pull_refresh_listview)).getRefreshableView();
		NewsListAdapter adapter = (NewsListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();

		// The first page holds 40 items: the one headliner goes to the carousel, 39 to the list.
		Backend.waitFor(() -> adapter.getCount() > 0);
		AutoScrollViewPager pager = (AutoScrollViewPager) view.findViewById(R.id.header_view_pager);
		// Of the first page's 40 items only one is a headliner, so the carousel holds one page and
		// the list 39 rows.
		assertEquals(1, pager.getAdapter().getCount());
		assertEquals("春季新品发布会圆满结束", ((TextView) view.findViewById(R.id.header_title)).getText().toString());
		assertEquals(39, adapter.getCount());
		assertEquals("上海门店获评服务标杆", adapter.getItem(0).getName());
		// getView builds a fresh row, and clicking its rl child starts the detail screen; the
		// started Intent is read from the host activity's shadow.
		adapter.getView(0, null, list).findViewById(R.id.rl).performClick();
		Intent detail = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(NewsDetailPager.class.getName(), detail.getComponent().getClassName());
		assertEquals(1002, detail.getIntExtra("news_id", 0));
		assertEquals(1, detail.getIntExtra("news_praise_count", 0));

		// Scrolling to the end loads the next page.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// Nothing scrolls by itself here, so the test selects the last row, idles, and sends
		// SCROLL_STATE_IDLE to the list's scroll listener, which is what asks for the next page.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The 39 first-page rows plus the 3 items of the next page give 42, so index 41 is the
		// last item.
		Backend.waitFor(() -> adapter.getCount() == 42);
		NewsEntity last = adapter.getItem(41);
		assertEquals("门店周报第1期", last.getName());
		// Runs the rest of the lifecycle so the fragment is torn down before the next test.
		controller.pause().stop().destroy();
	}

	@Test
	public void nextPageArrivesAfterLeavingTheListWhileItLoads() {
		open();
		ListView list = ((PullToRefreshListView) fragment.getView().findViewById(R.id.pull_refresh_listview)).getRefreshableView();
		NewsListAdapter adapter = (NewsListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		Backend.waitFor(() -> adapter.getCount() == 39);

		// The user scrolls to the end, and leaves the app briefly while the next page loads.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The host is paused and resumed while the request is still pending; its answer must still
		// reach the adapter.
		controller.pause().resume();
		Backend.waitFor(() -> adapter.getCount() == 42);
		assertEquals("门店周报第1期", adapter.getItem(41).getName());
		controller.pause().stop().destroy();
	}
}
