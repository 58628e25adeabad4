/*
 * Switches the battery saver on and off at daily times stored as minutes after midnight. start
 * registers a preference listener that reschedules on change and a receiver for the two alarm
 * actions, then schedules both alarms. After each alarm fires, its receiver books the next day's
 * alarm. stop unregisters both listeners but does not cancel alarms that are already scheduled.
 */
package com.fd.batterysaver.features;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.floriandraschbacher.batterysaver.pro.R;
import com.fd.batterysaver.util.AlarmScheduler;
import com.fd.batterysaver.util.Prefs;
import com.fd.batterysaver.events.EventBus;
import com.fd.batterysaver.events.Feature;
import com.fd.batterysaver.events.FeatureListener;
import com.fd.batterysaver.events.IntentListener;
import com.fd.batterysaver.events.StateSource;

public class TimeTrigger extends Feature {

	Context context;
	Prefs prefs;

	private IntentListener timeReceiver = new TimeReceiver(this);
	/**
	 * Kept in a field because the preferences hold registered listeners only weakly, and stop must
	 * pass this same instance to unregister it.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener prefListener = new TimePrefListener(
			this);

	public TimeTrigger(FeatureListener listener) {
		super(listener);
	}

	/**
	 * A stored -1, which is also what getInt returns for a missing key, cancels the alarm. Any
	 * other value, such as 450, schedules the next 07:30, today or tomorrow.
	 */
	final void scheduleEnableAtTime() {
		int time = prefs
				.getInt(R.string.pref_key_enable_at_time);
		if (time == -1)
			AlarmScheduler.cancelAlarm(context,
					"ACTION_ENABLE_BATTERY_SAVER_TIME");
		else
			AlarmScheduler.scheduleAtTime(context, "ACTION_ENABLE_BATTERY_SAVER_TIME", time);
	}

	/**
	 * Same -1 rule as the enable time.
	 */
	final void scheduleDisableAtTime() {
		int time = prefs
				.getInt(R.string.pref_key_disable_at_time);
		if (time == -1)
			AlarmScheduler.cancelAlarm(context,
					"ACTION_DISABLE_BATTERY_SAVER_TIME");
		else
			AlarmScheduler.scheduleAtTime(context, "ACTION_DISABLE_BATTERY_SAVER_TIME", time);
	}

	@Override
	public void stop() {
		PreferenceManager.getDefaultSharedPreferences(context)
				.unregisterOnSharedPreferenceChangeListener(prefListener);
		EventBus.getInstance(this.context).removeIntentListener(
				"ACTION_ENABLE_BATTERY_SAVER_TIME", timeReceiver);
		EventBus.getInstance(this.context).removeIntentListener(
				"ACTION_DISABLE_BATTERY_SAVER_TIME", timeReceiver);
	}

	@Override
	public void start(Context context, StateSource condition) {
		this.context = context;
		this.prefs = new Prefs(this.context);
		PreferenceManager.getDefaultSharedPreferences(this.context)
				.registerOnSharedPreferenceChangeListener(prefListener);

		// Receivers are registered before the alarms are scheduled below.
		EventBus.getInstance(this.context).addIntentListener(
				"ACTION_ENABLE_BATTERY_SAVER_TIME", timeReceiver);
		EventBus.getInstance(this.context).addIntentListener(
				"ACTION_DISABLE_BATTERY_SAVER_TIME", timeReceiver);
		// Scheduling here covers times changed while the trigger was stopped; later changes arrive
		// through the preference listener.
		scheduleEnableAtTime();
		scheduleDisableAtTime();
	}

	@Override
	public void apply(boolean enabled) {
	}

	@Override
	public boolean isActive() {
		return false;
	}

	@Override
	public String getReason() {
		// Needs the context stored by start.
		return this.context.getString(R.string.reason_time);
	}
}
