/*
 * Answers notice polls opened from the task list and checks what the server stored, for a
 * single-choice poll and for a free-text one. openPoll builds ActionNoticePager for a notice and
 * task pair, taps its edit button and builds the NoticeSurveyActivity from the Intent that tap
 * started.
 */
package com.android.galnotec.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galnotec.phone.xmz.R;
import com.ralrano.ui.ActionNoticePager;
import com.ralrano.ui.ActionNoticePagerTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testing.Backend;

@RunWith(RobolectricTestRunner.class)
public class NoticeSurveyActivityTest {

	@Before
	public void setUp() {
		Backend.start();
		Backend.login("learner", "Learner#1");
	}

	/** Opens the notice from the task list and taps its edit button, which starts the poll. */
	private static NoticeSurveyActivity openPoll(int noticeId, int task) {
		ActionNoticePager pager = Robolectric.buildActivity(ActionNoticePager.class,
				ActionNoticePagerTest.taskNoticeIntent(noticeId, task)).setup().get();
		// The edit button must start NoticeSurveyActivity, and the poll is built from exactly that
		// Intent.
		pager.findViewById(R.id.act_notice_edit_btn).performClick();
		Intent started = shadowOf(pager).getNextStartedActivity();
		assertEquals(NoticeSurveyActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(NoticeSurveyActivity.class, started).setup().get();
	}

	@Test
	public void choiceIsSent() {
		NoticeSurveyActivity poll = openPoll(61, 304);
		assertEquals("春季陈列标准（单选题）", ((TextView) poll.findViewById(R.id.survey_title_tv)).getText().toString());
		RadioGroup group = poll.findViewById(R.id.survey_radiogroup_rg);
		assertEquals(3, group.getChildCount());
		// Three options, with the first checked before any tap.
		assertTrue(((RadioButton) group.getChildAt(0)).isChecked());
		group.getChildAt(1).performClick();
		poll.findViewById(R.id.survey_submit_tv).performClick();
		Backend.waitFor(poll::isFinishing);
		assertEquals("问卷已提交，谢谢参与", ShadowToast.getTextOfLatestToast());
		// Tapping the second child (index 1) stores choice 2, so choices reach the server numbered
		// from 1.
		assertEquals(2, ActionNoticePagerTest.fetchNotice(61, 304).optInt("choice"));
	}

	@Test
	public void textAnswerIsSentAndAnEmptyOneRefused() {
		NoticeSurveyActivity poll = openPoll(62, 305);
		EditText answer = poll.findViewById(R.id.survey_answer_et);
		assertEquals("请输入内容", answer.getHint().toString());
		poll.findViewById(R.id.survey_submit_tv).performClick();
		// An empty answer is refused with a toast equal to the hint, and the screen stays open.
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertFalse(poll.isFinishing());

		answer.setText("王店长，服务热情");
		// Eight characters typed leave 132, which matches a count of 140 minus the text length.
		assertEquals("132", ((TextView) poll.findViewById(R.id.survey_answer_count_tip)).getText().toString());
		poll.findViewById(R.id.survey_submit_tv).performClick();
		Backend.waitFor(poll::isFinishing);
		// Submitting closes the screen, and the stored answer is exactly the text typed.
		assertEquals("王店长，服务热情", ActionNoticePagerTest.fetchNotice(62, 305).optString("answer"));
	}
}
