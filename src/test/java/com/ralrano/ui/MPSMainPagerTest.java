/*
 * Exercises the main screen: the side menu switching content fragments, the right-hand menu for
 * managers, the back-key exit, the metro tile layout and recreation. Fragments are looked up by
 * their TAG and checked with isVisible and isHidden, because a switch hides the previous content
 * and the same instance reappears later. Each switch is followed by idle() so the pending fragment
 * transaction has run before anything is checked.
 */
package com.ralrano.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.galnotec.phone.fragment.MetroDefaultFragment;
import com.android.galnotec.phone.fragment.TaskFragment;
import com.android.gikoomlp.phone.fragment.ZhiLiaoFragment;
import com.android.gikoomlp.phone.service.NetStateService;
import com.galnotec.phone.xmz.R;
import com.android.galnotec.phone.fragment.LearnRecordFragment;
import com.ralrano.ui.fragments.MPSNewsFragment;
import com.ralrano.common.Preferences;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import testing.Backend;

@RunWith(RobolectricTestRunner.class)
public class MPSMainPagerTest {

	/**
	 * Started services, stopped services and the installer activity are all read from this
	 * application's shadow.
	 */
	private final Application mApp = RuntimeEnvironment.getApplication();

	/**
	 * TaskFragment.currentType is static and survives from one test to the next in this JVM, so it
	 * is reset before each test.
	 */
	@Before
	public void setUp() {
		Backend.start();
		// 任务类型是静态的：磁贴会改它
		TaskFragment.currentType = "all";
	}

	private MPSMainPager startMain() {
		// setup() takes the activity through create, start and resume; idle() then drains
		// main-looper work queued during startup.
		MPSMainPager main = Robolectric.buildActivity(MPSMainPager.class).setup().get();
		idle();
		return main;
	}

	private static void idle() {
		// Runs every main-looper task already due, without moving the clock forward.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown() {
		Backend.waitForCache();
	}

	@Test
	public void menuItemSwitchesTheContent() {
		// 启动时的版本检查：服务器有新版本，存储卡可用时下载后打开安装界面
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Backend.login("learner", "Learner#1");
		MPSMainPager main = startMain();
		// The first service started at launch is NetStateService, which the back-key test expects
		// to be stopped on exit.
		assertEquals(NetStateService.class.getName(), shadowOf(mApp).getNextStartedService().getComponent().getClassName());
		Fragment task = main.getSupportFragmentManager().findFragmentByTag(TaskFragment.TAG);
		assertTrue(task.isVisible());
		assertEquals("李学员", ((TextView) main.findViewById(R.id.menu_accountname)).getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.menu_headphoto).getVisibility());
		// 任务列表加载后侧边栏显示待办数
		TextView count = (TextView) main.findViewById(R.id.menu_task_count);
		// The counter reads "0" until the task list has loaded; 8 is this learner's count from the
		// backend.
		Backend.waitFor(() -> !"0".equals(count.getText().toString()));
		assertEquals("8", count.getText().toString());

		main.findViewById(R.id.menu_zhiliao).performClick();
		idle();
		Fragment zhiliao = main.getSupportFragmentManager().findFragmentByTag(ZhiLiaoFragment.TAG);
		assertTrue(zhiliao.isVisible());
		assertTrue(task.isHidden());

		// History, then news: zhiliao stays hidden after each switch, and at the end only news is
		// visible while history is hidden too.
		for (int item : new int[] { R.id.menu_history, R.id.menu_news }) {
			main.findViewById(item).performClick();
			idle();
			assertTrue(zhiliao.isHidden());
		}
		assertTrue(main.getSupportFragmentManager().findFragmentByTag(MPSNewsFragment.TAG).isVisible());
		assertTrue(main.getSupportFragmentManager().findFragmentByTag(LearnRecordFragment.TAG).isHidden());

		main.findViewById(R.id.menu_mytask).performClick();
		idle();
		// The same TaskFragment instance found at the start is shown again, so it was hidden and
		// never replaced.
		assertTrue(task.isVisible());
		assertTrue(zhiliao.isHidden());

		Backend.waitFor(() -> {
			// peekNextStartedActivity leaves the intent queued; the APK MIME type identifies the
			// installer opened after the startup version check.
			Intent install = shadowOf(mApp).peekNextStartedActivity();
			return install != null && "application/vnd.android.package-archive".equals(install.getType());
		});
	}

	@Test
	public void theTokenGivenToThePushServiceIsNotLogged() {
		Backend.login("learner", "Learner#1");
		startMain();
		String token = Preferences.getString("token", "");
		// Checks every log entry except those tagged JPushInterface; an entry containing the
		// stored token fails, and its message becomes the assertion text.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// the push service's own log is not the app's
			assertFalse(item.msg, !"JPushInterface".equals(item.tag) && item.msg.contains(token));
		}
	}

	@Test
	public void rightMenuOnlyForAUserWithPlanRights() {
		Backend.login("learner", "Learner#1");
		MPSMainPager main = startMain();
		// For the learner the right-hand menu views are not there at all, so findViewById returns
		// null.
		assertNull(main.findViewById(R.id.menu_second_frame));
		assertNull(main.findViewById(R.id.secondarymenu_create_task));
		main.finish();

		Preferences.getEditor().remove("token").commit();
		Backend.login("manager", "Manager#1");
		main = startMain();
		assertEquals(View.VISIBLE, main.findViewById(R.id.secondarymenu_create_task).getVisibility());
		// 经理已有计划任务：创建任务进入任务管理
		Backend.waitFor(() -> Preferences.getBoolean("has_more_plantask", false));
		main.findViewById(R.id.secondarymenu_create_task).performClick();
		assertEquals(PlanTaskManagerPager.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.secondarymenu_invite_task).performClick();
		assertEquals(SMSInvitePager.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backKeyAsksBeforeLeavingAndStopsTheNetService() {
		Backend.login("learner", "Learner#1");
		MPSMainPager main = startMain();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first back press only asks; the screen keeps running until the dialog's confirm
		// button is clicked.
		assertFalse(main.isFinishing());
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_1x).performClick();
		// 50 ms of looper time lets the main-looper work that follows the confirm click run before
		// finishing and the service stop are checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertTrue(main.isFinishing());
		Intent stopped = shadowOf(mApp).getNextStoppedService();
		assertEquals(NetStateService.class.getName(), stopped.getComponent().getClassName());
	}

	@Test
	public void metroStyleShowsTilesThatLeadToTheTasks() {
		Backend.login("manager", "Manager#1");
		Preferences.putBoolean("is_metro_style", true);
		MPSMainPager main = startMain();
		// In metro style the normal content frame is hidden, and MetroDefaultFragment is shown
		// instead.
		assertEquals(View.GONE, main.findViewById(R.id.content_frame).getVisibility());
		assertTrue(main.getSupportFragmentManager().findFragmentByTag(MetroDefaultFragment.TAG) instanceof MetroDefaultFragment);
		assertEquals("王经理", ((TextView) main.findViewById(R.id.metro_user_nickname)).getText().toString());
		TextView tei = (TextView) main.findViewById(R.id.metro_tei);
		// The tile value arrives from the backend after startup, so it is polled.
		Backend.waitFor(() -> "86".equals(tei.getText().toString()));

		main.findViewById(R.id.metro_task_ll).performClick();
		idle();
		Fragment task = main.getSupportFragmentManager().findFragmentByTag(TaskFragment.TAG);
		assertTrue(task.isVisible());
		Fragment metro = main.getSupportFragmentManager().findFragmentByTag(MetroDefaultFragment.TAG);
		assertTrue(metro.isHidden());
		// 任务页左上角回到磁贴
		task.getView().findViewById(R.id.menu_left).performClick();
		idle();
		assertTrue(metro.isVisible());
		assertTrue(task.isHidden());
	}

	@Test
	public void recreatingTheScreenKeepsOneMenuAndOneContent() {
		Backend.login("learner", "Learner#1");
		ActivityController<MPSMainPager> controller = Robolectric.buildActivity(MPSMainPager.class).setup();
		idle();
		// the learner turns the phone: the screen is recreated from its saved state
		MPSMainPager main = controller.recreate().get();
		idle();
		// Exactly one child in each frame means the restored fragments were not joined by freshly
		// added copies.
		assertEquals(1, ((ViewGroup) main.findViewById(R.id.content_frame)).getChildCount());
		assertEquals(1, ((ViewGroup) main.findViewById(R.id.menu_frame)).getChildCount());
		assertTrue(main.getSupportFragmentManager().findFragmentByTag(TaskFragment.TAG).isVisible());
	}
}
