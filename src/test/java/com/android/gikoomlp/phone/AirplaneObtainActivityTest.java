/*
 * Checks the question screen, AirplaneObtainActivity, end to end. Each test logs a learner into
 * Backend and builds the message centre. It then taps a row in one of the centre's lists and
 * builds the question screen from the intent the centre started. The first test covers the
 * question text, its replies, the picture viewer and posting a reply. The second follows and then
 * unfollows a square question, and checks each change with a direct backend call. Backend.waitFor
 * holds each assertion back until the asynchronous load it depends on has shown up on screen.
 */
package com.android.gikoomlp.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.galnotec.phone.AirplaneImageShower;
import com.android.galnotec.phone.MyMessageCenterActivity;
import com.galnotec.phone.xmz.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testing.Backend;

@RunWith(RobolectricTestRunner.class)
public class AirplaneObtainActivityTest {

	/**
	 * Built again before every test; open() reads both its lists and the activities it has
	 * started.
	 */
	private MyMessageCenterActivity center;

	@Before
	public void openMessageCentre() {
		// The backend must be running and the learner logged in before the centre is built,
		// because the centre fills its lists from that session.
		Backend.start();
		Backend.login("learner", "Learner#1");
		center = Robolectric.buildActivity(MyMessageCenterActivity.class).setup().get();
	}

	/** Waits for a tab's list, taps a row and opens the question screen with the intent the centre built. */
	private AirplaneObtainActivity open(int listId, int rows, int position) {
		ListView list = (ListView) center.findViewById(listId);
		// The adapter count waited for is one more than the rows the caller passes, so
		// open(question_list, 1, 0) waits for a count of 2.
		Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows + 1);
		// No row view is passed, and the position doubles as the item id.
		list.performItemClick(null, position, position);
		// This takes the intent the tap started; it has to be read before anything else starts an
		// activity.
		Intent intent = shadowOf(center).getNextStartedActivity();
		AirplaneObtainActivity question = Robolectric.buildActivity(AirplaneObtainActivity.class, intent).setup().get();
		TextView title = (TextView) question.findViewById(R.id.airplane_title_txt);
		// A filled title is the sign that the question has loaded.
		Backend.waitFor(() -> title.getText().length() > 0);
		return question;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void myQuestionShowsRepliesAndPictureAndTakesAReply() {
		AirplaneObtainActivity question = open(R.id.question_list, 1, 0);
		assertEquals("顾客问新品能否试用，怎么回答？", text(question.getWindow().getDecorView(), R.id.airplane_owner_question_content));
		assertEquals("1条回复", text(question.getWindow().getDecorView(), R.id.airplane_title_txt));
		// On a question from the learner's own list, the follow control is gone.
		assertEquals(View.GONE, question.findViewById(R.id.airplane_add_attention).getVisibility());
		ListView replies = (ListView) question.findViewById(R.id.airplane_list);
		// Replies start at adapter position 1, so after one new reply the count is 3 and the new
		// reply sits at position 2.
		View reply = replies.getAdapter().getView(1, null, replies);
		assertEquals("王经理", text(reply, R.id.airplane_reply_accountname));
		assertEquals("可以，试用区在门口右侧。", text(reply, R.id.airplane_reply_content));

		GridView pics = (GridView) question.getWindow().getDecorView().findViewById(R.id.airplane_owner_pics);
		// Tapping the first picture starts AirplaneImageShower, with the picture's address as the
		// image_url extra.
		pics.performItemClick(null, 0, 0);
		Intent image = shadowOf(question).getNextStartedActivity();
		assertEquals(AirplaneImageShower.class.getName(), image.getComponent().getClassName());
		assertEquals("http://files.learnhub.example/static/cover.png", image.getStringExtra("image_url"));
		AirplaneImageShower shower = Robolectric.buildActivity(AirplaneImageShower.class, image).setup().get();
		ImageView shown = (ImageView) shower.findViewById(R.id.airplane_image_show);
		// A drawable appearing shows the viewer fetched the image.
		Backend.waitFor(() -> shown.getDrawable() != null);

		// The add-reply button reveals the bottom reply bar; submitting hides it again.
		question.findViewById(R.id.airplane_add_reply).performClick();
		assertEquals(View.VISIBLE, question.findViewById(R.id.airplane_bottom_reply).getVisibility());
		((TextView) question.findViewById(R.id.airplane_reply_eidt)).setText("门口右侧，谢谢！");
		question.findViewById(R.id.airplane_reply_submit).performClick();
		// The count reaches 3 only once the server has accepted the reply and the list has
		// reloaded.
		Backend.waitFor(() -> replies.getAdapter().getCount() == 3);
		assertEquals("门口右侧，谢谢！", text(replies.getAdapter().getView(2, null, replies), R.id.airplane_reply_content));
		assertEquals("2条回复", text(question.getWindow().getDecorView(), R.id.airplane_title_txt));
		assertEquals(View.GONE, question.findViewById(R.id.airplane_bottom_reply).getVisibility());
	}

	@Test
	public void squareQuestionIsFollowedThenUnfollowed() {
		((View) center.findViewById(R.id.my_square)).performClick();
		AirplaneObtainActivity question = open(R.id.square_list, 2, 0);
		assertEquals("大家门店的陈列照片发一下。", text(question.getWindow().getDecorView(), R.id.airplane_owner_question_content));
		TextView attention = (TextView) question.findViewById(R.id.airplane_attention_txt);
		assertEquals("关注", attention.getText().toString());

		question.findViewById(R.id.airplane_add_attention).performClick();
		Backend.waitFor(() -> "取消关注".equals(attention.getText().toString()));
		// Fetching the followed list (type=2) from the server confirms the follow took effect
		// there, not only on screen.
		assertTrue(Backend.call("GET", "social/plane/parking-apron?type=2", null).contains("大家门店的陈列照片发一下。"));

		question.findViewById(R.id.airplane_add_attention).performClick();
		Backend.waitFor(() -> "关注".equals(attention.getText().toString()));
		assertFalse(Backend.call("GET", "social/plane/parking-apron?type=2", null).contains("大家门店的陈列照片发一下。"));
	}
}
