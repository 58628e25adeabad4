/*
 * When the saver state changes, applies the new state to every Feature in the service's module
 * list, in list order.
 */
package com.fd.batterysaver;

import com.fd.batterysaver.events.Feature;
import com.fd.batterysaver.events.StateListener;

import java.util.ArrayList;

class SaverStateBroadcaster implements StateListener {

  final BatterySaverService service;

  SaverStateBroadcaster(BatterySaverService service) {
    this.service = service;
  }

  @Override
  public void onStateChanged(boolean isOn) {
    for (Feature m : (ArrayList<Feature>) service.modules) {
      m.apply(isOn);
    }
  }
}
