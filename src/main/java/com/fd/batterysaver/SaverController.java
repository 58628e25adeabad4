/*
 * Turns the system low_power setting on or off and reports its state. apply goes through setSaver,
 * which picks one of three routes. With WRITE_SECURE_SETTINGS it writes the setting directly.
 * Otherwise it opens the battery saver settings screen above API 22, or sends a broadcast, and
 * sets awaitingSettings. SettingsWindowListener then reacts to EventBus accessibility events whose
 * window titles match those loaded in start, and clicks the switch or the confirm button. start
 * must run before apply, because it creates settingsHelper and registers SaverSettingObserver,
 * which hides or shows the bars whenever low_power changes.
 */
package com.fd.batterysaver;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.Toast;

import com.fd.batterysaver.util.DeviceUtils;
import com.fd.batterysaver.util.Logger;
import com.fd.batterysaver.util.Prefs;
import com.fd.batterysaver.events.AccessibilityListener;
import com.fd.batterysaver.events.EventBus;
import com.fd.batterysaver.events.StateSource;
import com.floriandraschbacher.batterysaver.pro.R;

import java.util.ArrayList;
import java.util.List;

/** Provides information about the current system state, issues commands to change it */
public class SaverController extends StateSource {

  private Context context;
  /**
   * Child-index path from the settings window root to the switch; null until the first successful
   * search, then cached and reused.
   */
  private ArrayList switchPath;
  String confirmationTitle;
  String settingsTitle;
  /**
   * Set whenever a settings screen or broadcast is issued; SettingsWindowListener acts only while
   * it is true and clears it after handling one window.
   */
  boolean awaitingSettings = false;
  private AccessibilityListener windowListener = new SettingsWindowListener(this);
  private Prefs settingsHelper;
  private SaverSettingObserver settingsObserver;

  public SaverController(Context context) {
    this.context = context;
  }

  /**
   * Looks up a string resource by name in another installed package and returns the literal "Not
   * found" when the package or string is missing; that text then becomes the window title that is
   * listened for.
   */
  private String loadRemoteString(String id, String pkg) {
    Resources res = null;
    try {
      res = context.getPackageManager().getResourcesForApplication(pkg);
    } catch (Exception e) {
      // not found, ignore
    }
    if (res == null) {
      Logger.log(this, "Res not found: " + pkg);
      return "Not found";
    }
    int resId = res.getIdentifier(id, "string", pkg);
    if (resId == 0) {
      Logger.log(this, "String not found: " + id);
      return "Not found";
    }
    return res.getString(resId);
  }

  /**
   * Returns a path from this node to the first present switch. If no switch is present, returns
   * null.
   */
  private ArrayList findSwitchPath(AccessibilityNodeInfo node) {
    if (node == null) return null;

    // Matches any class name containing "switch", ignoring case; the match is clicked at once, so
    // the first search also toggles it.
    if (node.getClassName().toString().toLowerCase().contains("switch")) {
      node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
      node.recycle();
      return new ArrayList();
    } else {
      // Searches depth-first in child order and the first match wins. Each level prepends its
      // child index, so a switch at child 3 of child 1 yields [1, 3].
      for (int i = 0; i < node.getChildCount(); i++) {
        ArrayList path = findSwitchPath(node.getChild(i));
        if (path != null) {
          node.recycle();
          path.add(0, i);
          return path;
        }
      }
    }
    node.recycle();
    return null;
  }

  /**
   * In the battery saver settings window, either searches for a switch or toggles the one found
   * before, then goes back
   */
  void handleSettingsWindow(AccessibilityService service, AccessibilityEvent event) {
    // The first visit searches and records the path; later visits replay the cached path without
    // searching.
    if (switchPath == null) {
      ArrayList path = findSwitchPath(event.getSource());
      if (path == null) {
        Logger.log(this, "No switch found");
      } else {
        Logger.log(this, "Path: " + path.toString());
        switchPath = path;
      }
    } else {
      performSwitchPath(event.getSource(), switchPath);
    }
    // Back is pressed whether or not a switch was found, leaving the settings screen.
    service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
  }

  /** Clicks the first non-cancel button in the battery saver confirmation dialog */
  void clickConfirmButton(AccessibilityEvent event) {
    // Any exception while reading or clicking nodes, such as a missing source or missing text, is
    // logged and ends the attempt.
    try {
      AccessibilityNodeInfo node = event.getSource();
      for (int i = 0; i < node.getChildCount(); i++) {
        AccessibilityNodeInfo child = node.getChild(i);
        if (child != null) {
          // A button is chosen by its class and by text that differs from the platform cancel
          // label.
          if (child.getClassName().equals(Button.class.getName())
              && !child
                  .getText()
                  .toString()
                  .equals(context.getString(android.R.string.cancel))) {
            Logger.log(this, "Button found: " + child.getText().toString());
            child.performAction(AccessibilityNodeInfo.ACTION_CLICK);
            child.recycle();
            // The bars are hidden only after a confirm button was actually clicked.
            hideBars();
            break;
          }
          child.recycle();
        }
      }
      node.recycle();
    } catch (Exception e) {
      Logger.log(this, "Error while clicking activate: " + e.toString());
    }
  }

  /** Clicks the switch found on the given path */
  private void performSwitchPath(AccessibilityNodeInfo node, List path) {
    // An empty path means this node is the switch; for example, [1, 3] clicks child 3 of child 1
    // of the root.
    if (path.size() == 0) {
      node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
    } else {
      performSwitchPath(node.getChild(((int) path.get(0))), path.subList(1, path.size()));
    }
    // Each node along the path is recycled after its child call returns.
    node.recycle();
  }

  /**
   * Activate or deactivate battery saver. On newer devices that don't provide WRITE_SECURE_SETTINGS
   * permission, the user needs to manually confirm the system choice to activate. Therefore we open
   * the system settings and either search for the toggle or use the one found in a previous search.
   */
  private void setSaver(boolean active) {
    // Does nothing when the requested state already matches low_power.
    if (active == isSaverOn()) return;

    // While the device is plugged in, except on HTC, Samsung or emulators, only a warning toast is
    // shown and the state is left unchanged.
    if (isCharging()
        && !DeviceUtils.isHtc()
        && !DeviceUtils.isSamsung()
        && !DeviceUtils.isEmulator(context)) {
      Toast.makeText(
              context,
              context.getString(R.string.charging_warning),
              Toast.LENGTH_LONG)
          .show();
    } else {
      Log.d("Battery", "Changing Saver: " + (active ? 1 : 0));
      // Routes are tried in order: a direct write with the permission, else the settings screen
      // above API 22, else the broadcast.
      if (hasSecureSettingsPermission()) {
        writeLowPowerSetting(active);
      } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
        openSaverSettings(active);
      } else {
        sendSaverBroadcast(active);
      }
      // Turning off restores the bars at once; turning on hides them later, through the confirm
      // click or the setting observer.
      if (!active) showBars();
    }
  }

  private void sendSaverBroadcast(boolean activate) {
    // awaitingSettings is set here too, so a following confirmation window is handled.
    awaitingSettings = true;
    if (!activate) {
      context.sendBroadcast(new Intent("PNW.stopSaver"));
    } else {
      context.sendBroadcast(new Intent("PNW.startSaver"));
    }
  }

  private void writeLowPowerSetting(boolean active) {
    Settings.Global.putInt(context.getContentResolver(), "low_power", active ? 1 : 0);
  }

  /** Returns whether power saving is currently active */
  final boolean isSaverOn() {
    try {
      return Settings.Global.getInt(context.getContentResolver(), "low_power") == 1;
    } catch (Settings.SettingNotFoundException e) {
      return false;
    }
  }

  /** Opens the battery saver system settings */
  private void openSaverSettings(boolean activate) {
    awaitingSettings = true;
    Intent openSettings = new Intent("android.settings.BATTERY_SAVER_SETTINGS");
    openSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(openSettings);
  }

  private boolean isCharging() {
    Intent batteryState =
        context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    // Reads the sticky battery intent. A "plugged" value of 0 means on battery, so a missing extra
    // (-1) counts as charging, while a null intent counts as not charging.
    return batteryState != null && batteryState.getIntExtra("plugged", -1) != 0;
  }

  final void hideBars() {
    // Needs both the permission and the user's hide-bars preference; "immersive.full=*" applies
    // full immersive mode to every app.
    if (hasSecureSettingsPermission()
        && settingsHelper.getBoolean(
            R.string.pref_key_hide_bars)) {
      Settings.Global.putString(
          context.getContentResolver(), "policy_control", "immersive.full=*");
    }
  }

  final void showBars() {
    if (hasSecureSettingsPermission()) {
      // An empty policy_control clears the immersive rule.
      Settings.Global.putString(context.getContentResolver(), "policy_control", "");
    }
  }

  /** Checks whether the WRITE_SECURE_SETTINGS permission has been granted to this application */
  private boolean hasSecureSettingsPermission() {
    return context.checkCallingOrSelfPermission("android.permission.WRITE_SECURE_SETTINGS")
        == PackageManager.PERMISSION_GRANTED;
  }

  @Override
  public void start() {
    settingsHelper = new Prefs(context);
    confirmationTitle =
        loadRemoteString("battery_saver_confirmation_title", "com.android.systemui");
    settingsTitle = loadRemoteString("battery_saver", "com.android.settings");
    settingsObserver = new SaverSettingObserver(this, new Handler());
    // Watches the low_power URI, including descendants, so changes made by the system or other
    // apps also reach SaverSettingObserver.
    context
        .getContentResolver()
        .registerContentObserver(
            Settings.Global.getUriFor("low_power"), true, settingsObserver);
    // The same listener is registered for both packages and tells the windows apart by comparing
    // the event title.
    EventBus.getInstance(context)
        .addServiceListener("com.android.systemui", confirmationTitle, windowListener);
    EventBus.getInstance(context)
        .addServiceListener("com.android.settings", settingsTitle, windowListener);
  }

  @Override
  public void apply(boolean state) {
    setSaver(state);
  }

  @Override
  public boolean isActive() {
    return isSaverOn();
  }
}
