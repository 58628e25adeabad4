/*
 * Maps an enable broadcast to a request to switch saver on and a disable broadcast to a request to
 * switch it off; other actions are ignored.
 */
package com.fd.batterysaver.features;

import android.content.Intent;

import com.fd.batterysaver.events.IntentListener;

class ActionListener implements IntentListener
{
	final ActionFeature	feature;

	ActionListener(final ActionFeature feature)
	{
		this.feature = feature;
	}

	@Override
	public void onIntent(final Intent intent)
	{
		if ("ACTION_ENABLE_BATTERY_SAVER".equals(intent.getAction()))
		{
			feature.listener.onFeatureStateChanged(feature, true);
		}
		else if ("ACTION_DISABLE_BATTERY_SAVER".equals(intent.getAction()))
		{
			feature.listener.onFeatureStateChanged(feature, false);
		}
	}
}
