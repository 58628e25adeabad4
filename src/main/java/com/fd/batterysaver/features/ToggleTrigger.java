/*
 * Offers one broadcast action that toggles the battery saver. start keeps the context and
 * condition and registers the receiver, which reads the condition on every broadcast; stop removes
 * that same receiver instance.
 */
package com.fd.batterysaver.features;

import android.content.Context;

import com.fd.batterysaver.events.EventBus;
import com.fd.batterysaver.events.Feature;
import com.fd.batterysaver.events.FeatureListener;
import com.fd.batterysaver.events.IntentListener;
import com.fd.batterysaver.events.StateSource;

public class ToggleTrigger extends Feature {

	private Context context;
	/**
	 * Package-visible so the receiver can read it; null until start runs.
	 */
	StateSource condition;

	/**
	 * A single instance, so stop can unregister exactly what start registered.
	 */
	private IntentListener toggleReceiver = new ToggleReceiver(this);

	public ToggleTrigger(FeatureListener listener) {
		super(listener);
	}

	@Override
	public void stop() {
		EventBus.getInstance(this.context).removeIntentListener(
				"ACTION_TOGGLE_BATTERY_SAVER", toggleReceiver);
	}

	@Override
	public void start(Context context, StateSource condition) {
		this.context = context;
		this.condition = condition;
		EventBus.getInstance(this.context).addIntentListener(
				"ACTION_TOGGLE_BATTERY_SAVER", toggleReceiver);
	}

	@Override
	public void apply(boolean enabled) {
	}

	@Override
	public boolean isActive() {
		return false;
	}

	@Override
	public String getReason() {
		return null;
	}
}
