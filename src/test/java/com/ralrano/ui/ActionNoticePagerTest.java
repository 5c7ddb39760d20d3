/*
 * Opens the notice screen with the intents the task list and the learning record build, filled
 * from a live fetch of the notice. It checks praising, writing a comment and the read-only browse
 * mode. fetchNotice also reads the server's state back after each action, so the assertions see
 * what the backend stored, not only what the screen shows.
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.galnotec.phone.ActivityVideoPlayer;
import com.android.galnotec.phone.entity.NoticeEntity;
import com.galnotec.phone.xmz.R;
import com.google.gson.Gson;
import com.ralrano.common.Preferences;
import com.ralrano.oem.AppConfig;
import com.ralrano.oem.AppHttpUrls;

import galnotec.core.http.HttpUtils;
import galnotec.core.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testing.Backend;

@RunWith(RobolectricTestRunner.class)
public class ActionNoticePagerTest {

	@Before
	public void setUp() {
		Backend.start();
		Backend.login("learner", "Learner#1");
	}

	/** GET survey/notice/<id>/?task=<task> with the app's HttpUtils, as the task list does before it opens a notice. */
	public static JSONObject fetchNotice(int noticeId, int task) {
		// A one-element array lets the callback lambda hand its result out, since captured locals
		// must be effectively final.
		final JSONObject[] got = new JSONObject[1];
		// The stored token goes with the request, or an empty string if none is stored.
		HttpUtils.getInstance().get(RuntimeEnvironment.getApplication(), AppConfig.getHost() + AppHttpUrls.URL_ACTION_NOTICE + noticeId + "/?task=" + task,
				Preferences.getString("token", ""), false, false, (url, json, status) -> got[0] = (JSONObject) json);
		// The callback fires asynchronously; polling until it has stored a non-null object turns
		// the call into a blocking fetch.
		Backend.waitFor(() -> got[0] != null);
		return got[0];
	}

	/** The intent TaskFragment.Go2Other builds for a notice item (edit action). */
	public static Intent taskNoticeIntent(int noticeId, int task) {
		JSONObject json = fetchNotice(noticeId, task);
		Bundle bundle = new Bundle();
		// The whole JSON is mapped onto NoticeEntity with Gson. The ids and notice_result travel
		// as strings, and optInt gives 0 when the JSON has no notice_result.
		bundle.putSerializable("notice_entity", new Gson().fromJson(json.toString(), NoticeEntity.class));
		bundle.putString("notice_result", "" + json.optInt("notice_result"));
		bundle.putString("notice_id", "" + noticeId);
		bundle.putString("notice_task", "" + task);
		// Implicit action, so the screen that opens is chosen through the manifest; the first test
		// checks that it resolves to ActionNoticePager.
		Intent intent = new Intent("ralrano.xmz.action.notice.edit");
		intent.putExtras(bundle);
		return intent;
	}

	private static Dialog openWriteDialog(ActionNoticePager pager) {
		pager.findViewById(R.id.act_notice_edit_btn).performClick();
		// The newest dialog is the comment input; the assertion proves the click opened it.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	/**
	 * One notice taken through praise, unpraise, a new comment and the comment list.
	 */
	@Test
	public void noticeIsPraisedAndCommentedAndTheCommentIsListed() {
		Intent intent = taskNoticeIntent(63, 306);
		assertEquals(ActionNoticePager.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(intent, 0).activityInfo.name);
		ActionNoticePager pager = Robolectric.buildActivity(ActionNoticePager.class, intent).setup().get();
		TextView commentCount = pager.findViewById(R.id.act_notice_see_comment_btn);
		// The count appears only after the screen's own fetch; "2" is the count before this test
		// comments.
		Backend.waitFor(() -> "2".equals(commentCount.getText().toString()));
		assertEquals("新品上市讨论", ((TextView) pager.findViewById(R.id.act_notice_title)).getText().toString());
		// This intent carries notice_result, the edit case, so the bottom bar for praising and
		// commenting is shown.
		assertEquals(View.VISIBLE, pager.findViewById(R.id.act_notice_edit_bottom_layout).getVisibility());

		// 点赞：图标变色，服务器记下；再点一次取消
		ImageView praise = pager.findViewById(R.id.act_notice_edit_praise_btn);
		assertEquals(R.drawable.act_notice_favorite_normal, shadowOf(praise.getDrawable()).getCreatedFromResId());
		praise.performClick();
		Backend.waitFor(() -> "已点赞".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.act_notice_favorite_blue, shadowOf(praise.getDrawable()).getCreatedFromResId());
		JSONObject praised = fetchNotice(63, 306);
		assertTrue(praised.optJSONObject("praise").optBoolean("praise"));
		// praise_num goes from 1 to 2 on praising and back to 1 after the second click, so each
		// click adds or removes exactly this user's praise.
		assertEquals(2, praised.optInt("praise_num"));
		praise.performClick();
		Backend.waitFor(() -> shadowOf(praise.getDrawable()).getCreatedFromResId() == R.drawable.act_notice_favorite_normal);
		assertEquals(1, fetchNotice(63, 306).optInt("praise_num"));

		// 写评论
		Dialog write = openWriteDialog(pager);
		((EditText) write.findViewById(R.id.dialog_input_edit)).setText("  颜色很好看  ");
		write.findViewById(R.id.dialog_done_btn).performClick();
		// The dialog closes on send, before the server has answered.
		assertFalse(write.isShowing());
		Backend.waitFor(() -> "3".equals(commentCount.getText().toString()));
		// The success message is shown in a separate alert dialog once the comment is saved.
		assertEquals("反馈成功", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_message)).getText().toString());

		// 评论列表：新评论在最前
		commentCount.performClick();
		Intent started = shadowOf(pager).getNextStartedActivity();
		assertEquals(ActionNoticeCommentPager.class.getName(), started.getComponent().getClassName());
		ActionNoticeCommentPager comments = Robolectric.buildActivity(ActionNoticeCommentPager.class, started).setup().get();
		ListView list = ((PullToRefreshListView) comments.findViewById(R.id.act_notice_comment_list)).getRefreshableView();
		Backend.waitFor(() -> list.getAdapter().getCount() == 4); // 3 条评论和加载更多的页脚
		assertEquals("3 条评论", ((TextView) comments.findViewById(R.id.act_notice_title)).getText().toString());
		ListAdapter adapter = list.getAdapter();
		View first = adapter.getView(0, null, list);
		// The spaces around the typed text are gone in the listed comment.
		assertEquals("颜色很好看", ((TextView) first.findViewById(R.id.act_notice_comment)).getText().toString());
		assertEquals("李学员", ((TextView) first.findViewById(R.id.act_notice_username)).getText().toString());
		// Opened from an editable notice, the list shows its quick-return bar, unlike the browse
		// case in ActionNoticeCommentPagerTest where it is GONE.
		assertEquals(View.VISIBLE, comments.findViewById(R.id.act_notice_quickreturn_view).getVisibility());
	}

	/**
	 * Send stays disabled for empty and whitespace-only input and turns on with one real
	 * character; the dialog stays open throughout.
	 */
	@Test
	public void emptyCommentCannotBeSent() {
		ActionNoticePager pager = Robolectric.buildActivity(ActionNoticePager.class, taskNoticeIntent(63, 306)).setup().get();
		Dialog write = openWriteDialog(pager);
		ImageView done = write.findViewById(R.id.dialog_done_btn);
		assertFalse(done.isEnabled());
		((EditText) write.findViewById(R.id.dialog_input_edit)).setText("   ");
		assertFalse(done.isEnabled());
		// The disabled state also shows the normal icon.
		assertEquals(R.drawable.act_notice_dialog_normal, shadowOf(done.getDrawable()).getCreatedFromResId());
		((EditText) write.findViewById(R.id.dialog_input_edit)).setText("好");
		assertTrue(done.isEnabled());
		assertTrue(write.isShowing());
	}

	@Test
	public void noticeFromHistoryIsReadOnlyAndOpensItsVideo() {
		// LearnRecordFragment 打开已完成的通知：broswer 动作，没有 notice_result
		Intent intent = taskNoticeIntent(62, 305).setAction("ralrano.xmz.action.notice.broswer");
		intent.removeExtra("notice_result");
		ActionNoticePager pager = Robolectric.buildActivity(ActionNoticePager.class, intent).setup().get();
		// Browse mode hides the edit bar and shows the attachment button instead.
		assertEquals(View.GONE, pager.findViewById(R.id.act_notice_edit_bottom_layout).getVisibility());
		View attachment = pager.findViewById(R.id.act_notice_broswer_attachment_btn);
		assertEquals(View.VISIBLE, attachment.getVisibility());
		attachment.performClick();
		Intent video = shadowOf(pager).getNextStartedActivity();
		assertEquals(ActivityVideoPlayer.class.getName(), video.getComponent().getClassName());
		// The attachment plays from its network URL with play_type "2" (ServiceOfflineTest expects
		// "1" for a downloaded file) and passes the notice id on as a string.
		assertEquals("http://files.learnhub.example/static/welcome.mp4", video.getStringExtra("video_url"));
		assertEquals("2", video.getStringExtra("play_type"));
		assertEquals("62", video.getStringExtra("notice_id"));
	}
}
