/*
 * Drives the video player opened from a course's streamed video section and checks where its
 * progress goes: into the audio player, to the server, into offline storage until the network
 * returns, and into a downloaded file that is decrypted while playing and encrypted again on exit.
 * setUp logs in, opens the course and taps its third row, so each test starts from the Intent the
 * course screen sent; serverRatio reads that section's ratio back from the backend.
 */
package com.android.galnotec.phone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.android.gikoomlp.phone.CourseDetailActivity;
import com.android.gikoomlp.phone.CourseDetailActivityTest;
import com.android.gikoomlp.phone.service.NetStateService;
import com.android.gikoomlp.phone.util.Tools;
import com.galnotec.phone.xmz.R;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import ralrano.core.utils.EncryptUtil;

import testing.Backend;

@RunWith(RobolectricTestRunner.class)
public class ActivityVideoPlayerTest {

	private CourseDetailActivity mCourse;
	private Intent mPlay;

	@Before
	public void setUp() throws Exception {
		Backend.start();
		Backend.login("learner", "Learner#1");
		mCourse = CourseDetailActivityTest.openCourse("门店服务基础", 4);
		// the video section, streamed
		CourseDetailActivityTest.sectionList(mCourse).performItemClick(CourseDetailActivityTest.row(mCourse, 2), 2, 2);
		// The player's launch Intent, carrying the id and video_url extras that each test reuses
		// or copies.
		mPlay = shadowOf(mCourse).getNextStartedActivity();
	}

	/**
	 * Lists the course's sections from the backend and returns the ratio of the one whose id
	 * matches the player's id extra, failing with an AssertionError if no section matches.
	 */
	private int serverRatio() throws Exception {
		JSONArray sections = Backend.get("notification/user-task-for-mobile/?type=section&parent="
				+ mCourse.getIntent().getStringExtra("course_id") + "&description=0").getJSONArray("results");
		for (int i = 0; i < sections.length(); i++) {
			if (sections.getJSONObject(i).getString("id").equals(mPlay.getStringExtra("id"))) {
				return sections.getJSONObject(i).getInt("ratio");
			}
		}
		throw new AssertionError("no section " + mPlay.getStringExtra("id"));
	}

	@Test
	public void pausePositionCarriesToTheAudioPlayerWhichSendsItsRatio() throws Exception {
		ActivityController<ActivityVideoPlayer> video = Robolectric.buildActivity(ActivityVideoPlayer.class, mPlay).setup();
		VideoView view = (VideoView) video.get().findViewById(R.id.surface_view);
		assertEquals("http://files.learnhub.example/static/welcome.mp4", shadowOf(view).getVideoURIString());
		// Pausing and resuming must leave the VideoView at the 5000 ms it was seeked to.
		view.seekTo(5000);
		video.pause().resume();
		assertEquals(5000, view.getCurrentPosition());

		String audioUrl = mPlay.getStringExtra("video_url") + ".mp3";
		// The audio track is the video URL plus ".mp3"; ShadowMediaPlayer needs media info for
		// that source, here 10000 ms long with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audioUrl), new ShadowMediaPlayer.MediaInfo(10000, 0));
		video.get().findViewById(R.id.mediacontroller_switch).performClick();
		Intent switched = shadowOf(video.get()).getNextStartedActivity();
		assertEquals(ActivityAudioPlayer.class.getName(), switched.getComponent().getClassName());

		ActivityController<ActivityAudioPlayer> audio = Robolectric.buildActivity(ActivityAudioPlayer.class, switched).setup();
		// the seek bar (0..1000) shows playing resumed at 5 s of 10 s
		SeekBar bar = (SeekBar) audio.get().findViewById(R.id.mediacontroller_seekbar);
		// On a 0..1000 bar, 5000 of 10000 ms gives 5000 * 1000 / 10000 = 500.
		Backend.waitFor(() -> bar.getProgress() == 500);
		// leaving at 5 s of 10 s sends 50
		audio.pause().stop().destroy();
		// As a percentage the same position is 5000 * 100 / 10000 = 50, polled until the backend
		// reports it.
		Backend.waitFor(() -> serverRatio() == 50);
		// and the course screen, told to reload, shows the section as begun
		Backend.waitFor(() -> shadowOf(CourseDetailActivityTest.row(mCourse, 2).findViewById(R.id.if_played).getBackground())
				.getCreatedFromResId() == R.drawable.course_detail_played);
	}

	@Test
	public void ratioIsKeptWhileOfflineAndSentWhenTheNetworkReturns() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the same connected state can be restored later.
		NetworkInfo online = cm.getActiveNetworkInfo();
		// running since the main screen started it
		Robolectric.buildService(NetStateService.class).create().startCommand(0, 1);
		// A null active network makes the app see itself as offline.
		shadowOf(cm).setActiveNetworkInfo(null);

		ActivityVideoPlayer player = Robolectric.buildActivity(ActivityVideoPlayer.class, mPlay).setup().get();
		VideoView view = (VideoView) player.findViewById(R.id.surface_view);
		// Calling the completion listener directly ends playback at 100 percent; while offline,
		// that value goes into the service's preferences under the section id and the server keeps
		// 0.
		shadowOf(view).getOnCompletionListener().onCompletion(null);
		SharedPreferences kept = NetStateService.getRatioPreferences();
		String id = mPlay.getStringExtra("id");
		Backend.waitFor(() -> kept.getInt(id, -1) == 100);
		assertEquals(0, serverRatio());

		shadowOf(cm).setActiveNetworkInfo(online);
		// Restoring the network and sending the connectivity broadcast lets the running service
		// send the kept ratio and then remove its entry.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Backend.waitFor(() -> serverRatio() == 100);
		Backend.waitFor(() -> !kept.contains(id));
	}

	@Test
	public void downloadedVideoStillPlaysAfterThePlayerWasKilled() throws Exception {
		// the video section as downloaded: stored encrypted in its offline folder
		byte[] plain = Files.readAllBytes(Paths.get("stubs/data/files/welcome.mp4"));
		// Builds the offline path from the save folder for "22", writes the original bytes there
		// and encrypts them in place.
		String path = Tools.getSavePath("22") + "22.mp4";
		Files.write(Paths.get(path), plain);
		EncryptUtil.encryptVideo(path);
		// the course screen plays a finished download from its file
		Intent local = new Intent(mPlay);
		local.putExtra("video_url", path);
		local.putExtra("play_type", "1");
		// the process is killed while it plays: the player is never destroyed
		Robolectric.buildActivity(ActivityVideoPlayer.class, local).setup();
		// The second player opens a file that the first one left decrypted, and the assert below
		// needs the bytes to still equal the original afterwards.
		ActivityController<ActivityVideoPlayer> again = Robolectric.buildActivity(ActivityVideoPlayer.class, local).setup();
		assertArrayEquals(plain, Files.readAllBytes(Paths.get(path)));
		// leaving the player stores the file encrypted again
		again.pause().stop().destroy();
		assertFalse(Arrays.equals(plain, Files.readAllBytes(Paths.get(path))));
		// Removes the file so later tests do not find it.
		Tools.delete(Tools.getVideoFile("22"));
	}

	@Test
	public void leavingAnAudioTrackThatNeverLoadedSubmitsNothing() throws Exception {
		// the video switched to audio, whose stream never gets ready (no duration known)
		String audioUrl = mPlay.getStringExtra("video_url") + ".mp3";
		// Duration 0 and a preparation delay of -1, so the audio player never finishes preparing.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audioUrl), new ShadowMediaPlayer.MediaInfo(0, -1));
		ActivityController<ActivityVideoPlayer> video = Robolectric.buildActivity(ActivityVideoPlayer.class, mPlay).setup();
		video.get().findViewById(R.id.mediacontroller_switch).performClick();
		Intent switched = shadowOf(video.get()).getNextStartedActivity();
		ActivityController<ActivityAudioPlayer> audio = Robolectric.buildActivity(ActivityAudioPlayer.class, switched).setup();
		// the user goes back
		audio.get().onBackPressed();
		audio.pause().stop().destroy();
		assertTrue(audio.get().isFinishing());
		// Backing out of an audio track with no known duration must leave the server ratio at 0.
		assertEquals(0, serverRatio());
	}
}
