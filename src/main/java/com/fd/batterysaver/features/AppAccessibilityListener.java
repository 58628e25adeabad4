package com.fd.batterysaver.features;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

import com.fd.batterysaver.events.AccessibilityListener;
import com.fd.batterysaver.events.EventKey;
import com.floriandraschbacher.batterysaver.pro.R;

import java.util.Set;

/**
 * Switches the saver on when a listed app comes up. It switches it off again when an unlisted
 * third-party app appears.
 */
class AppAccessibilityListener implements AccessibilityListener
{
	final AppFeature	feature;

	AppAccessibilityListener(final AppFeature feature)
	{
		this.feature = feature;
	}

	@Override
	public void onAccessibilityEvent(final EventKey key, final AccessibilityService service,
			final AccessibilityEvent event)
	{
		// only switch on event if not already enabled
		if (!feature.state.isActive())
		{
			// only switch on event if it is within an application
			if (feature.isThirdPartyAppEvent(service, event))
			{
				// only switch on if event preferences match
				Set set = feature.settings.getStringSet(R.string.pref_key_enable_applications);

				// The package name is non-null here, because isThirdPartyAppEvent already checked
				// it.
				if (set.contains(event.getPackageName().toString()))
				{
					// If the state is still inactive after this feature switched it on, the next
					// match only clears the flag and does not switch again.
					if (feature.switchedOn)
					{
						feature.switchedOn = false;
					}
					else
					{
						// remember state before the app switched in
						feature.settings.putBoolean(R.string.pref_key_enabled_before_application, feature.state.isActive());

						// switch on
						feature.listener.onFeatureStateChanged(feature, true);
						feature.enabledByApp = true;
						feature.switchedOn = true;
					}
				}
			}
		}
		else if (feature.enabledByApp)
		{
			// event must be within third-party app		
			if (feature.isThirdPartyAppEvent(service, event))
			{
				// switch off only if switched on app is not part of the switch on global list
				Set set = feature.settings.getStringSet(R.string.pref_key_enable_applications);

				// Moving from one listed app to another keeps the saver on.
				if (!set.contains(event.getPackageName().toString()))
				{
					feature.enabledByApp = false;

					// if power saving was active before the app came up, don't switch off
					if (feature.settings.getBoolean(R.string.pref_key_enabled_before_application) == false)
					{
						feature.listener.onFeatureStateChanged(feature, false);
					}
					feature.switchedOn = false;

					// Stores the state seen now as the new before-app value for the next listed
					// app.
					feature.settings.putBoolean(R.string.pref_key_enabled_before_application, feature.state.isActive());
				}
			}
		}
	}
}
