/*
 * Turns the battery saver on when the screen goes off and hands it back when the screen comes on.
 * It can wait for a configured delay first and can run periodic short wakeups that switch the
 * saver off for a while. start stores the context, preferences and condition and registers one
 * shared receiver for screen off, screen on and the two alarm actions; stop removes the same four.
 * The receiver calls onScreenOff, onShortWakeup and resetWakeup, which schedule or cancel alarms
 * whose broadcasts come back to that same receiver.
 */
package com.fd.batterysaver.features;

import android.content.Context;
import android.content.Intent;

import com.floriandraschbacher.batterysaver.pro.R;
import com.fd.batterysaver.util.AlarmScheduler;
import com.fd.batterysaver.util.DeviceUtils;
import com.fd.batterysaver.util.Prefs;
import com.fd.batterysaver.events.EventBus;
import com.fd.batterysaver.events.Feature;
import com.fd.batterysaver.events.FeatureListener;
import com.fd.batterysaver.events.IntentListener;
import com.fd.batterysaver.events.StateSource;

public class ScreenOffTrigger extends Feature {

	/**
	 * These three are set by start and are null until then; the receiver reads them directly.
	 */
	Context context;
	Prefs prefs;
	StateSource condition;

	/**
	 * One instance is registered under all four actions, so stop can remove it by the same
	 * reference.
	 */
	private IntentListener screenListener = new ScreenOffReceiver(this);

	public ScreenOffTrigger(FeatureListener listener) {
		super(listener);
	}

	/**
	 * The first wakeup fires one interval after the enable delay. For example, a delay of 30 and
	 * an interval of 1800 give an alarm 1830 seconds after screen off.
	 */
	private void scheduleShortWakeup() {
		String s = prefs.getString(R.string.pref_key_while_screen_off_delay);
		int delay = 0; // seconds
		// getString returns an empty string for an unset key, which counts as no delay.
		if (s != null && s.length() != 0)
			delay = Integer.parseInt(s);

		int when = delay
				+ Integer.parseInt(prefs.getString(R.string.pref_key_screen_off_wakeup_interval));

		AlarmScheduler.scheduleDelayed(context, "ACTION_SHORT_WAKEUP", when);
	}

	/**
	 * Cancel the pending short wakeup and delayed enable alarms
	 */
	final void resetWakeup() {
		AlarmScheduler.cancelAlarm(context, "ACTION_SHORT_WAKEUP");
		AlarmScheduler.cancelAlarm(context,
				"ACTION_ENABLE_BATTERY_SAVER_DELAYED");
	}

	/**
	 * Acts only while the condition is active: it turns the saver off, re-enables it after
	 * duration seconds and sets the next wakeup interval plus duration from now. With 1800 and
	 * 120, the saver is off for 120 seconds out of every 1920. If the condition is inactive when
	 * the alarm fires, nothing is rescheduled and the chain of wakeups ends.
	 */
	final void onShortWakeup() {
		if (condition.isActive()) {
			// disable
			listener.onFeatureStateChanged(this, false);

			int interval = Integer.parseInt(prefs
					.getString(R.string.pref_key_screen_off_wakeup_interval));
			int duration = Integer.parseInt(prefs
					.getString(R.string.pref_key_screen_off_wakeup_duration));

			// reenable later and schedule alarm for next wakeup
			AlarmScheduler.scheduleDelayed(context,
					"ACTION_ENABLE_BATTERY_SAVER_DELAYED", duration);
			AlarmScheduler.scheduleDelayed(context, "ACTION_SHORT_WAKEUP",
					interval + duration);
		}
	}

	final void onScreenOff() {
		// The GPS and tethering checks return before anything is scheduled, so no delayed enable
		// or wakeup chain starts either.
		if (prefs
				.getBoolean(R.string.pref_key_ignore_screen_off_gps)
				&& DeviceUtils.hasGpsEnabled(context)) {
			// GPS is on, do not enable
			return;
		}

		if (prefs
				.getBoolean(R.string.pref_key_ignore_screen_off_tethering)
				&& DeviceUtils.isWifiApEnabled(context)) {
			// tethering is on, do not enable
			return;
		}

		String s = prefs
				.getString(R.string.pref_key_while_screen_off_delay);
		int delay = 0; // seconds
		if (s != null && s.length() != 0)
			delay = Integer.parseInt(s);

		// A delay of zero enables at once. Otherwise the delayed-enable alarm comes back to the
		// receiver, which then enables the saver.
		if (delay == 0)
			listener.onFeatureStateChanged(this, true);
		else
			AlarmScheduler.scheduleDelayed(
					context,
					"ACTION_ENABLE_BATTERY_SAVER_DELAYED",
					delay);

		// The wakeup chain starts on either path, counting from the end of the delay.
		if (prefs.getBoolean(R.string.pref_key_screen_off_wakeup)) {
			scheduleShortWakeup();
		}
	}

	/**
	 * Removes the listeners added in start, so a second start adds each one once.
	 */
	@Override
	public void stop() {
		EventBus.getInstance(this.context).removeIntentListener(
				Intent.ACTION_SCREEN_OFF, screenListener);
		EventBus.getInstance(this.context).removeIntentListener(
				Intent.ACTION_SCREEN_ON, screenListener);
		EventBus.getInstance(this.context).removeIntentListener(
				"ACTION_SHORT_WAKEUP", screenListener);
		EventBus.getInstance(this.context).removeIntentListener(
				"ACTION_ENABLE_BATTERY_SAVER_DELAYED", screenListener);
	}

	@Override
	public void start(Context context, StateSource condition) {
		this.context = context;
		this.prefs = new Prefs(this.context);
		this.condition = condition;
		EventBus.getInstance(this.context).addIntentListener(
				Intent.ACTION_SCREEN_OFF, screenListener);
		EventBus.getInstance(this.context).addIntentListener(
				Intent.ACTION_SCREEN_ON, screenListener);
		EventBus.getInstance(this.context).addIntentListener(
				"ACTION_SHORT_WAKEUP", screenListener);
		EventBus.getInstance(this.context)
				.addIntentListener(
						"ACTION_ENABLE_BATTERY_SAVER_DELAYED",
						screenListener);
	}

	@Override
	public void apply(boolean enabled) {
	}

	/**
	 * Always reports itself as inactive; this trigger only asks the listener to change state.
	 */
	@Override
	public boolean isActive() {
		return false;
	}

	@Override
	public String getReason() {
		return null;
	}
}
