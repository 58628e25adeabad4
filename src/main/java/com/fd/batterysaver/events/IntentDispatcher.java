/*
 * Single receiver shared by EventBus for all intent actions. On each broadcast it looks up the
 * action in the bus's intentListeners map and calls the listeners registered for it in the order
 * they were added.
 */
package com.fd.batterysaver.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Iterator;

class IntentDispatcher extends BroadcastReceiver
{
	final EventBus	bus;

	// constructors
	IntentDispatcher(final EventBus bus)
	{
		super();
		this.bus = bus;
	}

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		final ArrayList list = (ArrayList) bus.intentListeners.get(intent.getAction());

		if (list != null)
		{
			final Iterator it = list.iterator();

			while (it.hasNext())
			{
				final IntentListener listener = (IntentListener) it.next();
				listener.onIntent(intent);
			}
		}
	}
}
