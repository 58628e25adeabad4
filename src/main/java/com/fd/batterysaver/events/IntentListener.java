/*
 * Callback the dispatcher invokes with each broadcast for a registered action.
 */
package com.fd.batterysaver.events;

import android.content.Intent;

public interface IntentListener
{
	void onIntent(Intent intent);
}
