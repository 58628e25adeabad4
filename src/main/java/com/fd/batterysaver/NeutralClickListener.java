/*
 * Forwards neutral button clicks to the preference's onNeutralClick; because it is set directly on
 * the button, the dialog stays open.
 */
package com.fd.batterysaver;

import android.view.View;

class NeutralClickListener implements View.OnClickListener {

  final NeutralButtonPreference preference;

  NeutralClickListener(NeutralButtonPreference p) {
    preference = p;
  }

  @Override
  public void onClick(View v) {
    preference.onNeutralClick();
  }
}
