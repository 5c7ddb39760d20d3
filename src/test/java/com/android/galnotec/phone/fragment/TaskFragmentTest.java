/*
 * Robolectric tests of the learner's task list. Each test builds a Host activity holding a
 * TaskFragment, signs a user in to Backend, and waits for the list to show a given number of task
 * groups. Tests then act through the real views (filter buttons, category grid and popup, group
 * and item taps, pull-down and scroll) and check the list, the toasts and the intents the fragment
 * starts. Progress is changed directly on Backend with PUT calls, and a pause then resume of the
 * controller makes the fragment reload. setUp resets the fragment's static filters and the cached
 * task table, and tearDown waits for the cache.
 */
package com.android.galnotec.phone.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.galnotec.phone.entity.CategoryEntity;
import com.android.galnotec.phone.entity.LearnRecordEntity;
import com.android.gikoomlp.phone.CoursVideoActivity;
import com.android.gikoomlp.phone.CourseDetailActivity;
import com.android.gikoomlp.phone.TaskAttendActivity;
import com.android.gikoomlp.phone.TestDetailOfflineActivity;
import com.galnotec.phone.xmz.R;
import com.ralrano.common.Preferences;
import com.ralrano.oem.AppConfig;

import galnotec.core.pulltorefresh.library.PullToRefreshExpandableListView;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ralrano.core.slidingmenu.app.SlidingFragmentActivity;
import testing.Backend;

@RunWith(RobolectricTestRunner.class)
public class TaskFragmentTest {

	/** The main screen's sliding frame with the task list as its content, as MPSMainPager adds it. */
	public static class Host extends SlidingFragmentActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			FrameLayout frame = new FrameLayout(this);
			// The fragment is added to this id, so the frame must carry it before the transaction
			// commits.
			frame.setId(R.id.content_frame);
			setContentView(frame);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.content_frame, new TaskFragment(), TaskFragment.TAG).commit();
		}
	}

	/**
	 * Kept so tests can pause, resume or destroy the Activity to drive the fragment's reload and
	 * cache paths.
	 */
	private ActivityController<Host> controller;
	private Host host;
	/**
	 * The ExpandableListView inside the pull-to-refresh wrapper; every group and item lookup goes
	 * through its adapter.
	 */
	private ExpandableListView list;

	@After
	public void tearDown() {
		// a task list's cache sync must end before the next test's application opens the cache
		Backend.waitForCache();
	}

	@Before
	public void setUp() {
		// The type and category filters are static, so without this reset a filter picked in one
		// test would carry into the next; -1 means no category.
		TaskFragment.currentType = TaskFragment.TYPE_ALL;
		TaskFragment.currentCatId = -1;
		// Clears the cached task table, so the cache-first test sees only what its own first run
		// stored.
		AppConfig.getDBManager().clearT_table();
		Backend.start();
	}

	private void open(int groups) {
		open("learner", "Learner#1", groups);
	}

	private void open(String user, String password, int groups) {
		// The login happens before the Activity is built, so the fragment's first request is made
		// as that user; setup runs create, start and resume.
		Backend.login(user, password);
		controller = Robolectric.buildActivity(Host.class).setup();
		host = controller.get();
		list = ((PullToRefreshExpandableListView) host.findViewById(R.id.home_list)).getRefreshableView();
		waitForGroups(groups);
	}

	private void waitForGroups(int n) {
		// Waits for an exact count, not a minimum, so a reload that adds or drops one group is
		// detected.
		Backend.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == n);
	}

	private String groupText(int group, int id) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// Builds a detached group view from the adapter, so it reads the bound text whether or not
		// the row is on screen.
		View v = adapter.getGroupView(group, false, null, list);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private int group(String title) {
		for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
			View v = list.getExpandableListAdapter().getGroupView(i, false, null, list);
			// Course-style groups use task_course_title and plan-task groups use
			// plantask_course_title; a title found in no group ends in an AssertionError.
			TextView t = (TextView) v.findViewById(R.id.task_course_title);
			if (t == null) {
				t = (TextView) v.findViewById(R.id.plantask_course_title);
			}
			if (title.equals(t.getText().toString())) {
				return i;
			}
		}
		throw new AssertionError("no task " + title);
	}

	private void click(int id) {
		host.findViewById(id).performClick();
		// Idling the main looper runs the work the click posted before the test checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int tapGroup(String title) {
		int g = group(title);
		// The group's flat position is derived from its packed position, so it is right even when
		// earlier groups are expanded.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), g);
		// the list's scroll to the opened group is ended here: an answer that collapses the groups
		// while it runs would leave it waiting for rows forever, one test frame after another
		list.smoothScrollBy(0, 0);
		return g;
	}

	private void tapItem(int group, int item) {
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, item)), item);
	}

	private Intent started() {
		// Waits for any started Activity, then takes it off the shadow's queue, so the next call
		// sees the next start.
		Backend.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
		return shadowOf(host).getNextStartedActivity();
	}

	/** Opens the task's group and taps its first item; returns what that started. */
	private Intent openFirstItem(String title) {
		tapItem(tapGroup(title), 0);
		return started();
	}

	private String title() {
		return ((TextView) host.findViewById(R.id.task_title)).getText().toString();
	}

	@Test
	public void listsTheTasksThenFiltersByFormAndCategory() {
		open(8);
		assertEquals("我的任务", title());
		assertEquals("门店服务基础", groupText(0, R.id.task_course_title));
		assertEquals("13%", groupText(0, R.id.task_progress_text));
		assertEquals("截止：2030-12-31", groupText(0, R.id.task_date));

		// The form filter narrows the list to courses only, which is one group, and the title
		// follows the choice.
		click(R.id.task_form);
		click(R.id.course_btn);
		waitForGroups(1);
		assertEquals("课程", title());
		assertEquals("门店服务基础", groupText(0, R.id.task_course_title));

		click(R.id.task_type);
		GridView grid = (GridView) host.findViewById(R.id.task_type_grid);
		assertEquals("全部", ((CategoryEntity.Result) grid.getItemAtPosition(0)).getName());
		// Grid position 0 is the all entry, so position 2 is a plain category; choosing it reloads
		// the list to 2 groups.
		grid.performItemClick(null, 2, 2);
		waitForGroups(2);
		assertEquals("产品库", title());
		assertEquals("新品直播讲解", groupText(0, R.id.task_course_title));

		// a category with sub-categories opens the window of its children
		click(R.id.task_type);
		grid.performItemClick(null, 1, 1);
		// The children window is read back as the app's latest PopupWindow; its one child,
		// category 11, has no tasks.
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView children = (ListView) window.getContentView().findViewById(R.id.category_pop_list);
		assertEquals(1, children.getCount());
		children.performItemClick(null, 0, 0);
		Backend.waitFor(() -> "入职必修".equals(title())
				&& "任务都完成了，休息一下吧".equals(((TextView) host.findViewById(R.id.if_sun_txt)).getText().toString()));
		assertEquals(11, TaskFragment.currentCatId);
	}

	@Test
	public void opensEachKindOfTaskAndRefusesALockedOne() {
		open(8);
		// the exam waits for the course it depends on
		int exam = tapGroup("门店服务考试");
		assertEquals("请先完成任务：门店服务基础", ShadowToast.getTextOfLatestToast());
		// A locked task shows a toast naming the task it waits for, and its group stays collapsed.
		assertFalse(list.isGroupExpanded(exam));

		Intent course = openFirstItem("门店服务基础");
		assertEquals(CourseDetailActivity.class.getName(), course.getComponent().getClassName());
		assertEquals("learner", course.getStringExtra("account_name"));
		assertEquals("门店服务基础", course.getStringExtra("course_name"));

		Intent survey = openFirstItem("培训满意度调查");
		assertEquals(TestDetailOfflineActivity.class.getName(), survey.getComponent().getClassName());
		assertEquals("survey", survey.getStringExtra("exam_type"));
		assertEquals("51", survey.getStringExtra("exam_id"));

		Intent notice = openFirstItem("春季陈列标准");
		assertEquals("ralrano.xmz.action.notice.edit", notice.getAction());
		assertEquals("61", notice.getStringExtra("notice_id"));
		assertNotNull(notice.getSerializableExtra("notice_entity"));

		Intent apply = openFirstItem("店长训练营报名");
		assertEquals(TaskAttendActivity.class.getName(), apply.getComponent().getClassName());
		assertEquals("71", apply.getStringExtra("apply_system_id"));

		Intent live = openFirstItem("新品直播讲解");
		assertEquals(CoursVideoActivity.class.getName(), live.getComponent().getClassName());
		assertEquals("81", live.getStringExtra("live_course_id"));
	}

	/** Reports a ratio for a user-task (a course section or an item) on the stand-in server. */
	private static void progress(Object userTaskId, int ratio) {
		// The body sets only the ratio, for example {"ratio":100}, on the user-task with that id.
		Backend.call("PUT", "notification/user-task/" + userTaskId + "/", "{\"ratio\":" + ratio + "}");
	}

	@Test
	public void returningFromATaskRefreshesItsRatio() throws Exception {
		open(8);
		Intent course = openFirstItem("门店服务基础");
		// The course's sections are fetched as user-tasks whose parent is the course_id from the
		// started intent, so their ids can be passed to progress.
		JSONArray sections = new JSONObject(Backend.call("GET", "notification/user-task-for-mobile/?type=section&parent="
				+ course.getStringExtra("course_id") + "&order=create_time&count=999&description=0", null)).getJSONArray("results");
		// the learner finishes the handbook (40% before) while in the course
		for (int i = 0; i < sections.length(); i++) {
			// Only the section for object 21 is finished here, which moves the course total from
			// 13% to 33%.
			if (sections.getJSONObject(i).getInt("object_id") == 21) {
				progress(sections.getJSONObject(i).get("id"), 100);
			}
		}
		// A pause then resume makes the fragment reload the list on return.
		controller.pause().resume();
		Backend.waitFor(() -> "33%".equals(groupText(group("门店服务基础"), R.id.task_progress_text)));
		assertEquals(8, list.getExpandableListAdapter().getGroupCount());

		// back in the course, the learner finishes it: the task leaves the list
		for (int i = 0; i < sections.length(); i++) {
			progress(sections.getJSONObject(i).get("id"), 100);
		}
		controller.pause().resume();
		// With every section done the course is complete and drops out, so 8 groups become 7.
		waitForGroups(7);

		// the exam that waited for the course opens now: a retake dialog, then the exam
		tapItem(tapGroup("门店服务考试"), 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("上次得分：0分。还有2次机会，要再考一次吗？",
				((TextView) dialog.findViewById(R.id.alert_message)).getText().toString());
		dialog.findViewById(R.id.alert_btn_1x).performClick();
		// Runs the main-looper work queued up to 20 ms ahead, so the exam's start has happened
		// before its intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		Intent test = shadowOf(host).getNextStartedActivity();
		assertEquals(TestDetailOfflineActivity.class.getName(), test.getComponent().getClassName());
		assertEquals("test", test.getStringExtra("exam_type"));
		assertEquals("31", test.getStringExtra("exam_id"));
	}

	@Test
	public void finishingATaskUnderTheAllCategoryRefreshesTheOthers() throws Exception {
		open(8);
		// the learner picks the "all" entry of the category grid
		click(R.id.task_type);
		((GridView) host.findViewById(R.id.task_type_grid)).performItemClick(null, 0, 0);
		assertEquals("全部", title());
		// all the tasks are listed and kept in the cache
		Backend.waitForCache();
		waitForGroups(8);

		// the learner opens the course and finishes it, then comes back
		Intent course = openFirstItem("门店服务基础");
		JSONArray sections = new JSONObject(Backend.call("GET", "notification/user-task-for-mobile/?type=section&parent="
				+ course.getStringExtra("course_id") + "&order=create_time&count=999&description=0", null)).getJSONArray("results");
		for (int i = 0; i < sections.length(); i++) {
			progress(sections.getJSONObject(i).get("id"), 100);
		}
		controller.pause().resume();
		// the course leaves the list, and the exam that waited for it opens now
		waitForGroups(7);
		// Finished under the all category, the course is gone, and the exam it gated now expands
		// when tapped, unlike its locked state in the earlier test.
		assertTrue(list.isGroupExpanded(tapGroup("门店服务考试")));
	}

	/**
	 * Marks the first item of the first ongoing live-course plan as 100% done without going
	 * through the app, so the next reload shows one group fewer.
	 */
	private static void finishTheLiveCourseElsewhere() throws Exception {
		JSONObject live = new JSONObject(Backend.call("GET", "notification/learner/usertask/ongoing-plan/?content=livecourse&count=20", null));
		progress(live.getJSONArray("results").getJSONObject(0).getJSONArray("content").getJSONObject(0).get("id"), 100);
	}

	@Test
	public void pullingTheListDownRefreshesIt() throws Exception {
		open(8);
		finishTheLiveCourseElsewhere();
		// at the top of the list, the learner pulls it down
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		View pull = host.findViewById(R.id.home_list);
		long t = SystemClock.uptimeMillis();
		// A down at y 10, 16 moves of 40 px each up to y 640, and an up there form a 630 px
		// downward drag on the pull-to-refresh wrapper; the list dropping from 8 to 7 groups shows
		// that a reload ran.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 40; y <= 640; y += 40) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 640, 0));
		waitForGroups(7);
	}

	@Test
	public void showsTheCachedTasksBeforeTheServerAnswers() throws Exception {
		open(8);
		// The first Activity is destroyed after its tasks have been cached, then Backend changes
		// while no screen is open.
		controller.pause().stop().destroy();
		finishTheLiveCourseElsewhere();

		controller = Robolectric.buildActivity(Host.class).setup();
		host = controller.get();
		list = ((PullToRefreshExpandableListView) host.findViewById(R.id.home_list)).getRefreshableView();
		// the cached list first, then the server's
		waitForGroups(8);
		// The live course is still listed, so these 8 groups came from the cache; the server's
		// answer then drops the count to 7.
		group("新品直播讲解");
		waitForGroups(7);
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPage() throws Exception {
		// the manager sends the learner 13 plan tasks more: 21 in all, a page and one
		Backend.login("manager", "Manager#1");
		String plan = new JSONObject(Backend.call("POST", "course/plan/",
				"{\"title\":\"每日陈列\",\"orders\":[{\"id\":91,\"type\":\"mobiletask\",\"order\":\"0\"}]}")).getString("id");
		JSONArray tasks = new JSONArray();
		for (int i = 1; i <= 13; i++) {
			tasks.put(new JSONObject(Backend.call("POST", "notification/task/", "{\"content_type\":\"plan\",\"object_id\":" + plan
					+ ",\"name\":\"每日陈列" + i + "\",\"expired_time\":\"2030-12-31 23:59:59\",\"accounts\":[\"learner\"]}")).getInt("id"));
		}
		Backend.call("POST", "notification/task/send/", "{\"tasks\":" + tasks + "}");
		// The manager's stored token is emptied before the learner signs in.
		Preferences.putString("token", "");

		open(20);
		// Selecting the last row and then reporting an idle scroll state makes the fragment ask
		// for the next page.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitForGroups(21);
		// the oldest task came with the second page
		assertEquals(20, group("门店服务考试"));

		// a plan task's group opens the plan task screen with the task
		tapGroup("每日陈列1");
		Intent edit = shadowOf(host).getNextStartedActivity();
		assertEquals("ralrano.xmz.plantask.edit", edit.getAction());
		assertEquals("每日陈列1", ((LearnRecordEntity.Results) edit.getSerializableExtra("results")).getTitle());
	}

	@Test
	public void anOrderedTaskOpensItsItemsInTurn() throws Exception {
		open("newcomer", "Newcomer#1", 10);
		int g = tapGroup("新品学习与反馈");
		// Items of an ordered task open in turn: tapping item 1 before item 0 is done gives a
		// toast and starts nothing.
		tapItem(g, 1);
		assertEquals("请按顺序学习，先完成上一项", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(host).getNextStartedActivity());

		tapItem(g, 0);
		Intent course = started();
		assertEquals("新品知识", course.getStringExtra("course_name"));
		JSONArray sections = new JSONObject(Backend.call("GET", "notification/user-task-for-mobile/?type=section&parent="
				+ course.getStringExtra("course_id") + "&order=create_time&count=999&description=0", null)).getJSONArray("results");
		progress(sections.getJSONObject(0).get("id"), 100);
		controller.pause().resume();
		// After the first section is done the task shows 50%, and item 1 then opens the test.
		Backend.waitFor(() -> "50%".equals(groupText(g, R.id.task_progress_text)));

		tapItem(g, 1);
		assertEquals(TestDetailOfflineActivity.class.getName(), started().getComponent().getClassName());
	}
}
