/*
 * Opens a news detail screen with the extras a list row passes. The first test checks that the
 * article reaches the WebView, that praising works, that the share button is hidden, and that a
 * comment written in NewsCommentPager raises the count shown on the detail screen. The second test
 * pauses and resumes the screen while the article is still loading, and expects the article to
 * appear and the wait dialog to close. Both tests log in as learner first so the requests go out
 * as that user.
 */
package com.ralrano.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.galnotec.phone.xmz.R;
import com.ralrano.components.ActNoticeWriteDialog;

import galnotec.core.pulltorefresh.library.PullToRefreshListView;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import testing.Backend;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailPagerTest {

	/** Opens the news item as a row of the news list does, with the extras that the row hands on. */
	private static Intent newsItem() {
		// The counts start at 1 praise and 0 comments, so each can be seen to rise by one.
		// share_able is true, yet the share button is expected to be hidden.
		Bundle extras = new Bundle();
		extras.putInt("news_id", 1002);
		extras.putInt("news_praise_count", 1);
		extras.putInt("news_browse_count", 5);
		extras.putInt("news_comment_count", 0);
		extras.putBoolean("news_comment_able", false);
		extras.putString("news_cover_url", "http://files.learnhub.example/static/cover.png");
		extras.putString("news_title", "上海门店获评服务标杆");
		extras.putString("news_abstract", "上海门店连续三月满意度第一。");
		extras.putBoolean("share_able", true);
		return new Intent(RuntimeEnvironment.getApplication(), NewsDetailPager.class).putExtras(extras);
	}

	@Test
	public void newsItemPraisedAndCommentedWithoutAShareButton() throws Exception {
		Backend.start();
		Backend.login("learner", "Learner#1");
		NewsDetailPager detail = Robolectric.buildActivity(NewsDetailPager.class, newsItem()).setup().get();
		// The WebView is added at runtime as the container's first child, so it is found by
		// position rather than by id.
		WebView web = (WebView) ((LinearLayout) detail.findViewById(R.id.news_webview_container)).getChildAt(0);
		// The article arrives asynchronously. A recorded loadDataWithBaseURL call shows it was
		// rendered from the response.
		Backend.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("顾客满意度第一"));

		ImageView praise = (ImageView) detail.findViewById(R.id.news_praise_btn);
		ShadowSystemClock.advanceBy(Duration.ofHours(1));
		praise.performClick();
		// Success shows when the button's drawable turns into the blue favorite icon. The
		// Backend's praise_num then goes from 1 to 2.
		Backend.waitFor(() -> shadowOf(praise.getDrawable()).getCreatedFromResId() == R.drawable.act_notice_favorite_blue);
		assertEquals("已点赞", ShadowToast.getTextOfLatestToast());
		assertEquals(2, new JSONObject(Backend.call("GET", "news/1002/", null)).getInt("praise_num"));

		// News is shared only in the variant whose package builds a news link.
		assertEquals(View.GONE, detail.findViewById(R.id.news_share_btn).getVisibility());

		// The comment list, opened with the news id as the detail page opens it.
		NewsCommentPager comments = Robolectric.buildActivity(NewsCommentPager.class,
				new Intent(detail, NewsCommentPager.class).putExtra("news_id", 1002)).setup().get();
		TextView title = (TextView) comments.findViewById(R.id.news_comment_title);
		// The title carries the comment count, and waiting for zero shows the list has loaded
		// before a comment is written.
		Backend.waitFor(() -> "0 条评论".equals(title.getText().toString()));
		comments.findViewById(R.id.news_write_comment).performClick();
		// Clicking write opens an ActNoticeWriteDialog, taken as the latest recorded dialog.
		ActNoticeWriteDialog write = (ActNoticeWriteDialog) ShadowDialog.getLatestDialog();
		((EditText) write.findViewById(R.id.dialog_input_edit)).setText("服务真棒[点赞]");
		write.findViewById(R.id.dialog_done_btn).performClick();
		Backend.waitFor(() -> "1 条评论".equals(title.getText().toString()));
		ListView list = ((PullToRefreshListView) comments.findViewById(R.id.news_comment_list)).getRefreshableView();
		// The adapter's items are the JSON objects from the Backend, so the comment text and the
		// author's real_name are read straight from them.
		JSONObject comment = (JSONObject) list.getAdapter().getItem(0);
		assertEquals("服务真棒[点赞]", comment.getString("comment"));
		assertEquals("李学员", comment.getJSONObject("user_info").getString("real_name"));
		// The detail screen's comment button now shows 1, up from the extra of 0.
		assertEquals("1", ((TextView) detail.findViewById(R.id.news_comment_btn)).getText().toString());
	}

	@Test
	public void articleShownAfterLeavingTheScreenWhileItLoads() throws Exception {
		Backend.start();
		Backend.login("learner", "Learner#1");
		// The user opens a news item from the list ...
		ActivityController<NewsDetailPager> controller = Robolectric.buildActivity(NewsDetailPager.class, newsItem()).create().start();
		Dialog wait = ShadowDialog.getLatestDialog();
		// ... leaves the screen briefly before the article has arrived, and comes back.
		controller.pause().resume();
		WebView web = (WebView) ((LinearLayout) controller.get().findViewById(R.id.news_webview_container)).getChildAt(0);
		Backend.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("顾客满意度第一"));
		assertFalse(wait.isShowing());
	}
}
