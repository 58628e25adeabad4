/*
 * A settings entry tied to this app's accessibility service. A click opens the system
 * accessibility settings through the hosting SettingsActivity, which hands the result to an
 * AccessibilityChangeListener. Dependent preferences stay disabled while isServiceEnabled returns
 * false.
 */
package com.fd.batterysaver;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import java.util.List;

public class AccessibilityServicePreference extends Preference {
	
    public AccessibilityServicePreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		setOnPreferenceClickListener(new AccessibilityClickListener(this));
    }

    final void openAccessibilitySettings() {
    	// The context is cast to SettingsActivity, so this preference must be hosted there; that
    	// activity runs the listener from onActivityResult.
    	Intent intent= new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
    	((SettingsActivity) getContext()).startForResult(intent, new AccessibilityChangeListener(this));
    }    

	/**
	 * Matches any enabled service whose id starts with this package name and "/", so any service
	 * from this package counts.
	 */
	public boolean isServiceEnabled() {

	    AccessibilityManager accessibilityManager = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
	    List<AccessibilityServiceInfo> enabledServices = accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityEvent.TYPES_ALL_MASK);
	
	    for (AccessibilityServiceInfo enabledService : enabledServices) {
	        if (enabledService.getId().startsWith(getContext().getPackageName() + "/")) {
	            return true;
	        }
	    }

	    return false;
	}    

	@Override
	public boolean shouldDisableDependents() {
		// Returning true disables every dependent preference, so they stay greyed out until a
		// service from this package is enabled.
		return !isServiceEnabled();
	}
  
}
