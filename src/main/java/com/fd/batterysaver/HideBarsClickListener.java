/*
 * Opens the hide-bars setup instructions when the preference is clicked, and reports the click as
 * handled.
 */
package com.fd.batterysaver;

import android.preference.Preference;

class HideBarsClickListener implements Preference.OnPreferenceClickListener {

  final HideBarsSetupPreference preference;

  HideBarsClickListener(HideBarsSetupPreference p) {
    preference = p;
  }

  @Override
  public boolean onPreferenceClick(Preference preference) {
    this.preference.showInstructions();
    return true;
  }
}
