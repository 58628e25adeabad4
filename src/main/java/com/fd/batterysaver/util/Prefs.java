/*
 * Thin wrapper around the app's default SharedPreferences that takes string resource ids and
 * resolves them to keys through the context on each call. Missing keys return fixed fallbacks:
 * empty string, false, -1 or an empty set. Every put commits synchronously. upgradeIfNeeded fills
 * in XML defaults when no version has been stored yet and resets the wakeup settings for versions
 * below 9.
 */
package com.fd.batterysaver.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.floriandraschbacher.batterysaver.pro.R;

import java.util.HashSet;
import java.util.Set;

public class Prefs {

	private Context context;
	private static boolean  defaultsSet = false;

	public Prefs(Context context) {
		this.context = context;
	}

	private SharedPreferences getPrefs() {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public SharedPreferences.Editor edit() {
		return getPrefs().edit();
	}

	public String getString(int keyId) {
		// A missing key yields an empty string, not null.
		return getPrefs().getString(context.getString(keyId), "");
	}

	public void putInt(int keyId, int value) {
		SharedPreferences.Editor edit = edit();
		edit.putInt(context.getString(keyId), value);
		edit.commit();
	}

	public void putString(int keyId, String value) {
		SharedPreferences.Editor edit = edit();
		edit.putString(context.getString(keyId), value);
		edit.commit();
	}

	public void putBoolean(int keyId, boolean value) {
		SharedPreferences.Editor edit = edit();
		edit.putBoolean(context.getString(keyId), value);
		edit.commit();
	}

    /**
     * Unlike the other setters, this one takes the raw key string rather than a resource id.
     */
    public void putStringSet (String key, Set<String> values)
    {
        SharedPreferences.Editor edit = edit();
        edit.putStringSet(key, values);
        edit.commit();
    }

	/**
	 * Upgrade settings if needed.
	 */
	public void upgradeIfNeeded() {
		// A missing last-version key means no version has been stored yet. setDefaultValues then
		// fills keys from the preferences XML without overwriting stored values.
		if (!contains(R.string.pref_key_last_version)) {
			// new install or upgrade with no preferences saved
			PreferenceManager.setDefaultValues(context,
					R.xml.preferences, false);
			defaultsSet = true;
		}

		// get last and current version
		int lastVersion = getInt(R.string.pref_key_last_version);
		int currentVersion = PackageUtils.getVersionCode(context);

		// For example, last version 8 and current 12 set the interval to 1800 and the duration to
		// 120 seconds; a last version of 9 or later leaves them alone.
		if (lastVersion < currentVersion && lastVersion < 9) {
			if (lastVersion < 9) {
				putString(R.string.pref_key_screen_off_wakeup_interval,
						"1800");
				putString(R.string.pref_key_screen_off_wakeup_duration,
						"120");
			}
		}

		// set last version
		putInt(R.string.pref_key_last_version, currentVersion);
	}

	public boolean getBoolean(int keyId) {
		return getPrefs().getBoolean(context.getString(keyId), false);
	}

	public int getInt(int keyId) {
		// The -1 fallback is the same value TimeTrigger treats as "no time set".
		return getPrefs().getInt(context.getString(keyId), -1);
	}

	public void clearAll() {
		SharedPreferences.Editor edit = edit();
		edit.clear();
		edit.commit();
	}

    public Set<String> getStringSet(int keyId)
    {
        // A missing key gives a new, empty, modifiable set.
        return getPrefs().getStringSet(context.getString(keyId), new HashSet<String>());
    }

	public boolean contains(int keyId) {
		return getPrefs().contains((context.getString(keyId)));
	}

}
