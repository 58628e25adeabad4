/*
 * Abstract holder of the battery saver state. notifyState pushes isActive to the single listener
 * and does nothing if none is set.
 */
package com.fd.batterysaver.events;

public abstract class StateSource
{
	public StateListener	listener;

	public void setListener(final StateListener listener)
	{
		this.listener = listener;
	}

	public abstract void apply(boolean enabled);

	public abstract boolean isActive();

	public abstract void start();

	public void notifyState()
	{
		if (listener != null)
		{
			listener.onStateChanged(isActive());
		}
	}
}
