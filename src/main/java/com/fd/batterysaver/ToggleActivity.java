/*
 * Sends one battery saver broadcast and finishes at once. Without a purchase it sends the toggle
 * action every time. With a purchase, a MODE extra of Enable or Disable picks the enable or
 * disable action, and any other value or a missing extra falls back to toggle.
 */
package com.fd.batterysaver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fd.batterysaver.util.AppUtils;

public class ToggleActivity extends Activity {

	public static String EXTRA_MODE = "MODE";
	public static String VALUE_ENABLE = "Enable";
	public static String VALUE_DISABLE = "Disable";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sendToggleBroadcast();

		finish();
	}

	private void sendToggleBroadcast() {
		
		String action = "ACTION_TOGGLE_BATTERY_SAVER";
		
		if(AppUtils.isPurchased(this)){
			if(getIntent().hasExtra(EXTRA_MODE)) {
				if(getIntent().getStringExtra(EXTRA_MODE).equals(VALUE_ENABLE)) {
					action = "ACTION_ENABLE_BATTERY_SAVER";
				} else if (getIntent().getStringExtra(EXTRA_MODE).equals(VALUE_DISABLE)) {
					action = "ACTION_DISABLE_BATTERY_SAVER";
				}
			}
		} 
		
		Intent intent = new Intent(action);
		sendBroadcast(intent);
	}
}
