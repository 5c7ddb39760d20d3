/*
 * Robolectric tests of SendQuestionActivity, opened as if from a search with question_key set and
 * a learner signed in to Backend. Pictures are added by feeding the gallery pick and crop results
 * through the shadow Activity, after which an upload runs on a thread named QiNiuUploadTools.
 * Tests poll until that thread has ended and idle the main looper before sending. Sent questions
 * are then read back from Backend's question listing.
 */
package com.android.gikoomlp.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.galnotec.phone.MyMessageCenterActivity;
import com.galnotec.phone.xmz.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import testing.Backend;

@RunWith(RobolectricTestRunner.class)
public class SendQuestionActivityTest {

	private SendQuestionActivity activity;

	@Before
	public void openFromSearch() {
		Backend.start();
		Backend.login("learner", "Learner#1");
		// 知了搜索窗口的"去提问"带上搜索词
		Intent intent = new Intent().setClassName("com.galnotec.phone", SendQuestionActivity.class.getName());
		intent.putExtra("question_key", "陈列");
		activity = Robolectric.buildActivity(SendQuestionActivity.class, intent).setup().get();
	}

	/**
	 * Scans every live thread by name, so it returns true while any picture upload is still
	 * running.
	 */
	private static boolean uploading() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if ("QiNiuUploadTools".equals(t.getName())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void questionWithPictureIsPostedAndFoundInMyQuestions() {
		TextView content = (TextView) activity.findViewById(R.id.send_content);
		assertEquals("陈列", content.getText().toString());
		content.setText("陈列区的灯光怎么调？");

		// 添加图片: 从相册选一张, 裁剪后上传
		activity.findViewById(R.id.add_pic).performClick();
		PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.from_gallery).performClick();
		ShadowActivity shadow = shadowOf(activity);
		// getNextStartedActivity removes each started Intent from the queue, so the next call
		// returns the crop request.
		Intent pick = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		// Answers the pick with a gallery content URI; the Activity reacts by starting the crop.
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadow.getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop result carries a 16×16 bitmap in its data extra, and that bitmap is what gets
		// uploaded.
		shadow.receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888)));
		Backend.waitFor(() -> !uploading());
		// Idles after the thread ends, so the upload's callback posted to the main thread has run
		// before the send.
		shadowOf(Looper.getMainLooper()).idle();

		activity.findViewById(R.id.send_btn).performClick();
		Backend.waitFor(() -> activity.isFinishing());
		assertEquals(activity.getString(ralrano.core.R.string.send_question_callback_worn), ShadowToast.getTextOfLatestToast());
		String mine = Backend.call("GET", "social/plane/parking-apron?type=1", null);
		// (?s) lets .* cross line breaks, so the text and the uploaded file's URL may sit anywhere
		// in the listing, as long as the text comes first.
		assertTrue(mine, mine.matches("(?s).*陈列区的灯光怎么调？.*http://files.learnhub.example/files/.*"));

		// 消息中心 (知了页右上角) 的"我的提问"里能看到它
		MyMessageCenterActivity center = Robolectric.buildActivity(MyMessageCenterActivity.class).setup().get();
		ListView questions = (ListView) center.findViewById(R.id.question_list);
		// Waits until the message center's question list has loaded 3 rows; the new question is
		// row 0.
		Backend.waitFor(() -> questions.getAdapter() != null && questions.getAdapter().getCount() == 3);
		TextView first = (TextView) questions.getAdapter().getView(0, null, questions).findViewById(R.id.box_description);
		assertEquals("陈列区的灯光怎么调？", first.getText().toString());
	}

	@Test
	public void emptyQuestionIsNotSent() {
		((TextView) activity.findViewById(R.id.send_content)).setText("  ");
		activity.findViewById(R.id.send_btn).performClick();
		assertEquals(activity.getString(ralrano.core.R.string.send_question_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	/** Adds a picture: picks one from the gallery and crops it; its upload starts. */
	private void addPicture() {
		activity.findViewById(R.id.add_pic).performClick();
		shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.from_gallery).performClick();
		ShadowActivity shadow = shadowOf(activity);
		shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void longPressOnTheAddCellKeepsThePicture() {
		addPicture();
		Backend.waitFor(() -> !uploading());
		shadowOf(Looper.getMainLooper()).idle();

		// long-press the trailing "add picture" cell of the strip
		AdapterView<?> strip = (AdapterView<?>) activity.findViewById(R.id.pic_list);
		// The strip's last child is the add cell that follows the pictures.
		View add = strip.getChildAt(strip.getChildCount() - 1);
		float x = (add.getLeft() + add.getRight()) / 2f, y = (add.getTop() + add.getBottom()) / 2f;
		long down = SystemClock.uptimeMillis();
		strip.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holding for the long-press timeout plus 100 ms before the up makes this a long press,
		// not a tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		strip.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();

		// Two cells remain: the one picture and the add cell.
		assertEquals(2, strip.getAdapter().getCount());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void aPictureDeletedWhileUploadingIsNotSent() throws Exception {
		((TextView) activity.findViewById(R.id.send_content)).setText("货架标签贴在哪里？");
		addPicture();
		// the picture is tapped away before its upload has finished
		AdapterView<?> strip = (AdapterView<?>) activity.findViewById(R.id.pic_list);
		// Tapping picture 0 removes it while its upload thread is still running; the sent question
		// must then carry no images.
		strip.performItemClick(null, 0, 0);
		Backend.waitFor(() -> !uploading());
		shadowOf(Looper.getMainLooper()).idle();

		activity.findViewById(R.id.send_btn).performClick();
		Backend.waitFor(() -> activity.isFinishing());
		JSONObject sent = Backend.get("social/plane/parking-apron?type=1").getJSONArray("results").getJSONObject(0).getJSONObject("plane_info");
		assertEquals("货架标签贴在哪里？", sent.getString("content"));
		assertEquals(0, sent.getJSONArray("images").length());
	}
}
