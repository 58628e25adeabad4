/*
 * Reacts only to changes of the notification preference. Turning it off cancels the notification
 * at once. Turning it on shows the notification only when the device is unplugged and saver is
 * inactive.
 */
package com.fd.batterysaver.features;

import android.content.SharedPreferences;

import com.floriandraschbacher.batterysaver.pro.R;

class PreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener
{
	final NotificationFeature	feature;

	PreferenceListener(final NotificationFeature notificationFeature)
	{
		this.feature = notificationFeature;
	}

	@Override
	public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key)
	{
		if (key.equals(feature.context.getString(R.string.pref_key_notification)))
		{
			final boolean enabled = feature.settings.getBoolean(R.string.pref_key_notification);

			if (!enabled)
			{
				feature.cancelNotification();
			}
			else
			{
				if (!feature.isPlugged() && !feature.state.isActive())
				{
					feature.showNotification();
				}
			}
		}
	}
}
