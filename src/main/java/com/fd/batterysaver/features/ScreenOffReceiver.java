/*
 * Reacts to the four actions the screen-off trigger listens for. On screen off it saves whether
 * the battery-saver condition was already active and may start the screen-off enable path. On
 * screen on it undoes that path and cancels its alarms. It also forwards the two alarm actions to
 * the owner. It reads the owner's fields directly, so the owner's start must have run first.
 */
package com.fd.batterysaver.features;

import android.content.Intent;

import com.floriandraschbacher.batterysaver.pro.R;
import com.fd.batterysaver.util.AlarmScheduler;
import com.fd.batterysaver.events.IntentListener;

class ScreenOffReceiver implements IntentListener {

	final ScreenOffTrigger owner;

	ScreenOffReceiver(ScreenOffTrigger owner) {
		this.owner = owner;
	}

	@Override
	public void onIntent(Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			// Saved before onScreenOff can switch the saver on, so that screen on can tell whether
			// the user had it on already and leave it on in that case.
			owner.prefs.putBoolean(
					R.string.pref_key_enabled_before_screen_off,
					owner.condition.isActive());

			if (owner.prefs.getBoolean(R.string.pref_key_while_screen_off)) {
				owner.onScreenOff();
			}
		} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			if (owner.prefs.getBoolean(R.string.pref_key_while_screen_off)) {
				// disable
				if (!owner.prefs
						.getBoolean(R.string.pref_key_enabled_before_screen_off))
					owner.listener.onFeatureStateChanged(owner, false);
				// Reset to false so that a later screen on without a matching screen off turns the
				// saver off.
				owner.prefs.putBoolean(
						R.string.pref_key_enabled_before_screen_off, false);

				// cancel delayed enable
				AlarmScheduler
						.cancelAlarm(
								owner.context,
								"ACTION_ENABLE_BATTERY_SAVER_DELAYED");

				// cancel short lived wakeup
				owner.resetWakeup();
			}
		} else if (intent.getAction().equals("ACTION_SHORT_WAKEUP")) {
			owner.onShortWakeup();
		} else if (intent.getAction().equals(
				"ACTION_ENABLE_BATTERY_SAVER_DELAYED")) {
			// enable
			owner.listener.onFeatureStateChanged(owner, true);
		}

	}

}
