package com.fd.batterysaver.util;

import android.content.Context;

import appstore.BillingService;

public class AppUtils {

	/**
	 * The app's label as the launcher shows it.
	 */
	public static String getAppTitle(Context context) {
		// loadLabel gives a CharSequence that may carry styling; toString keeps only the plain
		// text.
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	/**
	 * Asks the app store's billing service whether this app's purchase is owned.
	 */
	public static boolean isPurchased(Context context) {
		// The ownership check is keyed by this app's package name.
		return BillingService.isOwned(context.getPackageName());
	}
}
