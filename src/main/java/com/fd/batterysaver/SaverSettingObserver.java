package com.fd.batterysaver;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Listens for changes in the system battery saver setting. If another app or the system itself
 * activates the battery saver, we listen for the change and hide the bars.
 */
class SaverSettingObserver extends ContentObserver {

  final SaverController controller;

  public SaverSettingObserver(SaverController controller, Handler handler) {
    super(handler);
    this.controller = controller;
  }

  @Override
  public void onChange(boolean selfChange) {
    // Reads the current value instead of trusting the callback, since onChange carries no new
    // value.
    if (controller.isSaverOn()) {
      controller.hideBars();
    } else {
      controller.showBars();
    }
    // The listener is optional; when set, it gets the state read right after the bars were
    // updated.
    if (controller.listener != null) {
      controller.listener.onStateChanged(controller.isSaverOn());
    }
  }
}
