/*
 * Switches battery saver on while chosen apps are in the foreground, driven by accessibility
 * events. start loads prefs and subscribes AppAccessibilityListener with the key ("*", "*"), so it
 * receives each event EventBus dispatches. The listener reads and writes the package-private
 * enabledByApp, switchedOn, state and settings fields. isActive reports whether an app caused the
 * current on-state.
 */
package com.fd.batterysaver.features;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.fd.batterysaver.events.AccessibilityListener;
import com.fd.batterysaver.events.EventBus;
import com.fd.batterysaver.events.Feature;
import com.fd.batterysaver.events.FeatureListener;
import com.fd.batterysaver.events.StateSource;
import com.fd.batterysaver.util.Prefs;
import com.floriandraschbacher.batterysaver.pro.R;

public class AppFeature extends Feature
{
	private Context				context;

	/**
	 * Set when the listener switches saver on for a listed app. Cleared by a later event from an
	 * unlisted third-party app.
	 */
	boolean						enabledByApp;
	// set when this feature switched the saver on; the next matching event only clears it
	boolean						switchedOn	= false;

	StateSource					state;

	Prefs						settings;

	private AccessibilityListener	accessibilityListener	= new AppAccessibilityListener(this);

	public AppFeature(final FeatureListener listener)
	{
		super(listener);
	}

	boolean isThirdPartyAppEvent(final AccessibilityService service, final AccessibilityEvent event)
	{
		// An event counts only when it comes from the package that owns the active window's root
		// node, and that package is not system UI, the framework or Settings.
		final AccessibilityNodeInfo node = service.getRootInActiveWindow();

		if (node != null && node.getPackageName() != null && event.getPackageName() != null)
		{
			if (node.getPackageName().toString().equals(event.getPackageName().toString()))
			{
				if (!event.getPackageName().toString().equals("com.android.systemui")
						&& !event.getPackageName().toString().equals("android")
						&& !event.getPackageName().toString().equals("com.android.settings"))
				{
					return true;
				}
			}
		}

		return false;
	}

	private boolean isEnabledByApp()
	{
		return enabledByApp;
	}

	@Override
	public void stop()
	{
		// Must use the same wildcard key as start, because removal looks the key up by exact
		// equality.
		EventBus.getInstance(context).removeServiceListener("*", "*", accessibilityListener);
	}

	@Override
	public void start(final Context context, final StateSource state)
	{
		this.context = context;
		this.state = state;

		this.settings = new Prefs(context);

		EventBus.getInstance(context).addServiceListener("*", "*", accessibilityListener);
	}

	@Override
	public void apply(final boolean enabled)
	{
		// do nothing
	}

	@Override
	public boolean isActive()
	{
		return isEnabledByApp();
	}

	@Override
	public String getReason()
	{
		return context.getString(R.string.reason_application);
	}
}
