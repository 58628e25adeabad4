/*
 * Collects debug lines in an in-memory buffer while debug logging is on, mirrors each one to
 * logcat, and hands the text out through dump, which also empties the buffer. init runs once per
 * process, may ask for storage write permission, and records device, locale, screen, app version
 * and signing certificate details through logDeviceInfo. Every line goes through append, which
 * stamps it with the current time. log and logDeviceInfo do nothing unless setDebug(true) was
 * called first.
 */
package com.fd.batterysaver.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Logger {

	private static boolean debugEnabled = false;
	private static boolean infoLogged = false;
	/**
	 * Static and shared by all callers; once set it makes init a one-shot for the life of the
	 * process.
	 */
	private static boolean initialized = false;
	/**
	 * Grows while debug logging is on; dump empties it.
	 */
	static StringBuilder buffer = new StringBuilder();

	/**
	 * Requests the WRITE_EXTERNAL_STORAGE permission if logging is enabled and it is not granted,
	 * and logs the environment. Only runs once.
	 * @param context activity context
	 */
	public static void init(Context context) {
		if (!initialized) {
            // requestPermissions needs an Activity, so the context passed here must be one
            // whenever debug is on.
            if (debugEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ((Activity) context).requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            0);
                }

            }
            // Called even with debug off, when it returns at once. Because initialized is set
            // regardless, device info is not logged if debug is switched on only after init.
            logDeviceInfo(context);
			initialized = true;
		}
	}

	/**
	 * Append a message, prefixed with the owner's class and description,
	 * to the buffer if logging is enabled.
	 */
	public static synchronized void log(Object owner, String string) {
		// The prefix is the owner's simple class name, a colon, its toString and five spaces, so
		// owner must not be null.
		if (debugEnabled)
			append(owner.getClass().getSimpleName() + ":" + owner.toString() + "     " + string);
	}

	/**
	 * Shares the class lock with log, so a single entry is appended whole even when several
	 * threads log at once.
	 */
	private static synchronized void append(String string) {
		Log.d("LOGGER", string);
		Date date = Calendar.getInstance().getTime();
		// Display a date in day, month, year format
		DateFormat formatter = new SimpleDateFormat("dd-MM-yyy HH:mm:ss z");
		String today = formatter.format(date);

		// Each entry starts with a newline, so the dumped text begins with an empty line and then
		// has one entry per line.
		String entry = "\n" + today + "     " + string;
		buffer.append(entry);
	}

	/**
	 * Enable or disable logging.
	 *
	 * @param enable enable (debug) logging to buffer
	 */
	public static void setDebug(boolean enable) {
		// Turning debug off stops new entries but keeps what the buffer already holds until dump
		// is called.
		debugEnabled = enable;
	}

	public static boolean isDebug() {
		return debugEnabled;
	}

	public static String dump() {
		String dump = buffer.toString();
		// Clearing right after the read hands each buffered entry out once.
		buffer.setLength(0);
		return dump;
	}

	/**
	 * Log device info
	 * @param context application context
	 */
	@SuppressLint("NewApi")
	public static void logDeviceInfo(Context context) {
		if (!debugEnabled)
			return;

		append("Device: ");
		append("Manufacturer: " + Build.MANUFACTURER);
		append("Model: " + Build.MODEL);
		append("Version: " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")");
		// The version code of a fixed external package is logged when that package is installed;
		// otherwise the line is just skipped.
		try {
			PackageInfo playServicesInfo = context.getPackageManager().getPackageInfo(
					"com.google.android.gms",  0);
			append("Play Service Version: " + playServicesInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			// play services not installed
		}
		Locale l = context.getResources().getConfiguration().locale;
		append("Locale: " + l.getLanguage() + " (" + l.getCountry() + ")");
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			// The screen, install time and update time lines are added only on Ice Cream Sandwich
			// and later; older releases log name, activity, version and certificates only.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				Configuration c = context.getResources().getConfiguration();
				String orientStr = "unknown";
				// Orientations other than portrait and landscape stay "unknown".
				switch (c.orientation) {
				case Configuration.ORIENTATION_PORTRAIT:
					orientStr = "port";
					break;
				case Configuration.ORIENTATION_LANDSCAPE:
					orientStr = "land";
					break;
				}

				append("Screen (reliable): sw" + c.smallestScreenWidthDp + "dp-" + orientStr);

				append("App: ");
				append("Name: "
						+ context.getString(info.applicationInfo.labelRes));
				// This is the context's simple class name, which names the activity when init
				// received an Activity.
				append("Activity: " + context.getClass().getSimpleName());
				append("Version: " + info.versionName + " ("
						+ info.versionCode + ")");
				// Install and update times are logged as raw epoch milliseconds.
				append("Installed: " + info.firstInstallTime);
				append("Updated: " + info.lastUpdateTime);
				logCertificates(context);
			} else {

				append("App: ");
				append("Name: "
						+ context.getString(info.applicationInfo.labelRes));
				append("Activity: " + context.getClass().getSimpleName());
				append("Version: " + info.versionName + " ("
						+ info.versionCode + ")");
				logCertificates(context);
			}

		} catch (Exception e) {
			// Any exception in the app section, including one from logCertificates, ends it with
			// this single line; lines appended earlier stay in the buffer.
			append("Could not get app infos: " + e.toString());
		}
	}

	private static void logCertificates(Context context)
			throws PackageManager.NameNotFoundException {
		// GET_SIGNATURES is needed for the signatures array to be filled in.
		Signature[] sigs = context.getPackageManager().getPackageInfo(
				context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
		if (sigs == null) {
			append("No signature found");
		} else {
			for (Signature sig : sigs) {
				byte[] rawCert = sig.toByteArray();
				InputStream certStream = new ByteArrayInputStream(rawCert);

				try {
					// Each signature is parsed as an X.509 certificate; one that fails to parse is
					// skipped without a line.
					CertificateFactory certFactory = CertificateFactory
							.getInstance("X509");
					X509Certificate x509Cert = (X509Certificate) certFactory
							.generateCertificate(certStream);
					append("Certificate Subject: "
							+ x509Cert.getSubjectDN());
					append("Certificate Issuer: "
							+ x509Cert.getIssuerDN());
					append("Certificate Serial Number: "
							+ x509Cert.getSerialNumber());
				} catch (CertificateException e) {
				}
			}
		}
	}

}
