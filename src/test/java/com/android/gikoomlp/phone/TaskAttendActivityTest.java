/*
 * Walks learners through signing up for a session with limited places, on TaskAttendActivity.
 * open() logs in as a given user and builds the screen with the task id and apply-system id the
 * ongoing list returns for that user. reopen() rebuilds the screen with the same intent to show
 * what the server now holds. tapAndConfirm notes how many toasts have been shown, taps, confirms
 * the dialog, then waits for a new toast as the sign the server has answered. Within a test, later
 * users see the places left by earlier ones.
 */
package com.android.gikoomlp.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnotec.phone.xmz.R;
import com.ralrano.common.Preferences;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testing.Backend;

@RunWith(RobolectricTestRunner.class)
public class TaskAttendActivityTest {

	private Activity activity;
	private Intent intent;

	@Before
	public void setUp() {
		Backend.start();
	}

	/** Opens the session as the task list does for its applysystem item, once the page shows it. */
	private void open(String user, String password) throws Exception {
		// The token is emptied before logging in, so the next login does not start from the
		// previous user's token.
		Preferences.putString("token", "");
		Backend.login(user, password);
		JSONObject item = new JSONObject(Backend.call("GET",
				"notification/learner/usertask/ongoing-plan/?content=applysystem&count=20", null))
				.getJSONArray("results").getJSONObject(0).getJSONArray("content").getJSONObject(0);
		intent = new Intent();
		intent.putExtra("task_id", "" + item.getInt("id"));
		intent.putExtra("apply_system_id", "" + item.getJSONObject("content").getInt("id"));
		reopen();
	}

	private void reopen() {
		activity = Robolectric.buildActivity(TaskAttendActivity.class, intent).setup().get();
		// A filled title means the session details have loaded.
		Backend.waitFor(() -> text(R.id.course_title).length() > 0);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps a button, confirms the dialog it opens and waits for the server's answer. */
	private void tapAndConfirm(int id) {
		// Only toasts shown after this count are taken as the server's reply.
		int toasts = ShadowToast.shownToastCount();
		activity.findViewById(id).performClick();
		// alert_btn_1x is the confirm button of the dialog the tap opens.
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_1x).performClick();
		// A short idle lets the dialog's delayed action run before waiting on the server.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		Backend.waitFor(() -> ShadowToast.shownToastCount() > toasts);
	}

	@Test
	public void signsUpUntilTheClassIsFull() throws Exception {
		open("learner", "Learner#1");
		assertEquals("店长训练营报名", text(R.id.course_title));
		assertEquals("2026-01-01 09:00:00", text(R.id.task_start_time));
		assertEquals("2030-12-31 18:00:00", text(R.id.task_end_time));
		// One of the two places is already taken before this learner signs up.
		assertEquals("1/2", text(R.id.attend_num));
		assertEquals("我要报名", text(R.id.attend_btn));

		tapAndConfirm(R.id.attend_btn);
		assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
		assertEquals("审核中", text(R.id.attend_btn));
		// After signing up, the button shows the review state and can no longer be tapped.
		assertFalse(activity.findViewById(R.id.attend_btn).isClickable());

		// open again: under review at the first of the two levels
		reopen();
		assertEquals("2/2", text(R.id.attend_num));
		assertEquals("审核中", text(R.id.attend_status));
		LinearLayout levels = (LinearLayout) activity.findViewById(R.id.level_infos_ll);
		// The levels layout holds 1 + 2 * 2 = 5 children for a session with two levels.
		assertEquals(1 + 2 * 2, levels.getChildCount());

		// the last place is taken
		open("newcomer", "Newcomer#1");
		tapAndConfirm(R.id.attend_btn);
		assertEquals("报名人数已满", ShadowToast.getTextOfLatestToast());
		assertEquals("报名人数已满", text(R.id.attend_status));
		// The cancel button is disabled when the session is full.
		assertFalse(activity.findViewById(R.id.cancel_task).isEnabled());
	}

	@Test
	public void withdrawsAndRefusesALearnerWithAnAbnormalRecord() throws Exception {
		open("learner", "Learner#1");
		// Withdrawing is confirmed like signing up, and the withdrawn state is still shown after
		// reopening.
		tapAndConfirm(R.id.cancel_task);
		assertEquals("撤回成功", ShadowToast.getTextOfLatestToast());
		assertEquals("已撤回", text(R.id.attend_btn));
		reopen();
		assertEquals("已撤回", text(R.id.attend_btn));

		open("newcomer", "Newcomer#1");
		tapAndConfirm(R.id.attend_btn);
		// The refusal reason for the newcomer appears in the status text.
		assertEquals("您有异常记录，不能报名", text(R.id.attend_status));
	}
}
