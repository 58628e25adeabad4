/*
 * Drives each paid module through the inputs Android would give it: battery broadcasts, screen on
 * and off, power connect and disconnect, alarms fired from the shadow AlarmManager, foreground
 * windows sent as accessibility events, and a tap on the notification. Every test first grants the
 * secure-settings permission and connects a paid service, so the saver is switched by writing the
 * global setting and saverOn reads it back. Preferences are written after connecting, and the
 * tests expect the modules to react at once, for example by posting a notification or scheduling
 * an alarm as soon as the key is put. An alarm is identified by the action of its saved
 * PendingIntent.
 */
package com.fd.batterysaver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.BatteryManager;

import com.fd.batterysaver.events.Feature;
import com.floriandraschbacher.batterysaver.pro.R;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** The purchased modules, each reached as Android reaches it. */
public class FeatureTest extends AppCase {

  @Before
  public void paid() {
    shadowOf(app).grantPermissions(SECURE);
    connect(true);
  }

  AlarmManager alarms() {
    return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
  }

  /**
   * Returns the first scheduled alarm whose intent carries this action, or null when there is
   * none; the tests use null to check that an alarm was cancelled.
   */
  ScheduledAlarm alarm(String action) {
    for (ScheduledAlarm a : shadowOf(alarms()).getScheduledAlarms()) {
      if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) return a;
    }
    return null;
  }

  void fire(String action) {
    // The alarm is fired through the shadow; idle then lets the receiver that handles it run
    // before any assertion.
    shadowOf(alarms()).fireAlarm(alarm(action));
    idle();
  }

  void battery(int level, int temperature, int plugged) {
    // Scale is fixed at 100, so the level reads directly as a percentage. Temperature is in tenths
    // of a degree, as BatteryManager reports it, so 400 means 40.0 and reaches a limit of 40.
    send(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
        .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature)
        .putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
  }

  @Test
  public void notificationShowsWhileOffAndUnpluggedAndATapToggles() throws Exception {
    prefs.putBoolean(R.string.pref_key_notification, true);
    assertEquals(1, notifications());
    NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    Notification shown = shadowOf(manager).getNotification(1);
    assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
    // Sending the content PendingIntent stands in for the user's tap; idle lets the resulting
    // broadcast reach the service, which turns the saver on and removes the notification.
    shown.contentIntent.send();
    idle();
    assertTrue(saverOn());
    assertEquals(0, notifications());

    send("ACTION_TOGGLE_BATTERY_SAVER");
    assertEquals(1, notifications());
    prefs.putBoolean(R.string.pref_key_notification, false);
    assertEquals(0, notifications());
  }

  @Test
  public void noNotificationWhilePlugged() {
    // The sticky broadcast carries a non-zero plugged value, so the module sees the phone as
    // plugged when the preference turns on and posts nothing.
    app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 2));
    prefs.putBoolean(R.string.pref_key_notification, true);
    assertEquals(0, notifications());
  }

  void front(String pkg) {
    // The active window's root is given the package, and a window event is sent as well, so a
    // module that reads either source sees the same app in front.
    shadowOf(service).setRootInActiveWindow(node("android.widget.FrameLayout", null));
    service.getRootInActiveWindow().setPackageName(pkg);
    service.onAccessibilityEvent(windowEvent(pkg, "Title", node("android.widget.FrameLayout", null)));
    idle();
  }

  @Test
  public void aChosenAppSwitchesTheSaverOnUntilAnotherAppComes() {
    // Only com.example.game is chosen. A systemui window does not count as leaving the app, so the
    // saver stays on until a different app comes to the front.
    prefs.putStringSet(app.getString(R.string.pref_key_enable_applications), Collections.singleton("com.example.game"));
    front("com.example.mail");
    assertFalse(saverOn());
    front("com.example.game");
    assertTrue(saverOn());
    front("com.android.systemui");
    assertTrue(saverOn());
    front("com.example.mail");
    assertFalse(saverOn());
  }

  @Test
  public void leavingAChosenAppKeepsTheSaverThatWasOnBefore() {
    prefs.putStringSet(app.getString(R.string.pref_key_enable_applications), Collections.singleton("com.example.game"));
    // The saver is already on before the chosen app opens, so leaving the app does not turn it
    // off.
    send("ACTION_TOGGLE_BATTERY_SAVER");
    front("com.example.game");
    front("com.example.mail");
    assertTrue(saverOn());
  }

  @Test
  public void batteryAtTheExactPercentageUnpluggedSwitchesOn() {
    prefs.putInt(R.string.pref_key_enable_at_percentage, 15);
    // 15 while plugged (1) and 16 while unplugged both leave the saver off; the threshold is
    // inclusive, so exactly 15 unplugged turns it on.
    battery(15, 250, 1);
    assertFalse(saverOn());
    battery(16, 250, 0);
    assertFalse(saverOn());
    battery(15, 250, 0);
    assertTrue(saverOn());
  }

  @Test
  public void batteryTemperatureAtOrAboveTheLimitSwitchesOn() {
    prefs.putInt(R.string.pref_key_enable_at_temperature, 40);
    battery(80, 399, 0);
    assertFalse(saverOn());
    battery(80, 400, 0);
    assertTrue(saverOn());
  }

  @Test
  public void theSaverStaysOnWhileAModuleIsStillActive() {
    prefs.putInt(R.string.pref_key_enable_at_percentage, 15);
    // The sticky broadcast reaches the module and also stays available for later reads; while the
    // level is still at the threshold, a disable broadcast does not turn the saver off.
    app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 15)
        .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
    idle();
    assertTrue(saverOn());
    send("ACTION_DISABLE_BATTERY_SAVER");
    assertTrue(saverOn());
  }

  @Test
  public void screenOffSwitchesOnAndScreenOnOffAgain() {
    prefs.putBoolean(R.string.pref_key_while_screen_off, true);
    send(Intent.ACTION_SCREEN_OFF);
    assertTrue(saverOn());
    send(Intent.ACTION_SCREEN_ON);
    assertFalse(saverOn());

    // When the user turned the saver on first, screen on does not turn it off.
    send("ACTION_TOGGLE_BATTERY_SAVER");
    send(Intent.ACTION_SCREEN_OFF);
    send(Intent.ACTION_SCREEN_ON);
    assertTrue(saverOn());

    // stopped, the module ignores the screen; started again, it acts once
    send("ACTION_TOGGLE_BATTERY_SAVER");
    // The screen-off module is taken by its position in service.modules, so this cast depends on
    // the order in which the service builds that list.
    Feature screenOff = (Feature) service.modules.get(4);
    screenOff.stop();
    send(Intent.ACTION_SCREEN_OFF);
    assertFalse(saverOn());
    screenOff.start(service, service.saverController);
    send(Intent.ACTION_SCREEN_OFF);
    send(Intent.ACTION_SCREEN_ON);
    assertFalse(saverOn());
  }

  @Test
  public void screenOffWaitsForTheDelayAndSkipsWhileGpsIsOnIfSet() {
    prefs.putBoolean(R.string.pref_key_while_screen_off, true);
    // A delay of "30" defers switching on to the ACTION_ENABLE_BATTERY_SAVER_DELAYED alarm, and
    // the test expects no such alarm to remain after screen on.
    prefs.putString(R.string.pref_key_while_screen_off_delay, "30");
    send(Intent.ACTION_SCREEN_OFF);
    assertFalse(saverOn());
    fire("ACTION_ENABLE_BATTERY_SAVER_DELAYED");
    assertTrue(saverOn());
    send(Intent.ACTION_SCREEN_ON);
    assertNull(alarm("ACTION_ENABLE_BATTERY_SAVER_DELAYED"));

    prefs.putString(R.string.pref_key_while_screen_off_delay, "0");
    // With no delay and the GPS option set, an enabled GPS provider (fine location permission
    // granted) makes screen off leave the saver alone.
    prefs.putBoolean(R.string.pref_key_ignore_screen_off_gps, true);
    shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
    shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
        .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    send(Intent.ACTION_SCREEN_OFF);
    assertFalse(saverOn());
  }

  @Test
  public void shortWakeupsSwitchOffForTheDurationThenOnAgain() {
    prefs.putBoolean(R.string.pref_key_while_screen_off, true);
    prefs.putBoolean(R.string.pref_key_screen_off_wakeup, true);
    // Times are measured from just before screen off, with 5 seconds of slack. Screen off
    // schedules a wakeup 1800 s ahead. Firing it turns the saver off and schedules re-enabling 120
    // s later, with the next wakeup 1800 s after that, so 120 + 1800 = 1920 from start.
    long start = System.currentTimeMillis();
    send(Intent.ACTION_SCREEN_OFF);
    assertTrue(saverOn());
    assertEquals(1800, (alarm("ACTION_SHORT_WAKEUP").triggerAtTime - start) / 1000.0, 5);

    fire("ACTION_SHORT_WAKEUP");
    assertFalse(saverOn());
    assertEquals(120, (alarm("ACTION_ENABLE_BATTERY_SAVER_DELAYED").triggerAtTime - start) / 1000.0, 5);
    assertEquals(1920, (alarm("ACTION_SHORT_WAKEUP").triggerAtTime - start) / 1000.0, 5);
    fire("ACTION_ENABLE_BATTERY_SAVER_DELAYED");
    assertTrue(saverOn());
  }

  int minutesFromNow(int minutes) {
    Calendar now = Calendar.getInstance();
    // Minutes after midnight for now plus an offset, wrapped into 0..1439; adding 1440 keeps a
    // negative offset from going below zero, so at 00:00 an offset of -1 gives 1439.
    return (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) + minutes + 1440) % 1440;
  }

  @Test
  public void timeAlarmsSwitchOnAndOffAndReArmTheNextOccurrence() {
    // One minute ago has already passed today, so the enable alarm is set for tomorrow, 23 to 24
    // hours away; ten minutes ahead still falls today.
    prefs.putInt(R.string.pref_key_enable_at_time, minutesFromNow(-1));
    long untilEnable = alarm("ACTION_ENABLE_BATTERY_SAVER_TIME").triggerAtTime - System.currentTimeMillis();
    assertTrue(untilEnable > 23 * 3600000L && untilEnable <= 24 * 3600000L);
    prefs.putInt(R.string.pref_key_disable_at_time, minutesFromNow(10));
    long untilDisable = alarm("ACTION_DISABLE_BATTERY_SAVER_TIME").triggerAtTime - System.currentTimeMillis();
    assertTrue(untilDisable > 0 && untilDisable <= 10 * 60000L);

    // Firing each alarm switches the saver and schedules the alarm again; storing -1 means no
    // time, and the alarm is cancelled.
    fire("ACTION_ENABLE_BATTERY_SAVER_TIME");
    assertTrue(saverOn());
    assertNotNull(alarm("ACTION_ENABLE_BATTERY_SAVER_TIME"));
    fire("ACTION_DISABLE_BATTERY_SAVER_TIME");
    assertFalse(saverOn());
    assertNotNull(alarm("ACTION_DISABLE_BATTERY_SAVER_TIME"));

    prefs.putInt(R.string.pref_key_enable_at_time, -1);
    assertNull(alarm("ACTION_ENABLE_BATTERY_SAVER_TIME"));
  }

  @Test
  public void skippedWeekendAlarmsAreStillReArmed() {
    // The outcome depends on the real day. With weekends ignored, the disable alarm leaves the
    // saver on at a weekend and turns it off otherwise, but the alarm is re-armed either way.
    DayOfWeek today = LocalDate.now().getDayOfWeek();
    boolean weekend = today == DayOfWeek.SATURDAY || today == DayOfWeek.SUNDAY;
    prefs.putBoolean(R.string.pref_key_ignore_time_triggers_weekends, true);
    prefs.putInt(R.string.pref_key_disable_at_time, minutesFromNow(10));
    send("ACTION_TOGGLE_BATTERY_SAVER");
    fire("ACTION_DISABLE_BATTERY_SAVER_TIME");
    assertEquals(weekend, saverOn());
    assertNotNull(alarm("ACTION_DISABLE_BATTERY_SAVER_TIME"));
  }

  @Test
  public void powerDisconnectedSwitchesOnWhenSetSo() {
    // The stored value must equal the text of the mode's string resource, so the test stores that
    // text.
    prefs.putString(R.string.pref_key_at_power_disconnect, app.getString(R.string.pref_key_at_power_disconnect_enable));
    send(Intent.ACTION_POWER_DISCONNECTED);
    assertTrue(saverOn());
  }

  @Test
  public void powerDisconnectedRestoresTheSaverThatWasOnAtConnect() {
    prefs.putString(R.string.pref_key_at_power_disconnect, app.getString(R.string.pref_key_at_power_disconnect_restore));
    // Restore mode records the saver state at connect and puts it back at disconnect. Off at
    // connect stays off. On at connect and toggled off while charging comes back on at disconnect.
    send(Intent.ACTION_POWER_CONNECTED);
    send(Intent.ACTION_POWER_DISCONNECTED);
    assertFalse(saverOn());

    send("ACTION_TOGGLE_BATTERY_SAVER");
    send(Intent.ACTION_POWER_CONNECTED);
    send("ACTION_TOGGLE_BATTERY_SAVER");
    send(Intent.ACTION_POWER_DISCONNECTED);
    assertTrue(saverOn());
  }

  @Test
  public void enableAndDisableBroadcastsSwitchTheSaver() {
    send("ACTION_ENABLE_BATTERY_SAVER");
    assertTrue(saverOn());
    send("ACTION_DISABLE_BATTERY_SAVER");
    assertFalse(saverOn());
  }
}
