/*
 * Static helpers that query the device: build identity strings, permission checks, whether GPS or
 * Wi-Fi tethering is on, and whether the build looks like an emulator. The GPS and tethering
 * checks test their permission first and report false when it is missing, so callers cannot tell
 * "off" from "unknown".
 */
package com.fd.batterysaver.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;

public class DeviceUtils {
	private static int cachedValue = -1;

	public static boolean isHtc()
	{
		return Build.MANUFACTURER.toLowerCase().contains("htc") && !Build.MODEL.toLowerCase().contains("nexus");
	}

	public static boolean hasPermission(Context context, String permission) {
		// Also counts permissions held by the calling process, not only this app's own.
		int res = context.checkCallingOrSelfPermission(permission);
		return (res == PackageManager.PERMISSION_GRANTED);
	}

	public static boolean isSamsung() {
		return Build.MANUFACTURER.toLowerCase().contains("samsung");
	}

	public static boolean isWifiApEnabled(Context context) {
		if (!DeviceUtils.hasPermission(context,
				android.Manifest.permission.ACCESS_WIFI_STATE))
			return false;

		boolean apEnabled = false;
		final WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		try {
			// isWifiApEnabled is not part of WifiManager's public API, so it is called by
			// reflection. Any exception, such as the method being absent on this platform, leaves
			// apEnabled false.
			final Method method = wifiManager.getClass().getDeclaredMethod(
					"isWifiApEnabled");
			method.setAccessible(true);
			apEnabled = (Boolean) method.invoke(wifiManager);
		} catch (final Exception e) {
		}
		return apEnabled;
	}

	public static boolean isEmulator(Context context) {
		// Ignores context and checks only whether the product name contains "sdk".
		return Build.PRODUCT.contains("sdk");
	}

	public static boolean hasGpsEnabled(Context context) {
		boolean gpsEnabled = false;
		// Without fine location permission, this only writes a debug line and returns false.
		if (!hasPermission(context,
				android.Manifest.permission.ACCESS_FINE_LOCATION)) {
			Log.d("BatterySaver",
					"Does not have permission to check if GPS is enabled");
		} else {
			LocationManager locManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			gpsEnabled = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		}
		return gpsEnabled;
	}
}
