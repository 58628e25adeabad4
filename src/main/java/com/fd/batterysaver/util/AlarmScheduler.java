package com.fd.batterysaver.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class AlarmScheduler {
	public static void cancelAlarm(Context context, String action) {
		// All alarms use request code 0 and an action-only intent, so each action has a single
		// PendingIntent, and scheduling it again replaces the earlier alarm.
		Intent intent = new Intent(action);
		AlarmManager alarm = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarm.cancel(PendingIntent.getBroadcast(context,
				0, intent, 0));
	}

	/**
	 * Schedule alarm for given time in seconds from now. Zero will make the alarm fire immediately.
	 */
	public static void scheduleDelayed(Context context, String action,
			int delaySeconds) {
		AlarmManager alarm = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0,
				new Intent(action), 0);
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(System.currentTimeMillis());
		time.add(Calendar.SECOND, delaySeconds);

		// RTC_WAKEUP with setExact wakes the device at wall-clock time.
		alarm.setExact(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pi);
	}

	public static boolean isWeekend() {
		Calendar calendar = Calendar.getInstance();
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		return dayOfWeek == Calendar.SUNDAY || dayOfWeek == Calendar.SATURDAY;
	}

	/**
	 * Schedule alarm for given time in minutes from midnight, next occurence
	 * (either today or tomorrow)
	 */
	public static void scheduleAtTime(Context context, String action,
			int timeInMinutes) {
		AlarmManager alarm = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0,
				new Intent(action), 0);
		// For example, 450 minutes gives 7:30.
		int hours = timeInMinutes / 60;
		int minutes = timeInMinutes % 60;
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(System.currentTimeMillis());
		int nowHours = time.get(Calendar.HOUR_OF_DAY);
		int nowMinutes = time.get(Calendar.MINUTE);

		// next occurence, today or tomorrow
		time.set(Calendar.HOUR_OF_DAY, hours);
		time.set(Calendar.MINUTE, minutes);
		time.set(Calendar.SECOND, 0);

		// A time equal to the current minute counts as past, so it moves to tomorrow instead of
		// firing at once.
		if (nowHours > hours
				|| (nowHours == hours && nowMinutes >= minutes)) {
			// event is in the past, therefore add one day
			time.add(Calendar.DAY_OF_MONTH, 1);
		}

		alarm.setExact(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pi);
	}
}
