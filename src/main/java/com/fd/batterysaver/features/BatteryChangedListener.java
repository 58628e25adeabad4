/*
 * Asks for battery saver on at each battery-changed broadcast whose values meet
 * BatteryLevelFeature's thresholds. It never requests off.
 */
package com.fd.batterysaver.features;

import android.content.Intent;

import com.fd.batterysaver.events.IntentListener;

class BatteryChangedListener implements IntentListener
{
	final BatteryLevelFeature	feature;

	BatteryChangedListener(final BatteryLevelFeature feature)
	{
		this.feature = feature;
	}

	@Override
	public void onIntent(final Intent intent)
	{
		if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED) && feature.meetsThresholds(intent))
		{
			feature.listener.onFeatureStateChanged(feature, true);
		}
	}
}
