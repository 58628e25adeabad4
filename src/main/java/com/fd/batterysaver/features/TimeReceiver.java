package com.fd.batterysaver.features;

import android.content.Intent;

import com.floriandraschbacher.batterysaver.pro.R;
import com.fd.batterysaver.util.AlarmScheduler;
import com.fd.batterysaver.events.IntentListener;

class TimeReceiver implements IntentListener {

	final TimeTrigger owner;

	TimeReceiver(TimeTrigger owner) {
		this.owner = owner;
	}

	@Override
	public void onIntent(Intent intent) {
		if (intent.getAction().equals("ACTION_ENABLE_BATTERY_SAVER_TIME")) {
			boolean ignoreWeekends = owner.prefs
					.getBoolean(R.string.pref_key_ignore_time_triggers_weekends);
			// Fires on any day when weekends are not ignored, and only on weekdays when they are.
			if ((ignoreWeekends && !AlarmScheduler.isWeekend())
					|| !ignoreWeekends) {
				// activate, time has come
				owner.listener.onFeatureStateChanged(owner, true);
			}

			// activate tomorrow again, also after a skipped weekend day
			owner.scheduleEnableAtTime();
		} else if (intent.getAction().equals("ACTION_DISABLE_BATTERY_SAVER_TIME")) {
			boolean ignoreWeekends = owner.prefs
					.getBoolean(R.string.pref_key_ignore_time_triggers_weekends);
			if ((ignoreWeekends && !AlarmScheduler.isWeekend())
					|| !ignoreWeekends) {
				// deactivate, time has come
				owner.listener.onFeatureStateChanged(owner, false);
			}

			// deactivate tomorrow again, also after a skipped weekend day
			owner.scheduleDisableAtTime();
		}
	}
}
