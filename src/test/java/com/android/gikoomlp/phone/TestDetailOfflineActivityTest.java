/*
 * Drives TestDetailOfflineActivity through exams, course quizzes and surveys, using the same
 * intents the task list and course screen build. Questions sit in a ViewFlow: answer() reaches
 * into the shown page's answer layout, and next() moves forward one page. Submitting goes through
 * alert dialogs. press() clicks a button and idles the main looper so the dialog's delayed action
 * runs, and pressAndAwait() then waits for a new dialog of the given class. Results are checked on
 * screen, in toasts and through direct backend reads. The offline test stops StubServer, so
 * answers are kept in the cache database until NetStateService sends them.
 */
package com.android.gikoomlp.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.galnotec.phone.AirplaneImageShower;
import com.android.gikoomlp.phone.service.NetStateService;
import com.galnotec.phone.xmz.R;
import com.ralrano.oem.AppConfig;

import galnotec.core.widget.viewflow.ViewFlow;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlert2BDialog;

import stub.backend.StubServer;
import testing.Backend;

/** Exams, course quizzes and surveys: TestDetailOfflineActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class TestDetailOfflineActivityTest {

	@Before
	public void logIn() {
		Backend.start();
		Backend.login("learner", "Learner#1");
	}

	/** The learner's task item of this kind ("exam" or "survey"), as TaskFragment gets it. */
	private static JSONObject taskContent(String kind) {
		// Uses the first ongoing row of this kind, and the nested content of its first item.
		JSONObject row = Backend.get("notification/learner/usertask/ongoing-plan/?count=20&content=" + kind)
				.optJSONArray("results").optJSONObject(0);
		return row.optJSONArray("content").optJSONObject(0).optJSONObject("content");
	}

	/** The intent that TaskFragment's retake dialog (exam) or survey item builds. */
	private static Intent taskIntent(String kind) {
		JSONObject c = taskContent(kind);
		Bundle bundle = new Bundle();
		bundle.putString("exam_id", "" + c.optInt("id"));
		// The kind sets the exam type, "test" or "survey", and picks exam_result or survey_result;
		// either value travels as the exam_result extra.
		bundle.putString("exam_type", "exam".equals(kind) ? "test" : "survey");
		bundle.putString("exam_result", "" + c.optInt("exam".equals(kind) ? "exam_result" : "survey_result"));
		return new Intent(RuntimeEnvironment.getApplication(), TestDetailOfflineActivity.class).putExtras(bundle);
	}

	private static TestDetailOfflineActivity open(Intent intent) {
		TestDetailOfflineActivity a = Robolectric.buildActivity(TestDetailOfflineActivity.class, intent).setup().get();
		ViewFlow flow = (ViewFlow) a.findViewById(R.id.viewflow);
		// Also stops waiting if the screen closes itself, so opening a screen that finishes at
		// once does not hang.
		Backend.waitFor(() -> flow.getCount() > 0 || a.isFinishing());
		return a;
	}

	/** The i-th view in the answer area of the question on screen. */
	private static View answer(Activity a, int i) {
		ViewFlow flow = (ViewFlow) a.findViewById(R.id.viewflow);
		// For choice questions, child i is an option, so child 1 is B. On the ordering question,
		// child 0 is the order shown so far and the options follow it.
		return ((ViewGroup) flow.getSelectedView().findViewById(R.id.topic_answer_layout)).getChildAt(i);
	}

	private static void next(Activity a) {
		a.findViewById(R.id.Testnextpage).performClick();
	}

	/** Presses a dialog button and waits for the next dialog of this kind (the wait dialog comes between). */
	private static Dialog pressAndAwait(Dialog d, int button, Class<? extends Dialog> kind) {
		press(d, button);
		// Waiting for a dialog that is not d and is of the given class skips the wait dialog shown
		// in between.
		Backend.waitFor(() -> ShadowDialog.getLatestDialog() != d && kind.isInstance(ShadowDialog.getLatestDialog()));
		return ShadowDialog.getLatestDialog();
	}

	/** Presses a dialog button; the alert dialogs act 10 ms later. */
	private static void press(Dialog d, int button) {
		d.findViewById(button).performClick();
		// Idling 20 ms covers the dialogs' 10 ms delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	private static String message(Dialog d) {
		return ((TextView) d.findViewById(R.id.alert_message)).getText().toString();
	}

	private static JSONObject answers(Intent exam) {
		// Reads the server's marking for this exam id and attempt.
		return Backend.get("quiz/learner/exam/answer/" + exam.getStringExtra("exam_id") + "/?exam_result="
				+ exam.getStringExtra("exam_result"));
	}

	@Test
	public void examAnsweredMovedThroughAndMarked() {
		Intent intent = taskIntent("exam");
		TestDetailOfflineActivity a = open(intent);
		ToggleButton select = (ToggleButton) a.findViewById(R.id.exam_select_btn);
		assertEquals("第1/5题", select.getText().toString());
		// Previous is hidden on the first question and Next on the last.
		assertEquals(View.GONE, a.findViewById(R.id.Testpreviouspage).getVisibility());

		// 1. single choice with a picture: the picture opens in the viewer; B is right
		GridView pics = (GridView) ((ViewFlow) a.findViewById(R.id.viewflow)).getSelectedView().findViewById(R.id.topic_imgs);
		pics.performItemClick(null, 0, 0);
		Intent shown = shadowOf(a).getNextStartedActivity();
		assertEquals(AirplaneImageShower.class.getName(), shown.getComponent().getClassName());
		// Building the viewer checks it starts from the intent the picture tap sent.
		Robolectric.buildActivity(AirplaneImageShower.class, shown).setup();
		answer(a, 1).performClick();
		// 2. multiple choice: only B, which is wrong (A and C are right)
		next(a);
		answer(a, 1).performClick();
		// 3. written answer with the marking keywords
		next(a);
		((EditText) answer(a, 0).findViewById(R.id.answer_content)).setText("先倾听顾客，再道歉");
		// 4. true or false: B
		next(a);
		answer(a, 1).performClick();
		// 5. ordering B, C, A (the first view is the order shown so far)
		next(a);
		// Options are children 1 to 3 (A to C), so tapping 2, 3, then 1 enters B, C, A and the
		// order text reads BCA.
		answer(a, 2).findViewById(R.id.answer_bg).performClick();
		answer(a, 3).findViewById(R.id.answer_bg).performClick();
		answer(a, 1).findViewById(R.id.answer_bg).performClick();
		assertEquals("BCA", ((TextView) answer(a, 0).findViewById(R.id.sort_view_sort_text)).getText().toString());
		assertEquals("第5/5题", select.getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.Testnextpage).getVisibility());

		// the question list jumps back to the first question
		select.setChecked(true);
		// Checking the toggle opens a popup listing the questions; its first row jumps back to
		// question 1.
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_list);
		list.performItemClick(null, 0, 0);
		assertEquals("第1/5题", select.getText().toString());

		a.findViewById(R.id.submit).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("已答完所有题目，确定交卷吗？", message(confirm));
		Dialog result = pressAndAwait(confirm, R.id.alert_btn_1x, MPSAlert1BDialog.class);
		// The pass dialog shows the score of 80, and pressing its button finishes the screen.
		assertEquals("恭喜你通过了考试！得分：80分。", message(result));
		press(result, R.id.alert_btn_1x);
		assertTrue(a.isFinishing());

		JSONObject marked = answers(intent);
		// The server stores the same score the dialog showed, together with the pass.
		assertEquals(80, marked.optInt("score"));
		assertTrue(marked.optBoolean("is_passed"));
	}

	@Test
	public void writtenAnswerTakesPhotoVoiceNoteAndVideo() throws Exception {
		TestDetailOfflineActivity a = open(taskIntent("exam"));
		// Two next() calls reach question 3, the written answer.
		next(a);
		next(a);
		View cell = answer(a, 0);

		// photo: the chooser, then the camera writes the picture that is uploaded
		cell.findViewById(R.id.image_upload).performClick();
		// The popup's camera choice starts an image-capture intent whose EXTRA_OUTPUT names the
		// file to fill.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.from_camare).performClick();
		Intent camera = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Writing bytes at that path plays the camera's part before RESULT_OK is delivered.
		Files.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), new byte[] { 1, 2, 3 });
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent());
		TextView pictures = (TextView) cell.findViewById(R.id.uploaded_img_num);
		// The picture count becomes 1 once the upload finishes.
		Backend.waitFor(() -> "1".equals(pictures.getText().toString()));
		// the picture opens in the viewer, where deleting it empties the answer's pictures
		cell.findViewById(R.id.image_show).performClick();
		// Idling lets the tap start the picture viewer.
		shadowOf(Looper.getMainLooper()).idle();
		Intent viewer = shadowOf(a).getNextStartedActivity();
		ImagesShowerActivity shower = Robolectric.buildActivity(ImagesShowerActivity.class, viewer).setup().get();
		shower.findViewById(R.id.delete_btn).performClick();
		assertTrue(shower.isFinishing());
		// The viewer's result code and intent are handed back to the exam screen by hand, after
		// which the count drops to 0.
		shadowOf(a).receiveResult(viewer, shadowOf(shower).getResultCode(), shadowOf(shower).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0", pictures.getText().toString());

		// voice note: hold to record from the microphone, release to upload
		View record = cell.findViewById(R.id.record_upload);
		// A long press starts recording, and its toast confirms it.
		record.performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("开始录音", ShadowToast.getTextOfLatestToast());
		// The recording file is created where the screen reads it, so releasing has something to
		// upload.
		Files.write(new File(Environment.getExternalStorageDirectory(), "gikoo_exam_record.mp3").toPath(), new byte[] { 1, 2, 3 });
		// Releasing the button ends recording and starts the upload; the duration view shows when
		// that is done.
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		View duration = cell.findViewById(R.id.record_duration);
		Backend.waitFor(() -> duration.getVisibility() == View.VISIBLE);

		// video: the capture screen returns the uploaded video's address
		cell.findViewById(R.id.video_upload).performClick();
		Intent capture = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoCaptureActivity2.class.getName(), capture.getComponent().getClassName());
		Robolectric.buildActivity(VideoCaptureActivity2.class, capture).setup();
		// The capture screen's result carries the uploaded video's address as video_url, which
		// reveals the short video view.
		shadowOf(a).receiveResult(capture, Activity.RESULT_OK,
				new Intent().putExtra("video_url", "http://files.learnhub.example/static/welcome.mp4"));
		assertEquals(View.VISIBLE, cell.findViewById(R.id.video_short).getVisibility());
	}

	@Test
	public void examClockRunsAgainAfterVideoCaptureIsCancelled() {
		TestDetailOfflineActivity a = open(taskIntent("exam"));
		TextView timer = (TextView) a.findViewById(R.id.timer);
		// Two seconds pass so the exam clock is running before capture opens.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// on the written question the learner opens video capture and backs out of it
		next(a);
		next(a);
		answer(a, 0).findViewById(R.id.video_upload).performClick();
		Intent capture = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoCaptureActivity2.class.getName(), capture.getComponent().getClassName());
		// Capture is backed out of, with no result data.
		shadowOf(a).receiveResult(capture, Activity.RESULT_CANCELED, null);
		String left = timer.getText().toString();

		// the exam clock keeps counting down
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// A changed timer text three seconds later shows the countdown resumed after capture.
		assertNotEquals(left, timer.getText().toString());
	}

	@Test
	public void courseQuizShowsItsPassMarkAndScore() {
		// as CourseDetailActivity opens the quiz of a section
		Bundle bundle = new Bundle();
		// Uses the exam type "quzi" as the course screen sends it, with 41 as both the exam id and
		// the result id.
		bundle.putString("exam_type", "quzi");
		bundle.putString("exam_id", "41");
		bundle.putString("exam_result", "41");
		TestDetailOfflineActivity a = open(new Intent(RuntimeEnvironment.getApplication(), TestDetailOfflineActivity.class).putExtras(bundle));
		// The quiz title carries its pass mark of 60.
		assertEquals("服务手册小测(通过：60分)", ((TextView) a.findViewById(R.id.title_txt)).getText().toString());

		answer(a, 1).performClick(); // right
		next(a);
		answer(a, 1).performClick(); // wrong
		a.findViewById(R.id.submit).performClick();
		Dialog result = pressAndAwait(ShadowDialog.getLatestDialog(), R.id.alert_btn_1x, MPSAlert1BDialog.class);
		// One of two answers right gives 50.
		assertEquals("测验已提交。得分：50分。", message(result));
	}

	@Test
	public void refusedSubmitsGiveTheirMessages() throws Exception {
		Intent intent = taskIntent("exam");
		// An empty answer set for the same attempt, used to hand that attempt in through the
		// backend directly.
		JSONObject none = new JSONObject().put("exam_result", Integer.parseInt(intent.getStringExtra("exam_result")))
				.put("answers", new org.json.JSONArray());
		String exam = "quiz/v2/learner/exam/" + intent.getStringExtra("exam_id") + "/?exam_result=" + intent.getStringExtra("exam_result");

		// the same attempt handed in elsewhere first: a duplicate
		TestDetailOfflineActivity a = open(intent);
		// Posting it first makes the screen's own submit a duplicate.
		Backend.post("quiz/v2/learner/exam/answer/", none);
		a.findViewById(R.id.submit).performClick();
		press(ShadowDialog.getLatestDialog(), R.id.alert_btn_1x);
		// The refused submit finishes the screen and explains why in a toast.
		Backend.waitFor(a::isFinishing);
		assertEquals("答卷已提交过，请勿重复提交", ShadowToast.getTextOfLatestToast());

		// the second and last attempt used up elsewhere: refused
		Backend.get(exam);
		Backend.post("quiz/v2/learner/exam/answer/", none);
		// The screen is reopened with the same intent, so its submit is for an attempt that is no
		// longer allowed.
		a = open(intent);
		a.findViewById(R.id.submit).performClick();
		press(ShadowDialog.getLatestDialog(), R.id.alert_btn_1x);
		Backend.waitFor(a::isFinishing);
		assertEquals("考试机会已用完", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedSubmitIsKeptOfflineAndSentLater() {
		Intent intent = taskIntent("exam");
		TestDetailOfflineActivity a = open(intent);
		answer(a, 1).performClick();

		// The finally block starts the server again, even if an assertion inside fails.
		StubServer.stop();
		try {
			a.findViewById(R.id.submit).performClick();
			// With the server down, submitting leads to a two-button failure dialog.
			Dialog fail = pressAndAwait(ShadowDialog.getLatestDialog(), R.id.alert_btn_1x, MPSAlert2BDialog.class);
			assertEquals("提交失败", ((TextView) fail.findViewById(R.id.alert_title)).getText().toString());
			// Its second button keeps the answers; the screen then finishes with the saved toast.
			press(fail, R.id.alert_btn_2x);
		} finally {
			StubServer.start();
		}
		assertTrue(a.isFinishing());
		assertEquals("答卷已保存，联网后将自动提交", ShadowToast.getTextOfLatestToast());
		// Exactly one answer sheet is queued in the cache database.
		assertEquals(1, AppConfig.getDBManager().queryE().size());
		// Before resending, the answers endpoint returns code 40606 instead of a score.
		assertEquals(40606, answers(intent).optInt("code"));

		// the main screen starts NetStateService, which sends the kept answers
		Robolectric.buildService(NetStateService.class).create().startCommand(0, 1);
		// Waits until NetStateService has emptied the queue.
		Backend.waitFor(() -> AppConfig.getDBManager().queryE().isEmpty());
		// Only the first question was answered, which gives a score of 20.
		assertEquals(20, answers(intent).optInt("score"));
	}

	@Test
	public void surveyAnsweredAndSubmitted() {
		Intent intent = taskIntent("survey");
		TestDetailOfflineActivity a = open(intent);
		answer(a, 0).performClick(); // 满意
		next(a);
		answer(a, 1).performClick(); // 销售技巧
		next(a);
		((EditText) answer(a, 0).findViewById(R.id.answer_content)).setText("多安排实操");
		// Written survey answers offer no upload area.
		assertEquals(View.GONE, answer(a, 0).findViewById(R.id.upload_ll).getVisibility());

		a.findViewById(R.id.submit).performClick();
		press(ShadowDialog.getLatestDialog(), R.id.alert_btn_1x);
		Backend.waitFor(a::isFinishing);
		assertEquals("问卷已提交，谢谢参与", ShadowToast.getTextOfLatestToast());
		// The server marks the survey answered.
		assertTrue(Backend.get("survey/learner/survey/questions/" + intent.getStringExtra("exam_id") + "/").optBoolean("answered"));
	}
}
