/*
 * Drives the offline download service end to end against the test backend. A course row's download
 * button produces the service intent, the test starts the service by hand through Robolectric, and
 * then it polls the download table until the row reaches the expected status. Each test reads its
 * results through the same table (via row and status), the row's button image and the files under
 * the offline folder on external storage. Both the table and the folder outlive a single test in
 * this JVM, so tearDown empties them. The third test bypasses the service and calls the transfer
 * code twice to check that a download resumes.
 */
package com.android.gikoomlp.phone.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.android.galnotec.phone.ActivityVideoPlayer;
import com.android.galnotec.phone.entity.DownloadItem;
import com.android.gikoomlp.phone.CourseDetailActivity;
import com.android.gikoomlp.phone.CourseDetailActivityTest;
import com.android.gikoomlp.phone.data.DataHandler;
import com.android.gikoomlp.phone.util.Tools;
import com.galnotec.phone.xmz.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import ralrano.core.utils.EncryptUtil;
import testing.Backend;

@RunWith(RobolectricTestRunner.class)
public class ServiceOfflineTest {

	/**
	 * Projection used by every select here; its order fixes the cursor indexes, so getString(1) is
	 * status, getInt(2) is percent and getInt(3) is filesize.
	 */
	private static final String[] COLUMNS = { "fvid", "status", "percent", "filesize" };

	private CourseDetailActivity mActivity;

	@Before
	public void setUp() throws Exception {
		// Downloads are written under external storage, so it is marked mounted and given StatFs
		// block counts before the course screen opens.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		Backend.start();
		Backend.login("learner", "Learner#1");
		mActivity = CourseDetailActivityTest.openCourse("门店服务基础", 4);
		// on WiFi a download starts without asking about mobile data
		network(ConnectivityManager.TYPE_WIFI);
	}

	@After
	public void tearDown() {
		// the table and the downloaded files live on in this test JVM
		DataHandler.deleteAll(RuntimeEnvironment.getApplication(), "download_table");
		deleteAll(new File(Environment.getExternalStorageDirectory(), "00gikoo/offline"));
	}

	/**
	 * Depth-first delete: children go first because File.delete fails on a directory that is not
	 * empty. listFiles returns null for a plain file or a missing path, which ends the recursion.
	 */
	private static void deleteAll(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteAll(child);
			}
		}
		file.delete();
	}

	/**
	 * Installs a connected network of the given type as the active one, then broadcasts
	 * CONNECTIVITY_ACTION so listeners for the broadcast learn of the change, not only later
	 * callers of getActiveNetworkInfo.
	 */
	private static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/**
	 * Gives the row's status column, or null when select returns no cursor; the delete step of the
	 * first test waits on that null.
	 */
	private String status(String fvid) {
		Cursor c = row(fvid);
		String status = c == null ? null : c.getString(1);
		if (c != null) {
			c.close();
		}
		return status;
	}

	/** Clicks a row's download button and confirms the dialog it shows; returns the service's intent. */
	private Intent downloadButton(int position) {
		View row = CourseDetailActivityTest.row(mActivity, position);
		row.findViewById(R.id.download_btn).performClick();
		// The download click shows a confirmation dialog, and alert_btn_1x confirms it.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.alert_btn_1x).performClick();
		// Runs main-looper work due within the next 10 ms so the service start is recorded before
		// it is read; getNextStartedService consumes it, so the following call sees the next
		// start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		Intent service = shadowOf(mActivity).getNextStartedService();
		assertEquals(ServiceOffline.class.getName(), service.getComponent().getClassName());
		return service;
	}

	private int buttonImage(int position) {
		View button = CourseDetailActivityTest.row(mActivity, position).findViewById(R.id.download_btn);
		// Reports which drawable resource the button image was created from; the tests compare it
		// with icon_download and course_detail_delete to read the row's state.
		return shadowOf(((ImageView) button).getDrawable()).getCreatedFromResId();
	}

	private Cursor row(String fvid) {
		return DataHandler.select(mActivity, "download_table", COLUMNS, "fvid = ?", new String[] { fvid }, null, null, null, null);
	}

	/**
	 * Full life of one download: start, completion in the table, playing the local file, then
	 * deletion.
	 */
	@Test
	public void downloadEndsInTheTablePlaysOfflineAndIsDeleted() throws Exception {
		Intent start = downloadButton(2);
		// Flags 0 and start id 1; the delete command later runs on a new service instance with
		// start id 2.
		Robolectric.buildService(ServiceOffline.class, start).create().startCommand(0, 1);
		String fvid = ((DownloadItem) start.getSerializableExtra("service_item")).fvid;
		// The download runs while the test thread keeps going, so the status is polled until it
		// reads "缓存完成".
		Backend.waitFor(() -> "缓存完成".equals(status(fvid)));
		Cursor c = row(fvid);
		// Completed row: percent 100 and filesize 32.
		assertEquals(100, c.getInt(2));
		assertEquals(32, c.getInt(3));
		c.close();
		// the course screen got the "complete" broadcast: the row now offers to delete the file
		Backend.waitFor(() -> buttonImage(2) == R.drawable.course_detail_delete);

		// Clicking the downloaded row (position 2, id 2) opens the player on the stored file.
		CourseDetailActivityTest.sectionList(mActivity).performItemClick(CourseDetailActivityTest.row(mActivity, 2), 2, 2);
		Intent play = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(ActivityVideoPlayer.class.getName(), play.getComponent().getClassName());
		// play_type "1" marks a local file here, while ActionNoticePagerTest expects "2" for a
		// video played from its URL.
		assertEquals("1", play.getStringExtra("play_type"));
		String path = play.getStringExtra("video_url");
		// Local layout is <storage>/00gikoo/offline/<fvid>/<fvid>.mp4, which is why tearDown
		// deletes the whole offline folder.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "00gikoo/offline/" + fvid + "/" + fvid + ".mp4").getPath(), path);

		ActivityVideoPlayer player = Robolectric.buildActivity(ActivityVideoPlayer.class, play).setup().get();
		VideoView video = (VideoView) player.findViewById(R.id.surface_view);
		assertEquals("file://" + path, shadowOf(video).getVideoURIString());
		// stored encrypted, restored for playing
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/files/welcome.mp4")), Files.readAllBytes(Paths.get(path)));

		// delete: the row's button now asks to delete the file
		Intent delete = downloadButton(2);
		// The same button, clicked again after completion, now builds a delete command with
		// service_type 2.
		assertEquals(2, delete.getIntExtra("service_type", -1));
		Robolectric.buildService(ServiceOffline.class, delete).create().startCommand(0, 2);
		// A null status means the row is gone from download_table.
		Backend.waitFor(() -> status(fvid) == null);
		assertFalse(new File(Environment.getExternalStorageDirectory(), "00gikoo/offline/" + fvid).exists());
		Backend.waitFor(() -> buttonImage(2) == R.drawable.icon_download);
	}

	/**
	 * A failing download must not hold up the queue: the first item points at a URL the file host
	 * lacks, and the second is queued behind it.
	 */
	@Test
	public void aDownloadMissingOnTheFileHostIsPausedAndTheNextOneRuns() throws Exception {
		// the video's file is gone from the file host, and the audio is queued behind it
		Intent missing = downloadButton(2);
		DownloadItem gone = (DownloadItem) missing.getSerializableExtra("service_item");
		gone.videoUrl = "http://files.learnhub.example/static/missing.mp4";
		// Only the URL changes; the item is written back so the intent handed to the service
		// carries the new URL.
		missing.putExtra("service_item", gone);
		Intent next = downloadButton(3);
		String fvid = ((DownloadItem) next.getSerializableExtra("service_item")).fvid;
		ServiceController<ServiceOffline> service = Robolectric.buildService(ServiceOffline.class, missing).create().startCommand(0, 1);
		// withIntent delivers the second item to the same running service instance as start id 2.
		service.withIntent(next).startCommand(0, 2);
		// Right after the second command, before any retry has run, the queued item's row already
		// reads "等待缓存".
		assertEquals("等待缓存", status(fvid));
		Backend.waitFor(() -> {
			// the failing download is retried every 3 seconds
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			return "缓存完成".equals(status(fvid));
		});
		// After the queued item has finished, the failing one is left at "暂停".
		assertEquals("暂停", status(gone.fvid));
	}

	/** Runs one transfer of the item as the service starts it, and waits for its worker thread. */
	private void transfer(DownloadItem item, String path) throws InterruptedException {
		// Snapshot of the live threads, so threads started by bpDownload can be told apart
		// afterwards.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		new DownloadManagerAsync(mActivity).bpDownload(item, path);
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// New threads with the default "Thread-" name prefix are joined for up to 10 seconds
			// each; a worker that ended before the second snapshot is not found and needs no join.
			if (!before.contains(t) && t.getName().startsWith("Thread-")) {
				t.join(10000);
			}
		}
	}

	/**
	 * Resume from a half-written file: a paused row with 16 bytes on disk, then two transfers of
	 * the same item to the same path.
	 */
	@Test
	public void aPausedDownloadResumesIntoAVideoThatPlays() throws Exception {
		DownloadItem item = (DownloadItem) downloadButton(2).getSerializableExtra("service_item");
		byte[] video = Files.readAllBytes(Paths.get("stubs/data/files/welcome.mp4"));
		File file = new File(Environment.getExternalStorageDirectory(), "00gikoo/offline/" + item.fvid + "/" + item.fvid + ".mp4");
		file.getParentFile().mkdirs();
		// half of the video came down, then the download was paused
		Files.write(file.toPath(), Arrays.copyOf(video, 16));
		// completeSize matches the 16 bytes already on disk, and filesize is the full source
		// length.
		item.completeSize = 16;
		item.filesize = video.length;
		item.status = "暂停";
		DataHandler.insert(mActivity, "download_table", Tools.getSqlString(item));
		// The first transfer runs while the row still reads "暂停".
		transfer(item, file.getPath());

		// resumed: the rest is appended to the same file
		ContentValues cv = new ContentValues();
		cv.put("status", "缓存中...");
		// The row is set to "缓存中..." before the second transfer of the same item.
		DataHandler.update(mActivity, "download_table", cv, "fvid = ?", new String[] { item.fvid });
		transfer(item, file.getPath());
		// the player undoes the encryption of the finished file
		EncryptUtil.encryptVideo(file.getPath());
		// Byte-for-byte equality with the source only holds if the 16 hand-written bytes were kept
		// and the rest followed them.
		assertArrayEquals(video, Files.readAllBytes(file.toPath()));
	}
}
