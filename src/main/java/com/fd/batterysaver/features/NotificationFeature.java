/*
 * Shows an ongoing notification while battery saver is off and the device is unplugged, if the
 * notification preference is on. start loads prefs, registers PreferenceListener on the default
 * shared preferences and calls apply with the state's current value. From then on, apply and the
 * listener show or cancel the notification. stop cancels it and unregisters the listener. The
 * feature never reports itself active.
 */
package com.fd.batterysaver.features;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.preference.PreferenceManager;

import com.fd.batterysaver.events.Feature;
import com.fd.batterysaver.events.FeatureListener;
import com.fd.batterysaver.events.StateSource;
import com.fd.batterysaver.util.Prefs;
import com.floriandraschbacher.batterysaver.pro.R;

public class NotificationFeature extends Feature
{
	Context													context;
	Prefs													settings;

	StateSource												state;

	private SharedPreferences.OnSharedPreferenceChangeListener	preferenceListener	= new PreferenceListener(this);

	public NotificationFeature(final FeatureListener listener)
	{
		super(listener);
	}

	final boolean isPlugged()
	{
		// Reads the sticky battery-changed intent by registering a null receiver. With no intent,
		// the device counts as unplugged.
		Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		return intent == null ? false : intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) != 0;
	}

	final void showNotification()
	{
		// build the ongoing notification
		final Notification.Builder builder = new Notification.Builder(context)
				.setSmallIcon(R.drawable.ic_power_saver)
				.setOngoing(true)
				.setShowWhen(false)
				.setVisibility(Notification.VISIBILITY_PUBLIC)
				.setColor(context.getResources().getColor(R.color.battery_saver_mode_color))
				.setContentTitle(context.getString(R.string.notification_title))
				.setContentText(context.getString(R.string.notification_message));

		// the broadcast that will be sent on user click: toggle power save mode
		final Intent intent = new Intent("ACTION_TOGGLE_BATTERY_SAVER");

		// set the pending intent
		builder.setContentIntent(PendingIntent.getBroadcast(context, 0, intent, 0));

		// get the notification manager and show the notification
		final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Fixed id 1 means repeated calls replace the one notification rather than adding more.
		// Tapping it broadcasts ACTION_TOGGLE_BATTERY_SAVER.
		notificationManager.notify(1, builder.build());
	}

	final void cancelNotification()
	{
		final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// cancelAll clears every notification this app has posted, not only id 1.
		notificationManager.cancelAll();
	}

	@Override
	public void stop()
	{
		cancelNotification();

		PreferenceManager.getDefaultSharedPreferences(context).unregisterOnSharedPreferenceChangeListener(preferenceListener);
	}

	@Override
	public void start(final Context context, final StateSource state)
	{
		this.context = context;
		this.state = state;
		this.settings = new Prefs(this.context);

		PreferenceManager.getDefaultSharedPreferences(this.context).registerOnSharedPreferenceChangeListener(preferenceListener);

		// Sets the initial notification state. This must come after settings is assigned, since
		// apply reads it.
		apply(this.state.isActive());
	}

	@Override
	public void apply(final boolean enabled)
	{
		final boolean show = settings.getBoolean(R.string.pref_key_notification);

		// Being enabled or plugged in cancels the notification. Otherwise it is shown only when
		// the preference is on, and a notification already shown stays in place when the
		// preference is off.
		if (enabled || isPlugged())
		{
			cancelNotification();
		}
		else
		{
			if (show)
			{
				showNotification();
			}
		}
	}

	@Override
	public boolean isActive()
	{
		return false;
	}

	@Override
	public String getReason()
	{
		return "";
	}
}
