/*
 * Applies the disconnect behavior chosen in preferences. On disconnect it first tells the state
 * source to notify. It then requests saver on if the setting is the enable value, or if it is the
 * restore value and restorePending is set. On connect it only marks restorePending when saver was
 * active.
 */
package com.fd.batterysaver.features;

import android.content.Intent;

import com.floriandraschbacher.batterysaver.pro.R;
import com.fd.batterysaver.events.IntentListener;

class PowerListener implements IntentListener
{
	final PowerFeature	feature;

	PowerListener(final PowerFeature feature)
	{
		this.feature = feature;
	}

	@Override
	public void onIntent(final Intent intent)
	{
		// disconnects power
		if (intent.getAction().equals("android.intent.action.ACTION_POWER_DISCONNECTED"))
		{
			// tell state to update
			feature.state.notifyState();

			// The preference string is compared against the resource values, so a setting that
			// matches neither does nothing.
			final String behavior = feature.settings.getString(R.string.pref_key_at_power_disconnect);

			if (behavior.equals(feature.context.getString(R.string.pref_key_at_power_disconnect_enable)))
			{
				feature.listener.onFeatureStateChanged(feature, true);
			}
			else if (behavior.equals(feature.context.getString(R.string.pref_key_at_power_disconnect_restore)))
			{
				// switch on only if battery saver was previously active
				if (feature.restorePending)
				{
					feature.listener.onFeatureStateChanged(feature, true);
					feature.restorePending = false;
				}
			}
		}
		else
		// power connected
		if (intent.getAction().equals("android.intent.action.ACTION_POWER_CONNECTED"))
		{
			if (feature.saverActive)
			{
				feature.restorePending = true;
			}
		}
	}
}
