/*
 * Handles clicks on the accessibility entry by asking the preference it was built with to open the
 * accessibility settings, then returns true to mark the click as handled.
 */
package com.fd.batterysaver;

import android.preference.Preference;

class AccessibilityClickListener implements Preference.OnPreferenceClickListener {
	final private AccessibilityServicePreference preference;

	AccessibilityClickListener(AccessibilityServicePreference preference) {
		super();
		this.preference = preference;
	}

	@Override
	public boolean onPreferenceClick(Preference pref) {
		preference.openAccessibilitySettings();
		return true;
	}
};
