/*
 * Turns battery saver on from battery level or temperature. start loads prefs and subscribes a
 * BatteryChangedListener to battery-changed broadcasts through EventBus. The listener requests
 * saver on whenever meetsThresholds accepts the intent. isActive applies the same test to the
 * sticky battery intent, which it reads by registering a null receiver.
 */
package com.fd.batterysaver.features;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.fd.batterysaver.events.EventBus;
import com.fd.batterysaver.events.Feature;
import com.fd.batterysaver.events.FeatureListener;
import com.fd.batterysaver.events.IntentListener;
import com.fd.batterysaver.events.StateSource;
import com.fd.batterysaver.util.Prefs;
import com.floriandraschbacher.batterysaver.pro.R;

public class BatteryLevelFeature extends Feature
{
	private Context								context;
	private Prefs								settings;

	private StateSource							state;
	private IntentListener						batteryChangedListener	= new BatteryChangedListener(this);

	public BatteryLevelFeature(final FeatureListener listener)
	{
		super(listener);
	}

	// true when unplugged and the level equals the set percentage or the temperature reaches the set limit
	boolean meetsThresholds(final Intent intent)
	{
		// Any plugged value other than 0 counts as plugged, including the -1 default when the
		// extra is absent.
		final boolean plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) != 0;
		// Level and scale are floats, so the percentage is not truncated. Level 15 of scale 100
		// gives 15.0, which equals a setting of 15. Level 31 of scale 200 gives 15.5 and matches
		// no setting.
		final float level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		final float scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		// Temperature arrives in tenths of a degree; integer division turns 355 into 35.
		final int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1) / 10;
		final int percentage = settings.getInt(R.string.pref_key_enable_at_percentage);
		final int temperatureSetting = settings.getInt(R.string.pref_key_enable_at_temperature);

		// A setting of 0 or less turns that condition off.
		if (!plugged
				&& ((percentage > 0 && (level * 100 / scale == percentage)) || (temperatureSetting > 0 && (temperature >= temperatureSetting))))
		{
			return true;
		}

		return false;
	}

	@Override
	public void stop()
	{
		EventBus.getInstance(context).removeIntentListener("android.intent.action.BATTERY_CHANGED", batteryChangedListener);
	}

	@Override
	public void start(final Context context, final StateSource state)
	{
		this.context = context;
		this.state = state;

		this.settings = new Prefs(this.context);

		EventBus.getInstance(this.context).addIntentListener("android.intent.action.BATTERY_CHANGED", batteryChangedListener);
	}

	@Override
	public void apply(final boolean enabled)
	{
		// do nothing
	}

	@Override
	public boolean isActive()
	{
		final Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

		return intent == null ? false : meetsThresholds(intent);
	}

	@Override
	public String getReason()
	{
		return context.getString(R.string.reason_battery);
	}
}
