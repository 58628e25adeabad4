/*
 * Debug entry: a click switches Logger to debug mode and broadcasts the toggle action, so the next
 * event BatterySaverService receives has its node tree copied to the clipboard.
 */
package com.fd.batterysaver;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.util.AttributeSet;

import com.fd.batterysaver.util.Logger;

public class TestPreference extends Preference {

	public TestPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onClick() {
		Logger.init(getContext());
		Logger.setDebug(true);
		getContext().sendBroadcast(new Intent("ACTION_TOGGLE_BATTERY_SAVER"));
	}
}
