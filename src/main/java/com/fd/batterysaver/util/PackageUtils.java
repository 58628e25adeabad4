package com.fd.batterysaver.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtils {

	/**
	 * The installed versionCode, or -1 when the package can't be read.
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Callers get -1 instead of an exception and must read it as an unknown version.
			return -1;
		}
	}
}
