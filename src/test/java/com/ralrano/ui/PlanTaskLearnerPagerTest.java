/*
 * Runs one plan task end to end across screens: the newcomer opens the task from its to-do row,
 * attaches a picked picture, typed text and a voice clip, previews and uploads it, and the
 * manager's screen then shows the work as completed. Robolectric only records the Intents that
 * screens start, so each next screen is built by hand from the Intent the previous one recorded.
 * Backend.start in setUp resets the server's seed state and the app's Volley queues before the
 * test, and Backend.waitFor idles the main looper until asynchronous answers land. planTaskRow is
 * also used by PlanTaskGoodFragmentTest.
 */
package com.ralrano.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.galnotec.phone.entity.LearnRecordEntity;
import com.galnotec.phone.xmz.R;
import com.google.gson.Gson;
import com.ralrano.entities.SDCardChildBean;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWebView;

import testing.Backend;

/** A learner does a plan task and hands it in; the manager then sees it completed. */
@RunWith(RobolectricTestRunner.class)
public class PlanTaskLearnerPagerTest {

	/**
	 * TemporaryFolder gives the picked photo a real file path that JUnit removes after the test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() {
		Backend.start();
	}

	/** The plan-task row of the learner's to-do list, as TaskFragment hands it on. */
	public static LearnRecordEntity.Results planTaskRow() {
		// The request carries the stored token, so this must run after Backend.login; the test
		// assumes the task under test is the first row of the answer.
		String json = Backend.call("GET", "notification/learner/usertask/ongoing-plan/?count=20&content=mobiletask", null);
		return new Gson().fromJson(json, LearnRecordEntity.class).getResults().get(0);
	}

	@Test
	public void workHandedInIsShownCompletedToManager() throws Exception {
		Backend.login("newcomer", "Newcomer#1");
		Intent open = new Intent("ralrano.xmz.plantask.edit");
		// The cast picks the Serializable overload of putExtra, so the row travels as a serialized
		// extra under the key results.
		open.putExtra("results", (Serializable) planTaskRow());
		// Resolving through the package manager checks that the action string is declared for
		// PlanTaskLearnerPager, not only that the class can be built.
		assertEquals(PlanTaskLearnerPager.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(open, 0).activityInfo.name);
		Activity learner = Robolectric.buildActivity(PlanTaskLearnerPager.class, open).setup().get();
		assertEquals("拍摄门店陈列", ((TextView) learner.findViewById(R.id.plan_task_title)).getText().toString());
		learner.findViewById(R.id.plan_do_work_btn).performClick();

		// 做任务：选一张图片，写说明
		Activity edit = Robolectric.buildActivity(PlanTaskEditPager.class, shadowOf(learner).getNextStartedActivity()).setup().get();
		// The add-tip button starts the file chooser for a result; the test does not run that
		// chooser and hands back its answer itself.
		edit.findViewById(R.id.plan_add_tip_btn).performClick();
		Intent choose = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(SDCardFileChoosePager.class.getName(), choose.getComponent().getClassName());
		File photo = tmp.newFile("shelf.png");
		// Copies a real PNG so the picked path holds image bytes; REPLACE_EXISTING is needed
		// because newFile has already created the empty file.
		Files.copy(Paths.get("stubs/data/files/cover.png"), photo.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		SDCardChildBean bean = new SDCardChildBean();
		bean.setType(0);
		bean.setRealPath(photo.getAbsolutePath());
		ArrayList<SDCardChildBean> picked = new ArrayList<SDCardChildBean>();
		picked.add(bean);
		// The answer mimics the chooser: the same Intent the edit screen started, RESULT_OK, and
		// the chosen entries as a parcelable list under selected_media.
		shadowOf(edit).receiveResult(choose, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("selected_media", picked));
		edit.findViewById(R.id.plan_input_btn).performClick();
		((EditText) edit.findViewById(R.id.plan_input_edit)).setText("新品放在门口");
		// 语音说明：录音、停止（麦克风录下的内容由测试写入文件）
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Gives the shadow StatFs 100000 blocks, 50000 free and 50000 available, for the external
		// storage directory, so a free-space query there does not see zero.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		View record = edit.findViewById(R.id.plan_record_btn);
		// The record button may not be visible at once; waitFor keeps idling the main looper until
		// it is, or fails after ten seconds.
		Backend.waitFor(() -> record.getVisibility() == View.VISIBLE);
		record.performClick();
		// Idling runs the work the click posted to the main looper before the next click.
		shadowOf(Looper.getMainLooper()).idle();
		edit.findViewById(R.id.plan_record_animator).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, edit.findViewById(R.id.plan_play_pause_btn).getVisibility());
		// Takes the first file found in the audio folder and gives it three bytes, since nothing
		// is actually recorded here.
		File[] voice = new File(Environment.getExternalStorageDirectory(), "00gikoo/Audio").listFiles();
		Files.write(voice[0].toPath(), new byte[] { 1, 2, 3 });
		edit.findViewById(R.id.plan_preview_btn).performClick();

		// 预览页加载完后提交
		Activity preview = Robolectric.buildActivity(PlanTaskPreviewPager.class, shadowOf(edit).getNextStartedActivity()).setup().get();
		// The preview screen puts its WebView as the first child of this container.
		WebView web = (WebView) ((LinearLayout) preview.findViewById(R.id.webview_container)).getChildAt(0);
		ShadowWebView shadowWeb = shadowOf(web);
		assertEquals("file:///android_asset/plan_task/index.html", shadowWeb.getLastLoadedUrl());
		// The shadow WebView never finishes a load, so the test calls onPageFinished itself; the
		// preview then loads a javascript: URL carrying the work's data.
		shadowWeb.getWebViewClient().onPageFinished(web, shadowWeb.getLastLoadedUrl());
		Backend.waitFor(() -> shadowWeb.getLastLoadedUrl().startsWith("javascript:window.app_load_picture_data"));
		assertTrue(shadowWeb.getLastLoadedUrl().contains("新品放在门口"));
		preview.findViewById(R.id.plan_upload_btn).performClick();
		// Presses the button of the latest dialog, which the upload click is expected to have
		// opened.
		PlanTaskCreatePagerTest.click(ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_1x));
		// Upload is done when the latest showing dialog holds the success string; message gives
		// null until such a dialog is showing, so polling starts safely.
		Backend.waitFor(() -> preview.getString(ralrano.core.R.string.plantask_material_upload_success).equals(message()));

		// 再打开任务时“做任务”已不可用
		Activity again = Robolectric.buildActivity(PlanTaskLearnerPager.class, open).setup().get();
		// The same Intent, built again after the upload, must give a disabled do-work button.
		assertFalse(again.findViewById(R.id.plan_do_work_btn).isEnabled());

		// 管理者看到作业已完成
		Backend.login("manager", "Manager#1");
		// The manager's screen is built through a controller that is kept so the activity can be
		// destroyed at the end.
		ActivityController<PlanTaskManagerPager> controller = Robolectric.buildActivity(PlanTaskManagerPager.class,
				new Intent(RuntimeEnvironment.getApplication(), PlanTaskManagerPager.class)).setup();
		Activity manager = controller.get();
		TextView completed = (TextView) manager.findViewById(R.id.plan_tab0);
		// After this upload the seed data counts two completed works and none uncompleted.
		Backend.waitFor(() -> "已完成（2）".equals(completed.getText().toString()));
		assertEquals("未完成（0）", ((TextView) manager.findViewById(R.id.plan_tab1)).getText().toString());
		assertTrue(PlanTaskCreatePagerTest.shows(manager.getWindow().getDecorView(), "张新人"));
		// 交上去的作业内容：图片已换成上传后的地址
		JSONObject work = new JSONObject(Backend.call("GET", "notification/mobiletaskdetail/309/", null))
				.getJSONArray("mt_content").getJSONObject(0).getJSONArray("its_works").getJSONObject(1);
		// conf_url names a JSON file that describes the work's pages; it is read over HTTP and
		// decoded as UTF-8.
		String conf;
		try (InputStream in = new URL(work.getString("conf_url")).openStream()) {
			conf = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		JSONObject page = new JSONObject(conf).getJSONArray("result").getJSONObject(0);
		assertEquals("新品放在门口", page.getString("text"));
		assertTrue(page.getString("url").startsWith("http://files.learnhub.example/files/"));
		// The audio, like the picture, is referred to by a server file URL rather than a local
		// path.
		assertTrue(page.getString("audio").startsWith("http://files.learnhub.example/files/"));
		controller.destroy();
	}

	/**
	 * Reads the text of the most recent dialog, or null when there is no dialog or it is not
	 * showing, so waitFor can poll it before any dialog appears.
	 */
	static String message() {
		Dialog d = ShadowDialog.getLatestDialog();
		TextView msg = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.alert_message);
		return msg == null ? null : msg.getText().toString();
	}
}
