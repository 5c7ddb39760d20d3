/*
 * Exercises the profile screen against the backend. The tests cover the details it lists, the row
 * and button that open password change and settings, replacing the head photo through a gallery
 * pick and a crop, logging out, and being sent back to login by an expired token. openProfile
 * builds the screen and waits for its list adapter, and idle runs the main looper's queued work so
 * UI updates posted after a load are visible.
 */
package com.android.galnotec.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.gikoomlp.phone.ChangePassWordActivity;
import com.android.gikoomlp.phone.SettingActivity;
import com.galnotec.phone.xmz.R;
import com.ralrano.common.Preferences;
import com.ralrano.ui.MPSFlowPager;
import com.ralrano.ui.MPSLoginPager;
import com.ralrano.ui.MPSMainPager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import testing.Backend;

@RunWith(RobolectricTestRunner.class)
public class EditUserInfoActivityTest {

	@Before
	public void setUp() {
		Backend.start();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 打开个人信息（TEI 页右上角的做法），等资料加载完 */
	private static EditUserInfoActivity openProfile() {
		EditUserInfoActivity profile = Robolectric.buildActivity(EditUserInfoActivity.class, new Intent()).setup().get();
		ListView info = (ListView) profile.findViewById(R.id.user_info_list);
		// The adapter appears once the profile has loaded; idling afterwards runs any UI work
		// posted with it.
		Backend.waitFor(() -> info.getAdapter() != null);
		idle();
		return profile;
	}

	private static String rowText(ListView list, int position) {
		// Inflates a fresh row with a null convertView and reads its text_content view, so the row
		// need not be on screen.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.text_content)).getText().toString();
	}

	@After
	public void tearDown() {
		Backend.waitForCache();
	}

	@Test
	public void profileShowsTheDetailsAndOpensPasswordChangeAndSettings() {
		Backend.login("learner", "Learner#1");
		EditUserInfoActivity profile = openProfile();
		ListView info = (ListView) profile.findViewById(R.id.user_info_list);
		// Rows 1, 3, 4 and 6 hold the account name, display name, email and store; row 0 is the
		// photo and row 2 opens password change.
		assertEquals("learner", rowText(info, 1));
		assertEquals("李学员", rowText(info, 3));
		assertEquals("learner@edu.learnhub.example", rowText(info, 4));
		assertEquals("上海门店", rowText(info, 6));
		ListView foot = (ListView) profile.findViewById(R.id.content_list);
		assertEquals(View.VISIBLE, foot.getVisibility());
		assertEquals("女", rowText(foot, 0));

		info.performItemClick(null, 2, 2);
		Intent pwd = shadowOf(profile).getNextStartedActivity();
		assertEquals(ChangePassWordActivity.class.getName(), pwd.getComponent().getClassName());
		// The default of 10 makes the assert fail if the extra is missing; password change from
		// the profile uses type 0.
		assertEquals(0, pwd.getIntExtra(ChangePassWordActivity.CHANGE_TYPE, 10));

		profile.findViewById(R.id.setting).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void newHeadPhotoIsUploadedAndShownInTheMenu() throws Exception {
		// Mounts external storage and registers block stats for it, so code that checks the card's
		// free space finds room.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		Backend.login("newcomer", "Newcomer#1");
		MPSMainPager main = Robolectric.buildActivity(MPSMainPager.class).setup().get();
		idle();
		// The newcomer has no photo yet, so the menu shows the default one.
		assertEquals(View.VISIBLE, main.findViewById(R.id.menu_headphoto_default).getVisibility());

		EditUserInfoActivity profile = openProfile();
		ListView info = (ListView) profile.findViewById(R.id.user_info_list);
		// Row 0 opens the photo dialog; choosing the gallery starts an ACTION_PICK for a result.
		info.performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.from_gallery).performClick();
		Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// 相册选中一张图，裁剪程序把结果写到头像文件
		File photo = new File(Environment.getExternalStorageDirectory(), "Gikoo_Upload/head.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// Starts with the JPEG marker bytes 0xFF 0xD8; the rest is filler.
			out.write(new byte[] { (byte) 0xff, (byte) 0xd8, 1, 2, 3 });
		}
		// Returning the picked file's Uri makes the profile start the crop action, and the crop's
		// OK result with null data leads to the upload.
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, null);

		// Once the upload stores a non-empty "icon" preference, idling lets the main screen that
		// is already open show the photo in place of the default.
		Backend.waitFor(() -> !Preferences.getString("icon", "").isEmpty());
		idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.menu_headphoto).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.menu_headphoto_default).getVisibility());
	}

	@Test
	public void logoutReturnsToTheLoginScreenWithTheUserDataGone() {
		Backend.login("learner", "Learner#1");
		MPSMainPager main = Robolectric.buildActivity(MPSMainPager.class).setup().get();
		idle();
		EditUserInfoActivity profile = openProfile();

		profile.findViewById(R.id.quit_btn).performClick();
		// Confirms the logout dialog; idling 50 ms runs the delayed work that finishes both
		// screens and clears the token, account name and password.
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_1x).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertTrue(profile.isFinishing());
		assertTrue(main.isFinishing());
		assertEquals("", Preferences.getString("token", ""));
		assertEquals("", Preferences.getString("account_name", ""));
		assertEquals("", Preferences.getString("password", ""));

		// The restart goes through MPSFlowPager, which then opens MPSLoginPager.
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MPSFlowPager.class.getName(), start.getComponent().getClassName());
		MPSFlowPager flow = Robolectric.buildActivity(MPSFlowPager.class, start).setup().get();
		assertEquals(MPSLoginPager.class.getName(), shadowOf(flow).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void expiredTokenSendsTheUserToLogInAgain() {
		Backend.login("learner", "Learner#1");
		Preferences.putString("token", "expired");
		// The backend rejects the "expired" token, and the screen must clear it, set
		// is_first_login and restart at MPSFlowPager; the default of false means a true value
		// proves the flag was written.
		Robolectric.buildActivity(EditUserInfoActivity.class, new Intent()).setup();
		Backend.waitFor(() -> Preferences.getString("token", "").isEmpty());
		assertTrue(Preferences.getBoolean("is_first_login", false));
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MPSFlowPager.class.getName(), start.getComponent().getClassName());
	}
}
