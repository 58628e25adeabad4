/*
 * Runs when the accessibility settings screen returns. It ignores the result code and data,
 * rechecks isServiceEnabled, and passes the opposite value to notifyDependencyChange, so
 * dependents are disabled while the service is off.
 */
package com.fd.batterysaver;

import android.content.Intent;

class AccessibilityChangeListener implements ActivityResultListener {

	final private AccessibilityServicePreference preference;

	AccessibilityChangeListener(AccessibilityServicePreference preference) {
		super();
		this.preference = preference;
	}

	@Override
	public void onResult(int resultCode, Intent data) {
		
		if(preference.isServiceEnabled()) {
			preference.notifyDependencyChange(false);
		} else {
			preference.notifyDependencyChange(true);
		}
		
	}
}
