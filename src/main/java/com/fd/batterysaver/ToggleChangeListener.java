package com.fd.batterysaver;

import java.util.ArrayList;

import com.fd.batterysaver.events.Feature;
import com.fd.batterysaver.events.FeatureListener;

class ToggleChangeListener implements FeatureListener {

  final BatterySaverService service;

  ToggleChangeListener(BatterySaverService service) {
    this.service = service;
  }

  @Override
  public void onFeatureStateChanged(Feature source, boolean featureActivated) {
    // Any single feature turning on is enough to switch the saver on; the reason, if any, is
    // shown.
    if (featureActivated && !service.saverController.isActive()) {
      // we need to turn battery saver on
      service.saverController.apply(true);
      if (source.getReason() != null) service.showToast(source.getReason());
    }
    // The saver is switched off only when no module is still active, e.g. one of three turning off
    // keeps it on.
    if (!featureActivated) {
      // one feature has been turned off, see if we need to turn the saver off
      boolean anyActive = false;
      for (Feature m : (ArrayList<Feature>) service.modules) anyActive |= m.isActive();
      if (!anyActive && service.saverController.isActive()) {
        service.saverController.apply(false);
      }
    }
  }
}
