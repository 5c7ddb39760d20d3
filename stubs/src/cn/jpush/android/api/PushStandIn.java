// Stand-in for the push service's delivery: a pushed notification reaches the app as the SDK's
// broadcasts, NOTIFICATION_RECEIVED at once and NOTIFICATION_OPENED when the shown notification
// is tapped.
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class PushStandIn {

	private static final String CHANNEL_ID = "push";
	private static int sNotificationId = 0;

	/**
	 * 推送一条通知到本应用
	 * @param title 通知标题
	 * @param alert 通知内容
	 * @param extrasJson 附加字段(JSON), 以EXTRA_EXTRA传给应用
	 */
	public static void deliver(Context context, String title, String alert, String extrasJson) {
		if (!JPushInterface.isInited()) {
			// 未注册的设备收不到推送
			JPushInterface.log("not inited, push dropped: " + alert);
			return;
		}
		Context app = context.getApplicationContext();
		int id;
		synchronized (PushStandIn.class) {
			id = ++sNotificationId;
		}
		JPushInterface.log("push to alias " + JPushInterface.getAlias() + ": " + alert);

		Intent received = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
		putExtras(received, id, title, alert, extrasJson);
		JPushInterface.send(app, received);

		Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
		putExtras(opened, id, title, alert, extrasJson);
		opened.setPackage(app.getPackageName());
		PendingIntent pi = PendingIntent.getBroadcast(app, id, opened,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push",
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(app, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(app);
		}
		builder.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(title)
				.setContentText(alert)
				.setContentIntent(pi)
				.setAutoCancel(true);
		nm.notify(id, builder.build());
	}

	private static void putExtras(Intent intent, int id, String title, String alert, String extrasJson) {
		intent.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, id);
		intent.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, title);
		intent.putExtra(JPushInterface.EXTRA_ALERT, alert);
		intent.putExtra(JPushInterface.EXTRA_EXTRA, extrasJson);
	}
}
