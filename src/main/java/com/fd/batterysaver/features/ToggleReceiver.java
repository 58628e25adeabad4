/*
 * Flips the battery saver on each toggle broadcast: off when the owner's condition is active, on
 * otherwise.
 */
package com.fd.batterysaver.features;

import android.content.Intent;

import com.fd.batterysaver.events.IntentListener;

class ToggleReceiver implements IntentListener {

	final ToggleTrigger owner;

	ToggleReceiver(ToggleTrigger owner) {
		this.owner = owner;
	}

	@Override
	public void onIntent(Intent intent) {
		if (owner.condition.isActive()) {
			// deactivate
			owner.listener.onFeatureStateChanged(owner, false);
		} else {
			// activate
			owner.listener.onFeatureStateChanged(owner, true);
		}
	}
}
