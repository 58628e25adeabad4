/*
 * Routes accessibility events from the system UI and settings windows to SaverController, but only
 * while a saver change is pending. A confirmation-title event clicks the confirm button, and a
 * settings-title event toggles the switch.
 */
package com.fd.batterysaver;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

import com.fd.batterysaver.util.Logger;
import com.fd.batterysaver.events.AccessibilityListener;
import com.fd.batterysaver.events.EventKey;

class SettingsWindowListener implements AccessibilityListener {

  final SaverController controller;

  SettingsWindowListener(SaverController c) {
    controller = c;
  }

  @Override
  public void onAccessibilityEvent(
      EventKey eventKey, AccessibilityService service, AccessibilityEvent event) {
    if (eventKey.getText().equals(controller.confirmationTitle)
        && controller.awaitingSettings) {
      Logger.log(this, "Confirmation title found");
      controller.clickConfirmButton(event);
      // Clearing the flag here means only one window is handled per pending change.
      controller.awaitingSettings = false;
    } else if (eventKey.getText().equals(controller.settingsTitle)
        && controller.awaitingSettings) {
      Logger.log(this, "Settings title found");
      controller.handleSettingsWindow(service, event);
      controller.awaitingSettings = false;
    }
  }
}
