/*
 * Receives the current battery saver state when a StateSource notifies.
 */
package com.fd.batterysaver.events;

public interface StateListener
{
	void onStateChanged(boolean activated);
}
