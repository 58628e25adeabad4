/*
 * Opens the screen-trigger setup instructions when the preference is clicked, and reports the
 * click as handled so no further handling runs.
 */
package com.fd.batterysaver;

import android.preference.Preference;

class ScreenTriggerClickListener implements Preference.OnPreferenceClickListener {

  final ScreenTriggerSetupPreference preference;

  ScreenTriggerClickListener(ScreenTriggerSetupPreference p) {
    preference = p;
  }

  @Override
  public boolean onPreferenceClick(Preference preference) {
    this.preference.showInstructions();
    return true;
  }
}
