/*
 * Receives a feature's request to turn battery saver on or off.
 */
package com.fd.batterysaver.events;

public interface FeatureListener
{
	void onFeatureStateChanged(Feature feature, boolean activate);
}
