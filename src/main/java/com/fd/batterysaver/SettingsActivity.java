/*
 * Shows the preference screen from R.xml.preferences with icon3 as the action bar logo.
 * Preferences can start another activity through it and get the result back through a single
 * pending callback.
 */
package com.fd.batterysaver;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.floriandraschbacher.batterysaver.pro.R;

@SuppressWarnings("deprecation")
public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
	}

	/**
	 * Only one callback is kept; a second startForResult before the first returns replaces it.
	 */
	private ActivityResultListener pendingCallback;
	
	public void startForResult(Intent intent, ActivityResultListener callback) {
	     pendingCallback = callback;
	     // Uses a fixed request code, which onActivityResult matches.
	     startActivityForResult(intent, 42);
	 }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    if (requestCode == 42) {
	      if (pendingCallback != null) {
	        pendingCallback.onResult(resultCode, data);
	        // Cleared after one use, so a repeated result for the same code is ignored.
	        pendingCallback = null;
	      }
	    }
	  }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setLogo(R.drawable.icon3);
		getActionBar().setDisplayUseLogoEnabled(true);
		
		
		addPreferencesFromResource(R.xml.preferences);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.registerOnSharedPreferenceChangeListener(this);

	}

}
