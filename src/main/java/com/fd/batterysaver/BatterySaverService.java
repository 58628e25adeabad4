/*
 * Runs the battery saver as an accessibility service. On connect it sets its event filter,
 * upgrades stored settings, wipes them when the app is not purchased, and then starts a
 * SaverController followed by the feature modules. Each module gets the shared
 * ToggleChangeListener and the started controller. Incoming events go to the EventBus, and on
 * destroy every module is stopped and the bus cleared.
 */
package com.fd.batterysaver;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Toast;

import com.fd.batterysaver.events.EventBus;
import com.fd.batterysaver.events.Feature;
import com.fd.batterysaver.events.FeatureListener;
import com.fd.batterysaver.events.StateListener;
import com.fd.batterysaver.events.StateSource;
import com.fd.batterysaver.features.ActionFeature;
import com.fd.batterysaver.features.AppFeature;
import com.fd.batterysaver.features.BatteryLevelFeature;
import com.fd.batterysaver.features.NotificationFeature;
import com.fd.batterysaver.features.PowerFeature;
import com.fd.batterysaver.features.ScreenOffTrigger;
import com.fd.batterysaver.features.TimeTrigger;
import com.fd.batterysaver.features.ToggleTrigger;
import com.fd.batterysaver.util.AppUtils;
import com.fd.batterysaver.util.DeviceUtils;
import com.fd.batterysaver.util.Logger;
import com.fd.batterysaver.util.Prefs;
import com.floriandraschbacher.batterysaver.pro.R;

import java.util.ArrayList;
import java.util.Iterator;

public class BatterySaverService extends AccessibilityService {

	/**
	 * Holds the modules created in loadModules; it is null until onServiceConnected has run.
	 */
	ArrayList modules;
	StateSource saverController;

	private Prefs settings;

	/**
	 * Handed to the controller in startModules.
	 */
	private StateListener moduleCallback = new SaverStateBroadcaster(this);

	private void startModules() {
		saverController = new SaverController(this);
		saverController.setListener(moduleCallback);
		// The controller is started before the modules, so they find it ready.
		saverController.start();
		
		loadModules();
	}
	
	private FeatureListener eventListener = new ToggleChangeListener(this);
	
	private void loadModules() {
		modules = new ArrayList();
		
		// ToggleTrigger is loaded in every case; the other seven modules are loaded only when
		// AppUtils.isPurchased is true.
		modules.add(new ToggleTrigger(eventListener));
		
		if (AppUtils.isPurchased(this)) {
			modules.add(new NotificationFeature(eventListener));
			modules.add(new AppFeature(eventListener));
			modules.add(new BatteryLevelFeature(eventListener));
			modules.add(new ScreenOffTrigger(eventListener));
			modules.add(new TimeTrigger(eventListener));
			modules.add(new PowerFeature(eventListener));
			modules.add(new ActionFeature(eventListener));
		}
		
		// Modules start in the order they were added, each with this service and the
		// already-started controller.
		Iterator iterator = modules.iterator();
		while (iterator.hasNext()) {
			((Feature) iterator.next()).start(this, saverController);
		}
		
	}
	
	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		
		EventBus.getInstance(this).dispatchEvent(this, event);
		
		// Debug mode works once: after the first event's tree is logged it is switched off, and
		// the text from Logger.dump is placed on the clipboard.
		if(Logger.isDebug()) { // DUMP NODES ON BATTERY SAVER TOGGLE
			dumpNodeTree(event.getSource(), 0);
			Logger.setDebug(false);
			String dump = Logger.dump();
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText(null, dump);
			clipboard.setPrimaryClip(clip);
		}
				
	}

	@Override
	public void onInterrupt() {
	}	
	
    private void dumpNodeTree(AccessibilityNodeInfo info, int level) {

    	// The prefix doubles rather than grows by one step per level: level 0 gives "-->", level 1
    	// "---->" and level 2 "-------->", so the dash count is 2 to the power level+1.
    	String spacing = "--";
    	for(int i = 0; i < level; i++) {
    		spacing += spacing;
    	}
    	spacing += ">";
    	
        // A null node, such as an event without a source or a child that could not be fetched, is
        // logged and not descended into.
        if (info == null) {
            Logger.log(this, spacing + " NULL");

            return;
        }
        

        Logger.log(this, spacing + (info.getText() != null ? info.getText().toString() + " (" + info.getClassName() + ")" + "(" + info.getChildCount() + " children)" : "No Text (" + info.getClassName() + ")" + "(" + info.getChildCount() + " children)"));
        for (int i = 0; i < info.getChildCount(); i++) {
            dumpNodeTree(info.getChild(i), level+1);
        }

   }
	
	@Override
	public void onDestroy() {
		
		// modules is null when the service is destroyed before onServiceConnected.
		if(modules != null) {
			for(Feature feature : (ArrayList<Feature>) modules) {
				feature.stop();
			}
		}
				
		// The bus is cleared even when no modules were started.
		EventBus.getInstance(this).unregisterAll();
	}
	
	
  
	/**
	 * The toast reads the reason_sentence string, a space, then the given reason.
	 */
	final void showToast(String reason) {
		String intro = getString(R.string.reason_sentence);
      	Toast.makeText(this, intro + " " + reason, Toast.LENGTH_SHORT).show();
      }
	

	@Override
	public void onServiceConnected() {
		
		if(DeviceUtils.isEmulator(this)) {
			Logger.log(this, "Running on emulator");
		}
		
		AccessibilityServiceInfo info = new AccessibilityServiceInfo();
		// Only window state change events are delivered, with no delay between notifications.
		info.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
		info.notificationTimeout = 0L;
		info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
		setServiceInfo(info);
		
		settings = new Prefs(this);
		// Settings are upgraded, and cleared when there is no purchase, before any module is
		// started.
		settings.upgradeIfNeeded();
		
		if(!AppUtils.isPurchased(this)) {
			settings.clearAll();
		}
		
		startModules();
		
	}
	
}
