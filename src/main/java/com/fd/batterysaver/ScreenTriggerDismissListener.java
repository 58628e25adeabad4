/*
 * After the setup dialog closes, refreshes the preference's dependents and shows a confirmation
 * toast only when permissionGranted is false and hasSecurePermission now returns true.
 */
package com.fd.batterysaver;

import android.content.DialogInterface;
import android.widget.Toast;

import com.floriandraschbacher.batterysaver.pro.R;

class ScreenTriggerDismissListener implements DialogInterface.OnDismissListener {

  final ScreenTriggerSetupPreference preference;

  ScreenTriggerDismissListener(ScreenTriggerSetupPreference p) {
    preference = p;
  }

  @Override
  public void onDismiss(DialogInterface dialogInterface) {
    preference.notifyDependencyChange(preference.shouldDisableDependents());
    // This reuses the same confirmation string as the hide-bars setup.
    if (!preference.permissionGranted && preference.hasSecurePermission()) {
      Toast.makeText(
              preference.getContext(),
              preference.getContext().getString(R.string.hide_bars_setup_confirmation),
              Toast.LENGTH_LONG)
          .show();
    }
  }
}
