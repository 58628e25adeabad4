/*
 * Reacts to power connect and disconnect through PowerListener, which start subscribes to both
 * actions via EventBus and stop removes. apply records the latest saver state in saverActive. On
 * connect, the listener uses that value to set restorePending, which a later disconnect may use to
 * switch saver back on. The feature never reports itself active.
 */
package com.fd.batterysaver.features;

import android.content.Context;

import com.fd.batterysaver.events.EventBus;
import com.fd.batterysaver.events.Feature;
import com.fd.batterysaver.events.FeatureListener;
import com.fd.batterysaver.events.IntentListener;
import com.fd.batterysaver.events.StateSource;
import com.fd.batterysaver.util.Prefs;

public class PowerFeature extends Feature
{
	Context									context;
	Prefs									settings;

	/**
	 * Set on connect while saver was active. Cleared only after a restore-mode disconnect switches
	 * saver on.
	 */
	boolean									restorePending;

	StateSource								state;

	private IntentListener					powerListener	= new PowerListener(this);

	boolean									saverActive	= false;

	public PowerFeature(final FeatureListener listener)
	{
		super(listener);
	}

	@Override
	public void stop()
	{
		EventBus.getInstance(context).removeIntentListener("android.intent.action.ACTION_POWER_DISCONNECTED", powerListener);
		EventBus.getInstance(context).removeIntentListener("android.intent.action.ACTION_POWER_CONNECTED", powerListener);
	}

	@Override
	public void start(final Context context, final StateSource state)
	{
		this.context = context;
		this.state = state;

		this.settings = new Prefs(this.context);

		EventBus.getInstance(this.context).addIntentListener("android.intent.action.ACTION_POWER_DISCONNECTED", powerListener);
		EventBus.getInstance(this.context).addIntentListener("android.intent.action.ACTION_POWER_CONNECTED", powerListener);
	}

	@Override
	public void apply(final boolean enabled)
	{
		saverActive = enabled;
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
