package com.fd.batterysaver;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * Setup entry for the screen trigger; below API 23 it has no click action and never disables its
 * dependents.
 */
public class ScreenTriggerSetupPreference extends Preference {

    boolean permissionGranted = false;
	
    public ScreenTriggerSetupPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			setOnPreferenceClickListener(new ScreenTriggerClickListener(this));
		}
    }

    final void showInstructions() {
    	
		// Records the grant state before the dialog, so the dismiss listener can see whether it
		// changed.
		permissionGranted = hasSecurePermission();
	
		SetupDialogFragment df = new SetupDialogFragment();
	
		df.setDismissListener(new ScreenTriggerDismissListener(this));
		df.show(((Activity) getContext()).getFragmentManager(), "Instructions");
	
	}

	final boolean hasSecurePermission() {
		if (getContext().checkCallingOrSelfPermission(
				"android.permission.WRITE_SECURE_SETTINGS") == PackageManager.PERMISSION_GRANTED) {
	
			return true;
		} else {
			return false;
		}
	}    

	/**
	 * Dependents are disabled only on API 23 and up while WRITE_SECURE_SETTINGS is missing.
	 */
	@Override
	public boolean shouldDisableDependents() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasSecurePermission();
	}
	
}
