/*
 * Relays the app's enable and disable broadcasts to the feature listener. start registers one
 * shared ActionListener with EventBus for both actions, and stop removes it from both. The feature
 * never reports itself active, gives no reason and ignores apply.
 */
package com.fd.batterysaver.features;

import android.content.Context;

import com.fd.batterysaver.events.EventBus;
import com.fd.batterysaver.events.Feature;
import com.fd.batterysaver.events.FeatureListener;
import com.fd.batterysaver.events.IntentListener;
import com.fd.batterysaver.events.StateSource;

public class ActionFeature extends Feature
{
	private Context							context;

	private IntentListener					actionListener	= new ActionListener(this);

	public ActionFeature(final FeatureListener listener)
	{
		super(listener);
	}

	@Override
	public void stop()
	{
		// Call only after start, since context is assigned there.
		EventBus.getInstance(context).removeIntentListener("ACTION_ENABLE_BATTERY_SAVER", actionListener);
		EventBus.getInstance(context).removeIntentListener("ACTION_DISABLE_BATTERY_SAVER", actionListener);
	}

	@Override
	public void start(final Context context, final StateSource state)
	{
		this.context = context;

		// Each addIntentListener call registers the shared receiver again, with a filter for that
		// one action.
		EventBus.getInstance(this.context).addIntentListener("ACTION_ENABLE_BATTERY_SAVER", actionListener);
		EventBus.getInstance(this.context).addIntentListener("ACTION_DISABLE_BATTERY_SAVER", actionListener);
	}

	@Override
	public void apply(final boolean enabled)
	{
		// do nothing
	}

	@Override
	public boolean isActive()
	{
		return false;
	}

	@Override
	public String getReason()
	{
		return null;
	}
}
