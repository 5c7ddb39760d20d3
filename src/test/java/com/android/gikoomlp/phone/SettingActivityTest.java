/*
 * Exercises SettingActivity's seven-row list: each helper builds a fresh row view for a position
 * or clicks it through the ListView. One test toggles two switches, finishes the screen and checks
 * that a new build shows the toggled state; it also opens the reminder row and checks that the
 * clock screen schedules an alarm. Another picks the second navigation style in a dialog and
 * checks both the stored flag and the row text. The last seeds a cache record, a download row, an
 * offline file and a preference. It then checks that cancelling the clear dialog keeps them and
 * that confirming removes all four.
 */
package com.android.gikoomlp.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.galnotec.cache.CacheDBManager;
import com.android.gikoomlp.phone.clock.DeskClockMainActivity;
import com.android.gikoomlp.phone.data.DataHandler;
import com.android.gikoomlp.phone.util.Tools;
import com.galnotec.phone.xmz.R;
import com.ralrano.common.Preferences;
import com.ralrano.oem.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	/** 设置页由个人信息页的“设置”打开 */
	private static SettingActivity openSettings() {
		// An empty intent is enough to open the screen.
		return Robolectric.buildActivity(SettingActivity.class, new Intent()).setup().get();
	}

	private static View row(SettingActivity settings, int position) {
		ListView list = (ListView) settings.findViewById(R.id.setting_list);
		// A fresh view built from the adapter, so it shows the current state even after a click.
		return list.getAdapter().getView(position, null, list);
	}

	private static void click(SettingActivity settings, int position) {
		ListView list = (ListView) settings.findViewById(R.id.setting_list);
		// The built row is passed as the clicked view, so the list's click listener gets a real
		// row.
		list.performItemClick(row(settings, position), position, position);
	}

	private static int switchArt(SettingActivity settings, int position) {
		// Switch state is read from which drawable the arrow_right background was created from: on
		// or off.
		return shadowOf(row(settings, position).findViewById(R.id.arrow_right).getBackground()).getCreatedFromResId();
	}

	@Test
	public void switchesToggleAndAreKept() {
		SettingActivity settings = openSettings();
		assertEquals(7, ((ListView) settings.findViewById(R.id.setting_list)).getAdapter().getCount());
		assertEquals("1.0", ((TextView) row(settings, 5).findViewById(R.id.storage)).getText().toString());
		// 推送默认开，2G/3G 下载默认关
		assertEquals(R.drawable.on, switchArt(settings, 3));
		assertEquals(R.drawable.off, switchArt(settings, 2));

		click(settings, 3);
		click(settings, 2);
		// Finishing before rebuilding shows the toggled state survives into a new instance.
		settings.finish();

		settings = openSettings();
		assertEquals(R.drawable.off, switchArt(settings, 3));
		assertEquals(R.drawable.on, switchArt(settings, 2));
		click(settings, 3);
		// A second click on the push switch turns it back on.
		assertEquals(R.drawable.on, switchArt(settings, 3));

		// 学习提醒：打开开关后每天定时
		click(settings, 4);
		// Row 4 starts DeskClockMainActivity, where turning the clock on schedules an alarm.
		Intent reminder = shadowOf(settings).getNextStartedActivity();
		assertEquals(DeskClockMainActivity.class.getName(), reminder.getComponent().getClassName());
		DeskClockMainActivity clock = Robolectric.buildActivity(DeskClockMainActivity.class, reminder).setup().get();
		clock.findViewById(R.id.clock_onoff).performClick();
		AlarmManager alarms = (AlarmManager) clock.getSystemService(Context.ALARM_SERVICE);
		assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
	}

	@Test
	public void navigationStyleSwitchesToMetro() {
		SettingActivity settings = openSettings();
		assertEquals("侧滑", ((TextView) row(settings, 6).findViewById(R.id.storage)).getText().toString());
		click(settings, 6);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The choice applies only once the positive button is pressed.
		shadowOf(dialog).clickOnItem(1);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Preferences.getBoolean("is_metro_style", false));
		// The row text updates at once, without reopening the screen.
		assertEquals("磁贴", ((TextView) row(settings, 6).findViewById(R.id.storage)).getText().toString());
	}

	@Test
	public void clearingAfterConfirmationEmptiesDownloadsAndCaches() throws Exception {
		// External storage is marked mounted, so the offline file path under Tools.getFile() can
		// be created.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Seeds the four things clearing has to remove: a cached record, a download_table row, an
		// offline video file and the pdf_page preference.
		CacheDBManager db = AppConfig.getDBManager();
		db.syncD("7", "3", "learner", "{\"name\":\"Safety basics\"}");
		ContentValues item = new ContentValues();
		item.put("fvid", "v1");
		item.put("title", "Safety basics");
		DataHandler.insert(RuntimeEnvironment.getApplication(), "download_table", item);
		File offline = new File(Tools.getFile(), "v1/v1.mp4");
		offline.getParentFile().mkdirs();
		new FileOutputStream(offline).close();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("pdf_page", 4).commit();

		SettingActivity settings = openSettings();
		click(settings, 1);
		// Idling lets the clear dialog appear before its buttons are looked up.
		shadowOf(Looper.getMainLooper()).idle();
		// 取消时什么也不删
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_2x).performClick();
		// A short idle lets the dialog's delayed action run; after Cancel, the file must still
		// exist.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertTrue(offline.exists());

		click(settings, 1);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_1x).performClick();
		// Four seconds of idling lets the clearing work and its toast finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals("已清除下载和缓存", ShadowToast.getTextOfLatestToast());
		assertNull(db.queryD("7", "3", "learner"));
		// select returns null once download_table is empty.
		assertNull(DataHandler.select(RuntimeEnvironment.getApplication(), "download_table", null, null, null, null, null, null, null));
		// Clearing deletes the whole download directory, not only the seeded file.
		assertFalse(Tools.getFile().exists());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).contains("pdf_page"));
	}
}
