/*
 * Turns a fired automation bundle into one of three app broadcasts. A "mode" of enable, disable or
 * toggle selects ACTION_ENABLE_, ACTION_DISABLE_ or ACTION_TOGGLE_BATTERY_SAVER, and any other
 * mode sends nothing.
 */
package com.fd.batterysaver.automation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class FireBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		final Bundle bundle = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
		final String modeValue = bundle.getString("mode");

		if ("enable".equals(modeValue))
		{
			context.sendBroadcast(new Intent("ACTION_ENABLE_BATTERY_SAVER"));
		}
		else if ("disable".equals(modeValue))
		{
			context.sendBroadcast(new Intent("ACTION_DISABLE_BATTERY_SAVER"));
		}
		else if ("toggle".equals(modeValue))
		{
			context.sendBroadcast(new Intent("ACTION_TOGGLE_BATTERY_SAVER"));
		}
	}
}
