/*
 * Answers a create-shortcut request at once, with no UI. The result intent describes a shortcut
 * that opens ToggleActivity with the enable mode extra, labelled with shortcut_enable_label and
 * using the icon3 drawable. The activity then finishes.
 */
package com.fd.batterysaver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.floriandraschbacher.batterysaver.pro.R;

public class EnableShortcutCreatorActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Create a shortcut Intent
		Intent shortcutIntent = new Intent(getApplicationContext(),
		  ToggleActivity.class);
		shortcutIntent.putExtra(ToggleActivity.EXTRA_MODE, ToggleActivity.VALUE_ENABLE);
		// NEW_TASK starts ToggleActivity in its own task, and NO_HISTORY keeps it off the back
		// stack; it finishes in onCreate in any case.
		shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
		
		// Set up the container intent
		Intent intent = new Intent();
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
		  getString(R.string.shortcut_enable_label));
		Parcelable iconResource = Intent.ShortcutIconResource.fromContext(
		  getApplicationContext(),
		  R.drawable.icon3 // Icon resource
		);
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
		
		// Return the container intent
		setResult(RESULT_OK, intent);
		finish();
		
	}
}
