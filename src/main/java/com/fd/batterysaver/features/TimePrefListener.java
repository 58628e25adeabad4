/*
 * Reschedules the time trigger's enable or disable alarm when the matching preference changes and
 * ignores all other keys. The keys are resolved through the owner's context, so the owner must
 * have been started.
 */
package com.fd.batterysaver.features;

import android.content.SharedPreferences;

import com.floriandraschbacher.batterysaver.pro.R;

class TimePrefListener implements SharedPreferences.OnSharedPreferenceChangeListener {

	final TimeTrigger owner;

	TimePrefListener(TimeTrigger owner) {
		this.owner = owner;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		if (key.equals(owner.context
				.getString(R.string.pref_key_enable_at_time))) {
			owner.scheduleEnableAtTime();
		} else if (key.equals(owner.context
				.getString(R.string.pref_key_disable_at_time))) {
			owner.scheduleDisableAtTime();
		}
	}
}
