/*
 * A settings entry whose dependents stay disabled until the app holds WRITE_SECURE_SETTINGS. The
 * constructor attaches a HideBarsClickListener. showInstructions records whether the permission is
 * held at that moment and then shows a SetupDialogFragment with a HideBarsDismissListener
 * attached.
 */
package com.fd.batterysaver;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.Preference;
import android.util.AttributeSet;

public class HideBarsSetupPreference extends Preference {

    boolean permissionGranted = false;
	
    public HideBarsSetupPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		setOnPreferenceClickListener(new HideBarsClickListener(this));
    }

    final void showInstructions() {
    	
		permissionGranted = hasSecurePermission();
	
		SetupDialogFragment df = new SetupDialogFragment();
	
		df.setDismissListener(new HideBarsDismissListener(this));
		// The context is cast to Activity, so the preference must be hosted by one.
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

	@Override
	public boolean shouldDisableDependents() {
		return !hasSecurePermission();
	}
	
}
