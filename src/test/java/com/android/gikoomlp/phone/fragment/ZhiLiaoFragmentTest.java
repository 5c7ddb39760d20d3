/*
 * Runs ZhiLiaoFragment inside a plain FragmentActivity against the test backend, with its search
 * popup opened before each test. The fields activity, window and list are set up in the @Before
 * method and shared by the helpers. One helper types a keyword and fires the keyboard search
 * action. Another reads a result row's title through the adapter. A third clicks a row and returns
 * the activity it starts. The tests cover mixed results and the screen each row opens, an empty
 * result with its ask button, a keyword with a percent sign, and an empty keyword refused with a
 * toast. They also cover voice input released on or off its button, and the message-centre button.
 */
package com.android.gikoomlp.phone.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.galnotec.phone.MyMessageCenterActivity;
import com.android.gikoomlp.phone.AirplaneObtainActivity;
import com.android.gikoomlp.phone.CourseDetailActivity;
import com.galnotec.phone.xmz.R;
import com.qq.wx.voice.recognizer.VoiceRecognizer;

import galnotec.core.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testing.Backend;

@RunWith(RobolectricTestRunner.class)
public class ZhiLiaoFragmentTest {

	/**
	 * The host activity; every started intent is read from its shadow.
	 */
	private FragmentActivity activity;
	/**
	 * The popup's content view, which holds the search field, the voice panel and the result list.
	 */
	private View window;
	/**
	 * The list inside the pull-to-refresh wrapper, so adapter positions index rows directly
	 * without offsets.
	 */
	private ListView list;

	@Before
	public void openSearchWindow() {
		Backend.start();
		Backend.login("learner", "Learner#1");
		// 知了页由主界面放进 FragmentActivity, 这里放进一个普通的 FragmentActivity
		activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, new ZhiLiaoFragment(), ZhiLiaoFragment.TAG).commit();
		// Runs the commit now, so the fragment's views can be found on the next lines.
		activity.getSupportFragmentManager().executePendingTransactions();
		// Runs work the fragment posted to the main thread before the search field is focused.
		shadowOf(Looper.getMainLooper()).idle();
		// 点进搜索框打开搜索窗口
		activity.findViewById(R.id.zhiliao_search_edit).requestFocus();
		// Focusing the field is what shows the popup, so the latest popup of the application is
		// the search window.
		PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		window = popup.getContentView();
		list = ((PullToRefreshListView) window.findViewById(R.id.mine_say_search_list)).getRefreshableView();
	}

	/**
	 * Sets the text, then fires the same editor action as the keyboard's search key. It does not
	 * wait, so each caller waits for its own result.
	 */
	private void search(String keywords) {
		EditText edit = (EditText) window.findViewById(R.id.mine_say_search_edit);
		edit.setText(keywords);
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	private String row(int position) {
		// A new row is built with no view to reuse, so this works even when the list has not been
		// laid out.
		View v = list.getAdapter().getView(position, null, list);
		return ((TextView) v.findViewById(R.id.zhiliao_search_type_name)).getText().toString();
	}

	/**
	 * Clicks with no row view and uses the position as the id too. The peek waits without
	 * consuming, and the get then consumes, so the next call sees only its own start.
	 */
	private Intent clickAndWaitForStart(int position) {
		list.performItemClick(null, position, position);
		Backend.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void searchListsCoursesQuestionsAndNoticesAndOpensEach() {
		search("新品");
		// The adapter stays null until results arrive; the rows come back as a course, a question
		// and a notice, in that order.
		Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertEquals("新品知识", row(0));
		assertEquals("顾客问新品能否试用，怎么回答？", row(1));
		assertEquals("新品上市讨论", row(2));

		Intent course = clickAndWaitForStart(0);
		// A course row opens CourseDetailActivity with its name and cover.
		assertEquals(CourseDetailActivity.class.getName(), course.getComponent().getClassName());
		assertEquals("新品知识", course.getStringExtra("course_name"));
		assertEquals("http://files.learnhub.example/static/cover.png", course.getStringExtra("big_cover"));

		Intent question = clickAndWaitForStart(1);
		assertEquals(AirplaneObtainActivity.class.getName(), question.getComponent().getClassName());
		// A question row marks its start as coming from this page and passes the question as a
		// serializable extra.
		assertTrue(question.getBooleanExtra("from_zhiliao", false));
		assertNotNull(question.getSerializableExtra("air_flutter_plane"));

		Intent notice = clickAndWaitForStart(2);
		// A notice is opened by action, not by class, with its ids passed as strings.
		assertEquals("ralrano.xmz.action.notice.edit", notice.getAction());
		assertEquals("63", notice.getStringExtra("notice_id"));
		assertEquals("306", notice.getStringExtra("notice_task"));
		assertNotNull(notice.getSerializableExtra("notice_entity"));
	}

	@Test
	public void searchWithoutResultsShowsAnEmptyListAndTheAskButton() {
		search("火星");
		// The ask button turning visible is the sign that the empty reply has been handled; the
		// row count is checked after it.
		Backend.waitFor(() -> window.findViewById(R.id.to_ask).getVisibility() == View.VISIBLE);
		assertEquals(0, list.getAdapter().getCount());

		window.findViewById(R.id.to_ask).performClick();
		Intent ask = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.android.gikoomlp.phone.SendQuestionActivity", ask.getComponent().getClassName());
		// The keyword that found nothing is passed on as the question's starting text.
		assertEquals("火星", ask.getStringExtra("question_key"));
	}

	@Test
	public void keywordWithAPercentSignIsSearched() {
		// the learner looks for a product that can be tried at no cost
		search("试用 100%");
		// A keyword with a space and a percent sign must still return exactly the one question row
		// that matches its first word.
		Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("顾客问新品能否试用，怎么回答？", row(0));
	}

	@Test
	public void emptyKeywordIsNotSearched() {
		search("");
		// No request is expected here, so running the main looper is enough before checking.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(ralrano.core.R.string.task_search_tip), ShadowToast.getTextOfLatestToast());
		// A null adapter shows that no result list was ever set.
		assertEquals(null, list.getAdapter());
	}

	@Test
	public void voiceInputIsSearched() {
		// The search button swaps the keyboard input for the voice panel.
		window.findViewById(R.id.mine_say_search_btn).performClick();
		assertEquals(View.VISIBLE, window.findViewById(R.id.audio_input_btn_ll).getVisibility());
		// Queues the text that the next recognition will return.
		VoiceRecognizer.setNextResult("试用");
		// 按住说话, 在按钮上松手, 静音后识别结束
		View talk = window.findViewById(R.id.audio_input_button);
		// Runs pending main-thread work so the talk button is ready before the touches.
		shadowOf(Looper.getMainLooper()).idle();
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// The release point is the button's centre, inside its bounds.
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, talk.getWidth() / 2, talk.getHeight() / 2, 0));
		// Moves the looper clock on by 1.5 seconds, so the recognizer's timed steps run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// The recognized text fills the search field and is searched, and the voice panel then
		// closes.
		assertEquals("试用", ((TextView) window.findViewById(R.id.mine_say_search_edit)).getText().toString());
		assertEquals("顾客问新品能否试用，怎么回答？", row(0));
		assertEquals(View.GONE, window.findViewById(R.id.audio_input_btn_ll).getVisibility());
	}

	@Test
	public void voiceInputReleasedOffTheButtonIsCancelled() {
		window.findViewById(R.id.mine_say_search_btn).performClick();
		VoiceRecognizer.setNextResult("试用");
		View talk = window.findViewById(R.id.audio_input_button);
		shadowOf(Looper.getMainLooper()).idle();
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// The release point lies outside the button's bounds, left of it and below it.
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, -10, talk.getHeight() + 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(View.GONE, window.findViewById(R.id.audio_input_btn_ll).getVisibility());
		// A cancelled recording leaves the field empty and sends no search.
		assertEquals("", ((TextView) window.findViewById(R.id.mine_say_search_edit)).getText().toString());
		assertEquals(null, list.getAdapter());
		// Clears the queued result so later recognitions start with none.
		VoiceRecognizer.setNextResult(null);
	}

	@Test
	public void myCenterOpensTheMessageCentre() {
		// The message-centre button lives on the fragment page, not in the popup.
		activity.findViewById(R.id.my_center).performClick();
		assertEquals(MyMessageCenterActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
