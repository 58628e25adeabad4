/*
 * Lets the user pick enable, disable or toggle for an automation action and returns the choice to
 * the host app. onCreate inflates the layout, finds the three radio buttons and checks the one
 * named by the "mode" of any bundle passed in. finish reads the checked button back and sets a
 * result intent carrying a mode bundle, with the button label as the blurb.
 */
package com.fd.batterysaver.automation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;

import com.floriandraschbacher.batterysaver.pro.R;

public final class EditActivity extends Activity
{
	private RadioButton	enableButton;
	private RadioButton	disableButton;
	private RadioButton	toggleButton;

	// finished
	@Override
	public void finish()
	{
		// store information for plugin
		final Intent intent = new Intent();

		// If no button is checked, both values stay empty, so the result carries an empty mode
		// that FireBroadcastReceiver ignores.
		String text = "";
		String modeValue = "";

		if (toggleButton.isChecked())
		{
			text = toggleButton.getText().toString();
			modeValue = "toggle";
		}
		else if (enableButton.isChecked())
		{
			text = enableButton.getText().toString();
			modeValue = "enable";
		}
		else if (disableButton.isChecked())
		{
			text = disableButton.getText().toString();
			modeValue = "disable";
		}

		final Bundle bundle = BundleFactory.createBundle(modeValue);
		intent.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", bundle);
		intent.putExtra("com.twofortyfouram.locale.intent.extra.BLURB", text);

		// done
		setResult(RESULT_OK, intent);
		super.finish();
	}

	// activity
	@Override
	protected void onCreate(final Bundle instance)
	{
		super.onCreate(instance);

		// get extras
		final Bundle extraData = getIntent().getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");

		// retrieve previous state
		setContentView(R.layout.automation_edit);

		enableButton = findViewById(R.id.mode_enable);
		disableButton = findViewById(R.id.mode_disable);
		toggleButton = findViewById(R.id.mode_toggle);

		// With no stored bundle, or an unknown mode, this code checks no button.
		if (extraData != null)
		{
			final String mode = extraData.getString("mode");

			if ("enable".equals(mode))
			{
				enableButton.setChecked(true);
			}
			else if ("disable".equals(mode))
			{
				disableButton.setChecked(true);
			}
			else if ("toggle".equals(mode))
			{
				toggleButton.setChecked(true);
			}
		}
	}
}
