/*
 * Follows a PDF section from the course list into the reader. The click downloads the file, keeps
 * an encrypted copy under the app's pdf folder and opens MPSPDFPager on a decrypted copy. The test
 * then pages through by tapping near the right edge, reads the page indicator from toasts, and
 * checks the progress the Backend receives on pause. External storage is mounted, with free blocks
 * registered, before the download writes there.
 */
package com.ralrano.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.gikoomlp.phone.CourseDetailActivity;
import com.android.gikoomlp.phone.CourseDetailActivityTest;
import com.ralrano.part.ebook.PDFOpenHelper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import testing.Backend;

@RunWith(RobolectricTestRunner.class)
public class MPSPDFPagerTest {

	/**
	 * Sends a down and an up event 50 ms apart at the same point, x and y 10, which the reader's
	 * page view receives as a tap.
	 */
	private static void tap(View view, float x) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 10, 0));
	}

	@Test
	public void manlistSectionIsDownloadedEncryptedAndReadWithItsPageCount() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registering free blocks lets a free-space check before the download pass.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		Backend.start();
		Backend.login("learner", "Learner#1");
		CourseDetailActivity course = CourseDetailActivityTest.openCourse("门店服务基础", 4);

		// Clicking row 0 starts the download, and the reader is started only after it ends.
		// peekNextStartedActivity is used for polling because it leaves the intent in the queue
		// for the next line.
		CourseDetailActivityTest.sectionList(course).performItemClick(CourseDetailActivityTest.row(course, 0), 0, 0);
		Backend.waitFor(() -> shadowOf(course).peekNextStartedActivity() != null);
		Intent open = shadowOf(course).getNextStartedActivity();
		assertEquals(MPSPDFPager.class.getName(), open.getComponent().getClassName());
		// kept encrypted under the app's pdf folder; the reader gets the decrypted copy
		File dir = new File(Environment.getExternalStorageDirectory(), PDFOpenHelper.PDF_SAVE_PATH);
		byte[] original = Files.readAllBytes(Paths.get("stubs/data/files/handbook.pdf"));
		assertTrue(new File(dir, "encrypt-handbook.pdf").exists());
		// The stored file must differ from the source bytes, while the file named in the intent's
		// data must match them exactly.
		assertFalse(Arrays.equals(original, Files.readAllBytes(new File(dir, "encrypt-handbook.pdf").toPath())));
		assertArrayEquals(original, Files.readAllBytes(Paths.get(open.getData().getPath())));

		ActivityController<MPSPDFPager> reader = Robolectric.buildActivity(MPSPDFPager.class, open).setup();
		// The toast shows the current page over the page count, 1/2 on opening.
		assertEquals("1/2", ShadowToast.getTextOfLatestToast());
		ViewGroup page = (ViewGroup) ((ViewGroup) reader.get().findViewById(android.R.id.content)).getChildAt(0);
		// the water mark: the reader's real name over the page
		TextView mark = (TextView) page.getChildAt(page.getChildCount() - 1);
		assertEquals("李学员", mark.getText().toString());
		// A tap 5 pixels inside the right edge moves one page forward.
		tap(page, page.getWidth() - 5);
		assertEquals("2/2", ShadowToast.getTextOfLatestToast());
		// the file has two pages and the manlist one segment: a further tap stays on the last page
		tap(page, page.getWidth() - 5);
		assertEquals("2/2", ShadowToast.getTextOfLatestToast());

		// leaving after the last page sends 100
		reader.pause();
		// Pausing sends the progress. The wait reads the Backend's section task for this course
		// until its first result reports a ratio of 100.
		Backend.waitFor(() -> Backend.get("notification/user-task-for-mobile/?type=section&parent="
				+ course.getIntent().getStringExtra("course_id") + "&description=0").getJSONArray("results")
				.getJSONObject(0).getInt("ratio") == 100);
	}
}
