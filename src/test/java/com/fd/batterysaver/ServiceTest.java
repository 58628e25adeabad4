/*
 * Tests the service's lifecycle and how it switches the saver. With the secure permission it
 * writes the global setting directly. Without it, it opens the system battery saver settings,
 * clicks the switch through accessibility events, and remembers the path to the switch for later
 * toggles. Connecting sets up the accessibility info and upgrades stored preferences. It loads
 * eight modules when the copy is paid; when it is not, it loads only the toggle and clears the
 * stored settings.
 */
package com.fd.batterysaver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Intent;
import android.os.BatteryManager;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.floriandraschbacher.batterysaver.pro.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The service's connect and destroy, saver switching, the toggle module. */
public class ServiceTest extends AppCase {

  @Test
  public void connectHandsOnInfoUpgradesSettingsAndStartsEveryModule() {
    shadowOf(app).grantPermissions(SECURE);
    connect(true);
    // The info the service configured is read by reflection from the service's private field.
    AccessibilityServiceInfo info = ReflectionHelpers.getField(service, "mInfo");
    assertEquals(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, info.eventTypes);
    assertEquals(AccessibilityServiceInfo.FEEDBACK_GENERIC, info.feedbackType);
    assertEquals(0L, info.notificationTimeout);
    // A fresh install has no last version, so the upgrade writes the wakeup interval default and
    // stores 10 as the last version.
    assertEquals("1800", prefs.getString(R.string.pref_key_screen_off_wakeup_interval));
    assertEquals(10, prefs.getInt(R.string.pref_key_last_version));
    assertEquals(8, service.modules.size());

    // After destroy the toggle broadcast no longer reaches the service, so the saver stays off.
    service.onDestroy();
    send("ACTION_TOGGLE_BATTERY_SAVER");
    assertFalse(saverOn());
  }

  @Test
  public void upgradeResetsWakeupsOnlyFromVersionsBeforeNine() {
    // Version 8 is below 9, so the interval is reset to 1800 and the duration to 120. At version 9
    // the user's 900 is kept, and the last version still moves to 10.
    prefs.putInt(R.string.pref_key_last_version, 8);
    prefs.putString(R.string.pref_key_screen_off_wakeup_interval, "900");
    prefs.upgradeIfNeeded();
    assertEquals("1800", prefs.getString(R.string.pref_key_screen_off_wakeup_interval));
    assertEquals("120", prefs.getString(R.string.pref_key_screen_off_wakeup_duration));

    prefs.putInt(R.string.pref_key_last_version, 9);
    prefs.putString(R.string.pref_key_screen_off_wakeup_interval, "900");
    prefs.upgradeIfNeeded();
    assertEquals("900", prefs.getString(R.string.pref_key_screen_off_wakeup_interval));
    assertEquals(10, prefs.getInt(R.string.pref_key_last_version));
  }

  @Test
  public void unpaidCopyLoadsTheToggleAloneAndClearsSettings() {
    prefs.putBoolean(R.string.pref_key_notification, true);
    connect(false);
    assertEquals(1, service.modules.size());
    assertFalse(prefs.getBoolean(R.string.pref_key_notification));
    assertFalse(prefs.contains(R.string.pref_key_last_version));
  }

  @Test
  public void toggleBroadcastFlipsTheSaverWhoeverSetItAndTellsEveryModule() {
    shadowOf(app).grantPermissions(SECURE);
    connect(true);
    prefs.putBoolean(R.string.pref_key_notification, true);
    assertEquals(1, notifications());
    send("ACTION_TOGGLE_BATTERY_SAVER");
    assertTrue(saverOn());
    assertEquals(0, notifications());
    send("ACTION_TOGGLE_BATTERY_SAVER");
    assertFalse(saverOn());
    assertEquals(1, notifications());

    // The saver is switched on outside the service by writing the setting directly. The
    // notification still goes away, and the next toggle starts from that state and turns the saver
    // off.
    Settings.Global.putInt(app.getContentResolver(), "low_power", 1);
    idle();
    assertEquals(0, notifications());
    send("ACTION_TOGGLE_BATTERY_SAVER");
    assertFalse(saverOn());
  }

  @Test
  public void barsHideWhileTheSaverIsOnOnlyWhenSet() {
    shadowOf(app).grantPermissions(SECURE);
    connect(false);
    send("ACTION_TOGGLE_BATTERY_SAVER");
    // Without the hide-bars preference the policy setting is never written. With it, turning the
    // saver on writes that value, and turning it off writes an empty string instead of removing
    // the key.
    assertNull(Settings.Global.getString(app.getContentResolver(), "policy_control"));
    send("ACTION_TOGGLE_BATTERY_SAVER");

    prefs.putBoolean(R.string.pref_key_hide_bars, true);
    send("ACTION_TOGGLE_BATTERY_SAVER");
    assertEquals("immersive.full=*", Settings.Global.getString(app.getContentResolver(), "policy_control"));
    send("ACTION_TOGGLE_BATTERY_SAVER");
    assertEquals("", Settings.Global.getString(app.getContentResolver(), "policy_control"));
  }

  @Test
  public void whileChargingTheSaverIsLeftAloneWithAWarning() {
    shadowOf(app).grantPermissions(SECURE);
    connect(false);
    // A non-zero plugged value in the sticky battery broadcast counts as charging, so the toggle
    // changes nothing and only shows the warning toast.
    app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 1));
    send("ACTION_TOGGLE_BATTERY_SAVER");
    assertFalse(saverOn());
    assertEquals(app.getString(R.string.charging_warning), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void withoutThePermissionTheSwitchInSettingsIsFoundThenReplayed() {
    // Every string in the settings package reads "Battery saver", so the window the service waits
    // for has that title.
    systemPackage("com.android.settings", "Battery saver");
    connect(false);
    send("ACTION_TOGGLE_BATTERY_SAVER");
    assertEquals("android.settings.BATTERY_SAVER_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());

    AccessibilityNodeInfo toggle = node("android.widget.Switch", null);
    // In the awaited window the Switch is found and clicked, and then Back is performed to leave
    // settings.
    service.onAccessibilityEvent(windowEvent("com.android.settings", "Battery saver",
        node("android.widget.FrameLayout", null, node("android.widget.TextView", "Use"), toggle)));
    assertTrue(shadowOf(toggle).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_CLICK));
    assertEquals(AccessibilityService.GLOBAL_ACTION_BACK, (int) shadowOf(service).getGlobalActionsPerformed().get(0));

    // not awaited: a window the user opened is left alone
    AccessibilityNodeInfo again = node("android.widget.Switch", null);
    AccessibilityEvent unasked = windowEvent("com.android.settings", "Battery saver",
        node("android.widget.FrameLayout", null, node("android.widget.TextView", "Use"), again));
    service.onAccessibilityEvent(unasked);
    assertTrue(shadowOf(again).getPerformedActions().isEmpty());

    // the path found first is replayed, whatever the node there is now
    send("ACTION_TOGGLE_BATTERY_SAVER");
    // The second time, the node at the remembered position (the second child) is clicked, even
    // though it is now a plain View and the Switch sits first.
    AccessibilityNodeInfo replayed = node("android.view.View", null);
    service.onAccessibilityEvent(windowEvent("com.android.settings", "Battery saver",
        node("android.widget.FrameLayout", null, node("android.widget.Switch", null), replayed)));
    assertTrue(shadowOf(replayed).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_CLICK));
  }

  @Test
  public void theConfirmationDialogsButtonThatIsNotCancelIsClicked() {
    systemPackage("com.android.systemui", "Turn on battery saver?");
    connect(false);
    send("ACTION_TOGGLE_BATTERY_SAVER");
    // The cancel button carries the platform's cancel string, which is what the service avoids;
    // the other button is the one clicked.
    AccessibilityNodeInfo cancel = node("android.widget.Button", app.getString(android.R.string.cancel));
    AccessibilityNodeInfo turnOn = node("android.widget.Button", "Turn on");
    service.onAccessibilityEvent(windowEvent("com.android.systemui", "Turn on battery saver?",
        node("android.widget.LinearLayout", null, node("android.widget.TextView", "Text"), cancel, turnOn)));
    assertTrue(shadowOf(cancel).getPerformedActions().isEmpty());
    assertTrue(shadowOf(turnOn).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_CLICK));
  }
}
