/*
 * Opens the PDF reader with a .gkp description parsed from a sample file, once as a course
 * document whose reading progress goes to the server and once as a shareable notice document.
 * setUp mounts external storage, logs in and parses the gkp. pdfSection follows the learner's
 * first ongoing course to its first section, whose id and ratio the first test uses.
 */
package com.android.galnotec.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralrano.common.Preferences;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import galnotec.core.pdf.PDFGkp;
import galnotec.core.pdf.PDFTools;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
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

import ralrano.core.R;
import ralrano.core.share.ShareModel;

import testing.Backend;

@RunWith(RobolectricTestRunner.class)
public class GikooPDFActivityTest {

	/**
	 * Parsed from the sample .gkp file before each test and passed to the reader as an extra in
	 * both tests.
	 */
	private PDFGkp mGkp;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Backend.start();
		Backend.login("learner", "Learner#1");
		mGkp = new Gson().fromJson(new String(Files.readAllBytes(Paths.get("stubs/data/files/handbook.gkp")),
				StandardCharsets.UTF_8), PDFGkp.class);
	}

	/** The learner's first course section (the handbook PDF) as the stand-in lists it. */
	private static JSONObject pdfSection() throws Exception {
		// Takes the id of the first content of the first ongoing course plan, then returns that
		// course's first section.
		int course = Backend.get("notification/learner/usertask/ongoing-plan/?count=20&content=course")
				.getJSONArray("results").getJSONObject(0).getJSONArray("content").getJSONObject(0).getInt("id");
		return Backend.get("notification/user-task-for-mobile/?type=section&description=0&parent=" + course)
				.getJSONArray("results").getJSONObject(0);
	}

	private static String text(ActivityController<GikooPDFActivity> c, int id) {
		return ((TextView) c.get().findViewById(id)).getText().toString();
	}

	@Test
	public void gkpDocumentPagesWithWaterMarkAndSendsTheRatioOnLeaving() throws Exception {
		JSONObject section = pdfSection();
		String pdfId = section.getString("id");
		// as CourseDetailActivity.download opens a course's .gkp document
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GikooPDFActivity.class);
		intent.putExtra("pdf_id", pdfId);
		intent.putExtra("pdf_gkp", mGkp);
		// The flag set to true makes the reader send progress, and pdf_current_ratio passes the
		// value the server had.
		intent.putExtra("pdf_update_ratio_flag", true);
		intent.putExtra("pdf_current_ratio", section.getInt("ratio"));
		intent.putExtra("pdf_water_mark", Preferences.getString("account_name", ""));
		ActivityController<GikooPDFActivity> reader = Robolectric.buildActivity(GikooPDFActivity.class, intent).setup();

		// The page label reads "<page> of <count>", starting at 1.
		assertEquals("1 of 2", text(reader, R.id.pdf_page_number));
		assertEquals("李学员", text(reader, R.id.waterText));
		ViewPager pager = (ViewPager) reader.get().findViewById(R.id.view_pager);
		assertEquals(2, pager.getAdapter().getCount());
		// the pages' images are fetched from the gkp's "pre" and kept
		Backend.waitFor(() -> new File(PDFTools.SAVE_DIR, "handbook-1.png").exists());
		pager.setCurrentItem(1);
		assertEquals("2 of 2", text(reader, R.id.pdf_page_number));

		reader.pause();
		// Pausing after reaching page 2 of 2 sends the ratio, which the server then reports as
		// 100.
		Backend.waitFor(() -> pdfSection().getInt("ratio") == 100);
	}

	@Test
	public void shareFromTheReaderReportsToTheServer() throws Exception {
		ShareModel model = new ShareModel();
		model.setUrl("http://files.learnhub.example/static/handbook");
		model.setTitle("春季陈列标准");
		model.setDescription("请按附件完成春季陈列。");
		model.setPic("http://files.learnhub.example/static/cover.png");
		model.setIsPdf(1);
		// as NoticeActivity opens a shareable notice's document
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GikooPDFActivity.class);
		intent.putExtra("pdf_gkp", mGkp);
		// The ratio flag is off here; pdf_share_able makes the share button visible, and
		// pdf_share_entity supplies the shared url, title, text and picture.
		intent.putExtra("pdf_update_ratio_flag", false);
		intent.putExtra("pdf_share_able", true);
		intent.putExtra("pdf_notice_id", "61");
		intent.putExtra("pdf_share_entity", model);
		ActivityController<GikooPDFActivity> reader = Robolectric.buildActivity(GikooPDFActivity.class, intent).setup();

		View share = reader.get().findViewById(R.id.pdf_share_btn);
		assertEquals(View.VISIBLE, share.getVisibility());
		share.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.shareToWeixin).performClick();
		// Picking Weixin in the dialog must add a share for SHARE_MEDIA.WEIXIN as the last entry
		// of UMSocialService.SHARED; the report's outcome is then read from the "sample" log tag,
		// where a response containing "code":0 means it was accepted.
		assertTrue(UMSocialService.SHARED.get(UMSocialService.SHARED.size() - 1).platform == SHARE_MEDIA.WEIXIN);
		// the report is accepted only with the md5 of the token it is sent with
		Backend.waitFor(() -> ShadowLog.getLogsForTag("sample").stream()
				.anyMatch(l -> l.msg.startsWith("share dialog response:") && l.msg.contains("\"code\":0")));
	}
}
