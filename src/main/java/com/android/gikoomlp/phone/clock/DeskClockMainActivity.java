/*
 * Lets the user pick a daily reminder time and switch the reminder on or off. The time is kept in
 * preferences as HH:mm and the switch as a boolean. Each change reschedules through setAlarm,
 * which cancels the previous repeating alarm and, when the reminder is on, sets one for the next
 * occurrence. When the alarm fires, AlarmReceiver posts a notification that opens the app's launch
 * screen.
 */
package com.android.gikoomlp.phone.clock;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galnotec.phone.xmz.R;
import com.ralrano.common.Preferences;

import java.util.Calendar;

/**
 * 学习提醒：选择时间后每天按时提醒
 */
public class DeskClockMainActivity extends Activity implements View.OnClickListener {

	private static final String KEY_ALARM_ON = "learn_alarm_on";
	private static final String KEY_ALARM_TIME = "learn_alarm_time";
	private static final String CHANNEL_ID = "learn_alarm";

	private TextView mTimeDisplay;
	private CheckBox mOnOff;
	private int mHour;
	private int mMinute;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_clock);
		mTimeDisplay = (TextView) findViewById(R.id.timeDisplay);
		mOnOff = (CheckBox) findViewById(R.id.clock_onoff);
		findViewById(R.id.add_alarm).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);

		// 默认晚上八点
		String time = Preferences.getString(KEY_ALARM_TIME, "20:00");
		// Expects the HH:mm form written by onTimeSet; "07:05" gives hour 7 and minute 5.
		String[] parts = time.split(":");
		mHour = Integer.parseInt(parts[0]);
		mMinute = Integer.parseInt(parts[1]);
		showTime();

		mOnOff.setChecked(Preferences.getBoolean(KEY_ALARM_ON, false));
		mOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The flag is saved before scheduling, so the stored state and the alarm follow
				// each toggle.
				Preferences.putBoolean(KEY_ALARM_ON, isChecked);
				setAlarm(DeskClockMainActivity.this, isChecked, mHour, mMinute);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.add_alarm) {
			new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					mHour = hourOfDay;
					mMinute = minute;
					// Zero-padded so the value splits and parses back the same way in onCreate.
					Preferences.putString(KEY_ALARM_TIME, String.format("%02d:%02d", mHour, mMinute));
					showTime();
					// 选了时间就打开提醒
					if (mOnOff.isChecked()) {
						setAlarm(DeskClockMainActivity.this, true, mHour, mMinute);
					} else {
						// Checking the box fires the change listener, which saves the flag and
						// schedules with the new time, so setAlarm is not called twice.
						mOnOff.setChecked(true);
					}
				}
			}, mHour, mMinute, true).show();
		} else if (v.getId() == R.id.back) {
			finish();
		}
	}

	private void showTime() {
		mTimeDisplay.setText(String.format("%02d:%02d", mHour, mMinute));
	}

	/**
	 * 设置或取消每天的提醒
	 */
	private static void setAlarm(Context context, boolean on, int hour, int minute) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The same target, request code 0 and flags give a PendingIntent matching any earlier one,
		// so cancel removes the alarm set before.
		Intent intent = new Intent(context, AlarmReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		am.cancel(sender);
		if (on) {
			Calendar c = Calendar.getInstance();
			c.set(Calendar.HOUR_OF_DAY, hour);
			c.set(Calendar.MINUTE, minute);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			// 今天的时间已过则从明天开始
			if (c.getTimeInMillis() <= System.currentTimeMillis()) {
				// At 21:30, choosing 20:00 first fires tomorrow at 20:00. Choosing the current
				// minute also moves to tomorrow, because the test uses <=.
				c.add(Calendar.DAY_OF_MONTH, 1);
			}
			// Repeats every 24 hours from that first trigger, and RTC_WAKEUP wakes the device when
			// it fires.
			am.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), AlarmManager.INTERVAL_DAY, sender);
		}
	}

	/**
	 * 到点后发通知，点开进入应用
	 */
	public static class AlarmReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification.Builder builder;
			// API level 26 and later need a channel. Creating one with an existing id on a later
			// alarm leaves the existing channel in place.
			if (Build.VERSION.SDK_INT >= 26) {
				nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
						context.getString(ralrano.core.R.string.setting_learn), NotificationManager.IMPORTANCE_DEFAULT));
				builder = new Notification.Builder(context, CHANNEL_ID);
			} else {
				builder = new Notification.Builder(context);
			}
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			// If the package has no launch activity, the notification still shows but has no tap
			// action.
			if (launch != null) {
				builder.setContentIntent(PendingIntent.getActivity(context, 0, launch,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			}
			builder.setSmallIcon(R.drawable.stat_notify_alarm)
					.setContentTitle(context.getString(ralrano.core.R.string.setting_learn))
					.setContentText(context.getString(ralrano.core.R.string.alarm_notify_text))
					.setAutoCancel(true);
			// A fixed id derived from the channel name makes each day's notification replace the
			// previous one instead of stacking.
			nm.notify(CHANNEL_ID.hashCode(), builder.build());
		}
	}
}
