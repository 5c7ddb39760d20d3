/*
 * Creates a plan task the way a manager does in PlanTaskCreatePager. It fills in the name and
 * description, types a recipient account into an input dialog, and picks a picture through
 * SDCardFileChoosePager from a fake media store, then publishes and confirms. The task is then
 * looked up in PlanTaskManagerPager, including its attachment page and a switch to another task
 * from the title's popup menu. A second test checks the name length cap and the refusal of a blank
 * name. Helpers click dialog buttons with a short looper run, read the showing dialog's message
 * and search a view tree for shown text.
 */
package com.ralrano.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.ContentProvider;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galnotec.phone.xmz.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import testing.Backend;

/** Creating a plan task and finding it in the manager's list. */
@RunWith(RobolectricTestRunner.class)
public class PlanTaskCreatePagerTest {

	/**
	 * Holds the copied picture, and the folder is removed after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() {
		Backend.start();
		// Both tests act as the manager account.
		Backend.login("manager", "Manager#1");
	}

	@Test
	public void createdTaskIsFoundInManagersList() throws Exception {
		Activity a = Robolectric.buildActivity(PlanTaskCreatePager.class,
				new Intent(RuntimeEnvironment.getApplication(), PlanTaskCreatePager.class)).setup().get();
		((EditText) a.findViewById(R.id.plan_name_edit)).setText("拍摄收银台");
		((EditText) a.findViewById(R.id.plan_description_edit)).setText("拍一张收银台照片");
		// 发送给：输入账号
		a.findViewById(R.id.plan_sendto_add).performClick();
		// The send-to button opens a dialog with a list of choices, and choice 1 opens the account
		// input dialog.
		pullDialogButton(1).performClick();
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) ((ViewGroup) input.findViewById(R.id.custom_view)).getChildAt(0)).setText("learner");
		// Confirming the typed account adds the recipient, which makes the delete button visible.
		click(input.findViewById(R.id.custom_btn_1x));
		assertEquals(View.VISIBLE, a.findViewById(R.id.plan_sendto_delete).getVisibility());

		// 附件：在相册里选一张图片，上传
		a.findViewById(R.id.plan_add_attachment).performClick();
		// The attachment button starts the chooser for a result. The same intent is used to build
		// the chooser and to deliver its result back.
		Intent choose = shadowOf(a).getNextStartedActivityForResult().intent;
		File photo = tmp.newFile("counter.png");
		Files.copy(Paths.get("stubs/data/files/cover.png"), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// Album is registered under the media authority so the chooser's queries see the one
		// copied picture.
		ShadowContentResolver.registerProviderInternal("media", new Album(photo.getAbsolutePath()));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000); // 存储卡有空间
		Activity chooser = Robolectric.buildActivity(SDCardFileChoosePager.class, choose).setup().get();
		GridView groups = (GridView) chooser.findViewById(R.id.sdcard_group_grid);
		// With a single picture in the store, the chooser is expected to show exactly one group
		// once it has loaded.
		Backend.waitFor(() -> groups.getAdapter() != null && groups.getCount() == 1);
		groups.performItemClick(null, 0, 0);
		GridView childs = (GridView) chooser.findViewById(R.id.sdcard_child_grid);
		// The child cell is made through the adapter and clicked directly, which finishes the
		// chooser with its result.
		childs.getAdapter().getView(0, null, childs).performClick();
		assertTrue(chooser.isFinishing());
		// Results are not passed between activities by themselves here, so the chooser's result
		// code and intent are handed to the create screen by hand.
		shadowOf(a).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		click(ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_1x));
		// The attachment layout becomes visible once the upload confirmed in the dialog has
		// finished.
		Backend.waitFor(() -> a.findViewById(R.id.plan_attachment_layout).getVisibility() == View.VISIBLE);

		// Publishing first asks for confirmation, then shows a success message whose button
		// finishes the screen.
		a.findViewById(R.id.plan_complete).performClick();
		click(ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_1x));
		Backend.waitFor(() -> a.getString(ralrano.core.R.string.plantask_publish_success).equals(latestMessage()));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_1x));
		assertTrue(a.isFinishing());

		ActivityController<PlanTaskManagerPager> controller = Robolectric.buildActivity(PlanTaskManagerPager.class,
				new Intent(RuntimeEnvironment.getApplication(), PlanTaskManagerPager.class)).setup();
		Activity m = controller.get();
		TextView content = (TextView) m.findViewById(R.id.plan_content_title);
		// The manager screen shows the task just created: its title, its text, and a not-completed
		// count of one.
		Backend.waitFor(() -> "拍摄收银台".equals(content.getText().toString()));
		assertEquals("拍摄收银台", ((TextView) m.findViewById(R.id.plan_title)).getText().toString());
		assertEquals("拍一张收银台照片", ((TextView) m.findViewById(R.id.plan_content_text)).getText().toString());
		assertEquals("未完成（1）", ((TextView) m.findViewById(R.id.plan_tab1)).getText().toString());

		// 附件页；离开再回来后，从标题的弹出菜单换成另一个任务
		m.findViewById(R.id.plan_tab2).performClick();
		// Idling the main looper lets the attachment tab's views settle before the tap.
		shadowOf(Looper.getMainLooper()).idle();
		m.findViewById(R.id.plantask_attachment_layout).performClick();
		// The uploaded picture is served from the Backend's files path, so the image intent's path
		// starts with it.
		assertTrue(shadowOf(m).getNextStartedActivity().getStringExtra("image_path").startsWith("http://files.learnhub.example/files/"));
		// Pausing and resuming before using the title menu checks that the menu still works after
		// the screen is left and resumed.
		controller.pause().resume();
		m.findViewById(R.id.plan_title).performClick();
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_list);
		// The popup lists two tasks. Item 1 is the other task, whose attachment is the static
		// cover picture.
		assertEquals(2, menu.getCount());
		menu.performItemClick(null, 1, 1);
		Backend.waitFor(() -> "拍摄门店陈列".equals(content.getText().toString()));
		assertEquals("已完成（1）", ((TextView) m.findViewById(R.id.plan_tab0)).getText().toString());
		m.findViewById(R.id.plantask_attachment_layout).performClick();
		Intent image = shadowOf(m).getNextStartedActivity();
		assertEquals("http://files.learnhub.example/static/cover.png", image.getStringExtra("image_path"));
		// Building the gesture image screen with that intent checks that it opens on the path.
		Robolectric.buildActivity(MPSGestureImagePager.class, image).setup();
		controller.destroy();
	}

	@Test
	public void emptyNameIsRefusedAndNameIsCut() {
		Activity a = Robolectric.buildActivity(PlanTaskCreatePager.class,
				new Intent(RuntimeEnvironment.getApplication(), PlanTaskCreatePager.class)).setup().get();
		EditText name = (EditText) a.findViewById(R.id.plan_name_edit);
		// Twenty characters are inserted one at a time at the cursor, so the length limit acts on
		// each insert. The field keeps 17 and the remaining count shows 0.
		for (char c : "一二三四五六七八九十一二三四五六七八九十".toCharArray()) {
			name.getText().insert(name.getSelectionStart(), String.valueOf(c)); // 逐字输入
		}
		assertEquals(17, name.length());
		assertEquals("0", ((TextView) a.findViewById(R.id.plan_name_count_tip)).getText().toString());
		// Two spaces count as an empty name. The refusal shows as text on the screen, and no
		// dialog may be showing.
		name.setText("  ");
		((EditText) a.findViewById(R.id.plan_description_edit)).setText("拍一张收银台照片");
		a.findViewById(R.id.plan_complete).performClick();
		assertTrue(shows(a.getWindow().getDecorView(), a.getString(ralrano.core.R.string.plantask_title_empty)));
		assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
	}

	/** Clicks a dialog button; the app's dialogs answer a click after a short delay. */
	static void click(View button) {
		button.performClick();
		// Running the looper 50 ms forward lets the delayed click handler run before the test goes
		// on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	private static View pullDialogButton(int index) {
		// The pull dialog lays out its choices as the children of content_list.
		LinearLayout list = (LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.content_list);
		return list.getChildAt(index);
	}

	private static String latestMessage() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns null while no dialog is showing, so the result can be compared inside waitFor.
		TextView msg = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.alert_message);
		return msg == null ? null : msg.getText().toString();
	}

	/** The device's media store with one picture in it (videos: none). */
	static class Album extends ContentProvider {
		private final String mPath;

		Album(String path) {
			mPath = path;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor has only the DATA column, which holds the file path.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.ImageColumns.DATA });
			// Only the external images URI gets a row, so any other query, such as one for videos,
			// gets an empty cursor.
			if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
				c.addRow(new Object[] { mPath });
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			// getType and the write methods do nothing and answer null or 0.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Searches depth-first. A TextView counts only when its text matches exactly and isShown
	 * holds, which requires it and all its ancestors to be visible.
	 */
	static boolean shows(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
