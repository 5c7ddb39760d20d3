/*
 * Opens CourseDetailActivity for a named course task and checks its section list and description
 * tab. The activity is built with the extras the task list would send, found by scanning the
 * learner's ongoing course tasks. courseIntent, openCourse, sectionList and row are public static
 * so other tests can open a course the same way. One test reads the section rows, their played and
 * media-type icons, and the description list. The other taps rows and checks which screen each
 * starts and with which extras.
 */
package com.android.gikoomlp.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.galnotec.phone.ActivityVideoPlayer;
import com.galnotec.phone.xmz.R;
import com.ralrano.common.Preferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.Backend;

@RunWith(RobolectricTestRunner.class)
public class CourseDetailActivityTest {

	@Before
	public void setUp() {
		Backend.start();
		Backend.login("learner", "Learner#1");
	}

	/** The intent TaskFragment.Go2Other builds for the learner's course task of this name. */
	public static Intent courseIntent(String courseName) throws Exception {
		// Fetches at most 20 ongoing course tasks; a course beyond those cannot be found.
		JSONArray rows = Backend.get("notification/learner/usertask/ongoing-plan/?count=20&content=course")
				.getJSONArray("results");
		// A linear scan where the first row whose content name matches wins.
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			JSONObject item = row.getJSONArray("content").getJSONObject(0);
			JSONObject content = item.getJSONObject("content");
			if (courseName.equals(content.getString("name"))) {
				Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseDetailActivity.class);
				// The task id comes from the row and the course id from its first content item;
				// these are two different ids.
				intent.putExtra("task_id", "" + row.getInt("id"));
				// Passes on whatever account name the login stored in Preferences.
				intent.putExtra("account_name", Preferences.getString("account_name", ""));
				intent.putExtra("course_id", "" + item.getInt("id"));
				intent.putExtra("from_record", false);
				intent.putExtra("big_cover", content.getString("big_cover"));
				intent.putExtra("description", content.getString("description"));
				intent.putExtra("course_name", courseName);
				return intent;
			}
		}
		// A missing course fails the test here instead of returning null.
		throw new AssertionError("no course task " + courseName);
	}

	/** Starts the course screen and waits until its section list is shown. */
	public static CourseDetailActivity openCourse(String courseName, int rows) throws Exception {
		CourseDetailActivity activity = Robolectric.buildActivity(CourseDetailActivity.class, courseIntent(courseName))
				.setup().get();
		ListView list = sectionList(activity);
		// Waits for the exact row count, so a course whose list grows or shrinks needs a new rows
		// value.
		Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		return activity;
	}

	public static ListView sectionList(CourseDetailActivity activity) {
		return (ListView) activity.findViewById(R.id.frame_list);
	}

	public static View row(CourseDetailActivity activity, int position) {
		ListView list = sectionList(activity);
		// Builds a fresh row view from the adapter, with no view to reuse, so it reflects the
		// adapter's data and not a view on screen.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int background(View row, int id) {
		// getCreatedFromResId tells which drawable resource the background came from, which is how
		// the played and type icons are compared.
		return shadowOf(row.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void showsSectionsWithProgressAndTheDescriptionTab() throws Exception {
		// Four rows: three sections, plus the quiz entry that follows the PDF section.
		CourseDetailActivity activity = openCourse("门店服务基础", 4);
		assertEquals("《门店服务基础》", ((TextView) activity.findViewById(R.id.course_name)).getText().toString());

		// the PDF section (40% read) is followed by its quiz entry, then the video and the audio
		View pdf = row(activity, 0);
		assertEquals("第1节", text(pdf, R.id.course_head));
		assertEquals("服务手册", text(pdf, R.id.course_detail_title));
		// A PDF read 40% already counts as played, while the unopened video shows the unplayed
		// icon.
		assertEquals(R.drawable.course_detail_played, background(pdf, R.id.if_played));
		assertEquals(R.drawable.course_detail_phf, background(pdf, R.id.course_detail_icon));
		View quiz = row(activity, 1);
		assertEquals("测验", text(quiz, R.id.course_head));
		assertEquals("课后测验", text(quiz, R.id.course_detail_title));
		View video = row(activity, 2);
		assertEquals("第2节", text(video, R.id.course_head));
		assertEquals("迎宾示范", text(video, R.id.course_detail_title));
		assertEquals(R.drawable.course_detail_unplay, background(video, R.id.if_played));
		assertEquals(View.VISIBLE, video.findViewById(R.id.download_btn).getVisibility());
		assertEquals("服务话术", text(row(activity, 3), R.id.course_detail_title));

		// Switches to the description tab, which loads its own list.
		activity.findViewById(R.id.detail).performClick();
		ListView details = (ListView) activity.findViewById(R.id.item_detail);
		// the list holds the course description as its header and a row per section
		Backend.waitFor(() -> details.getAdapter() != null && details.getAdapter().getCount() == 4);
		assertEquals("从迎宾到送客的服务流程。",
				((TextView) activity.findViewById(R.id.detail_text)).getText().toString());
		ListAdapter adapter = details.getAdapter();
		// Position 0 is the description header, so the first section is at position 1, with its
		// title prefixed "1. ".
		View first = adapter.getView(1, null, details);
		assertEquals("1. 服务手册", text(first, R.id.item_title));
		assertEquals("服务手册 PDF", text(first, R.id.item_text));
	}

	@Test
	public void sectionsOpenByMediaType() throws Exception {
		CourseDetailActivity activity = openCourse("门店服务基础", 4);
		ListView list = sectionList(activity);
		// The server's section list has no quiz entry, so adapter position 2 matches section index
		// 1 and position 3 matches section index 2.
		JSONArray sections = Backend.get("notification/user-task-for-mobile/?type=section&parent="
				+ activity.getIntent().getStringExtra("course_id") + "&description=0").getJSONArray("results");

		// The quiz row starts TestDetailOfflineActivity with exam type "quzi" and exam id 41.
		list.performItemClick(row(activity, 1), 1, 1);
		Intent quiz = shadowOf(activity).getNextStartedActivity();
		assertEquals(TestDetailOfflineActivity.class.getName(), quiz.getComponent().getClassName());
		assertEquals("quzi", quiz.getStringExtra("exam_type"));
		assertEquals("41", quiz.getStringExtra("exam_id"));

		list.performItemClick(row(activity, 2), 2, 2);
		Intent video = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityVideoPlayer.class.getName(), video.getComponent().getClassName());
		// Video sections open with play type "2" and the section's own id.
		assertEquals("2", video.getStringExtra("play_type"));
		assertEquals("http://files.learnhub.example/static/welcome.mp4", video.getStringExtra("video_url"));
		assertEquals(sections.getJSONObject(1).getString("id"), video.getStringExtra("id"));

		list.performItemClick(row(activity, 3), 3, 3);
		Intent audio = shadowOf(activity).getNextStartedActivity();
		// An audio section also opens ActivityVideoPlayer, with the audio file's address as
		// video_url.
		assertNotNull(audio);
		assertEquals(ActivityVideoPlayer.class.getName(), audio.getComponent().getClassName());
		assertEquals("http://files.learnhub.example/static/talk.mp3", audio.getStringExtra("video_url"));
		assertEquals(sections.getJSONObject(2).getString("id"), audio.getStringExtra("id"));
	}
}
