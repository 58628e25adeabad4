/*
 * Base for a battery-saver trigger: start hooks it to a context and state source, stop unhooks it,
 * and changes go to listener.
 */
package com.fd.batterysaver.events;

import android.content.Context;

public abstract class Feature
{
	public FeatureListener	listener;

	public Feature(final FeatureListener listener)
	{
		super();
		this.listener = listener;
	}

	public abstract void apply(boolean enabled);

	public abstract void start(Context context, StateSource state);

	public abstract void stop();

	public abstract boolean isActive();

	public abstract String getReason();
}
