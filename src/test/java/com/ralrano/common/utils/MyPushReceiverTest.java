/*
 * Checks where a tapped push notification leads. A "news" push opens NewsDetailPager with the
 * counts from its payload, and a "task" push opens MPSMainPager. The helper delivers a push, runs
 * the main looper, fires the newest notification's content intent, and returns the activity that
 * intent starts.
 */
package com.ralrano.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.jpush.android.api.PushStandIn;

import com.ralrano.ui.MPSMainPager;
import com.ralrano.ui.NewsDetailPager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyPushReceiverTest {

	/** Pushes a message and taps the notification it shows; answers the activity that the tap starts. */
	private static Intent pushAndTap(String extras) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PushStandIn.deliver(app, "移动学习", "新消息", extras);
		shadowOf(Looper.getMainLooper()).idle();
		// Notifications pile up in one manager across calls, so the last one in the list is the
		// one just posted.
		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		shown.get(shown.size() - 1).contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		// Consuming the started intent leaves nothing behind for the second push in the same test.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void newsPushOpensTheNewsItemAndOthersTheMainScreen() throws Exception {
		Intent news = pushAndTap("{\"type\":\"news\",\"id\":1001,\"comment_num\":2,\"click_times\":12,\"praise_num\":1,\"is_comment\":true}");
		assertEquals(NewsDetailPager.class.getName(), news.getComponent().getClassName());
		// The payload fields map to extras: id 1001 to news_id, comment_num 2, click_times 12 and
		// praise_num 1 to the three counts.
		assertEquals(1001, news.getIntExtra("news_id", 0));
		assertEquals(2, news.getIntExtra("news_comment_count", 0));
		assertEquals(12, news.getIntExtra("news_browse_count", 0));
		assertEquals(1, news.getIntExtra("news_praise_count", 0));
		assertTrue(news.getBooleanExtra("news_from_push", false));
		assertFalse(news.getBooleanExtra("news_comment_able", true)); // 只有 MIDH 包可以评论

		// Another push type with an id still opens only the main screen.
		Intent other = pushAndTap("{\"type\":\"task\",\"id\":304}");
		assertEquals(MPSMainPager.class.getName(), other.getComponent().getClassName());
	}
}
