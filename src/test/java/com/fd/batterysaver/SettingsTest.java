/*
 * Drives SettingsActivity as a user would. Rows are tapped through the preference screen's
 * adapter, dialogs are reached through their DialogPreference and searched for pickers, and
 * results from system screens are fed back with receiveResult. The accessibility service's enabled
 * state is faked through the AccessibilityManager shadow, and several preferences stay disabled
 * until the service is on. Values are checked in Prefs, the store the service reads. The last rows
 * are reached by position: feedback is third from the end, about is second, and the debug dump is
 * last.
 */
package com.fd.batterysaver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.floriandraschbacher.batterysaver.pro.R;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The settings screen and what each of its preferences does. */
public class SettingsTest extends AppCase {

  ActivityController<SettingsActivity> controller;
  SettingsActivity activity;

  SettingsActivity open(Bundle state) {
    // The controller is kept so that a test can save instance state and then open a fresh activity
    // from it.
    controller = Robolectric.buildActivity(SettingsActivity.class);
    if (state == null) controller.setup(); else controller.setup(state);
    activity = controller.get();
    return activity;
  }

  Preference pref(int key) {
    return activity.findPreference(app.getString(key));
  }

  /** Taps a preference's row on the screen. */
  void click(Preference preference) {
    PreferenceScreen screen = activity.getPreferenceScreen();
    // The row is found by identity in the root adapter and clicked at that position, the path a
    // real tap takes; a preference that is not on the screen is never clicked.
    for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
      if (screen.getRootAdapter().getItem(i) == preference) screen.onItemClick(null, null, i, 0);
    }
    idle();
  }

  /**
   * Depth-first search that checks the view itself before its children and returns the first match
   * of the type, or null.
   */
  static <T> T find(View view, Class<T> type) {
    if (type.isInstance(view)) return type.cast(view);
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        T found = find(((ViewGroup) view).getChildAt(i), type);
        if (found != null) return found;
      }
    }
    return null;
  }

  AlertDialog dialog(int key) {
    // Works only after click has shown the dialog; DialogPreference returns null while no dialog
    // is showing.
    return (AlertDialog) ((android.preference.DialogPreference) pref(key)).getDialog();
  }

  void press(AlertDialog dialog, int button) {
    dialog.getButton(button).performClick();
    idle();
  }

  /** Turns this app's accessibility service on or off in the system's list. */
  void serviceEnabled(boolean on) {
    // Only the component name is set; the list holds this one entry when on and is empty when off.
    AccessibilityServiceInfo info = new AccessibilityServiceInfo();
    info.setComponentName(new ComponentName(app, BatterySaverService.class));
    shadowOf((AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE))
        .setEnabledAccessibilityServiceList(on ? Collections.singletonList(info) : Collections.emptyList());
  }

  @Test
  public void screenOpensWithTheLogoAndEveryPreference() {
    open(null);
    assertTrue((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_USE_LOGO) != 0);
    assertEquals(22, activity.getPreferenceScreen().getPreferenceCount());
  }

  void installApp(String pkg, String label) {
    PackageInfo info = new PackageInfo();
    info.packageName = pkg;
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = pkg;
    // nonLocalizedLabel supplies the label that the apps dialog shows, without needing a resource.
    info.applicationInfo.nonLocalizedLabel = label;
    shadowOf(app.getPackageManager()).installPackage(info);
  }

  /** The row of the apps dialog that shows the given label, once loaded. */
  View row(String label) {
    ListView list = dialog(R.string.pref_key_enable_applications).getListView();
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      // Each row is built on demand, and idle lets the work posted while binding finish before its
      // label is compared.
      View row = list.getAdapter().getView(i, null, list);
      idle();
      if (label.contentEquals(((android.widget.TextView) row.findViewById(R.id.application_name)).getText())) return row;
    }
    return null;
  }

  @Test
  public void appsDialogStoresTheCheckedAppsOnOkOnly() {
    // AsyncTasks run inline, so the installed app list loads at once.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    installApp("com.example.game", "Game");
    installApp("com.example.mail", "Mail");
    serviceEnabled(true);
    open(null);
    Preference apps = pref(R.string.pref_key_enable_applications);
    String key = apps.getKey();

    click(apps);
    // A tap on a row and a tap on its checkbox both toggle that app's choice.
    row("Game").performClick();
    row("Mail").findViewById(R.id.application_checked).performClick();
    press(dialog(R.string.pref_key_enable_applications), DialogInterface.BUTTON_POSITIVE);
    assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("com.example.game", "com.example.mail")),
        prefs.getStringSet(R.string.pref_key_enable_applications));

    // Cancel discards the change to Game, so reopening shows it still checked and both apps still
    // stored.
    click(apps);
    row("Game").performClick();
    press(dialog(R.string.pref_key_enable_applications), DialogInterface.BUTTON_NEGATIVE);
    click(apps);
    assertTrue(((android.widget.CheckBox) row("Game").findViewById(R.id.application_checked)).isChecked());
    assertEquals(2, prefs.getStringSet(R.string.pref_key_enable_applications).size());
  }

  @Test
  public void anOpenAppChoiceSurvivesAStateSaveAndRestore() {
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    installApp("com.example.game", "Game");
    serviceEnabled(true);
    open(null);
    click(pref(R.string.pref_key_enable_applications));
    row("Game").performClick();
    // The saved state goes through a real Parcel, so the pending selection is rebuilt by
    // SelectionSavedState's creator, as after process death.
    Bundle saved = new Bundle();
    controller.saveInstanceState(saved);
    Parcel parcel = Parcel.obtain();
    parcel.writeBundle(saved);
    parcel.setDataPosition(0);
    // The test's class loader is passed so that the app's Parcelable classes can be found while
    // unparcelling.
    Bundle restored = parcel.readBundle(getClass().getClassLoader());

    // A new activity set up from that bundle brings back the selection that was ticked but not yet
    // confirmed.
    open(restored);
    idle();
    assertEquals(Collections.singleton("com.example.game"),
        ((ApplicationsPreference) pref(R.string.pref_key_enable_applications)).getSelectedPackages());
  }

  @Test
  public void numberPickerStoresTheChosenIntAndShowsZeroAsNone() {
    serviceEnabled(true);
    open(null);
    click(pref(R.string.pref_key_enable_at_percentage));
    NumberPicker picker = find(dialog(R.string.pref_key_enable_at_percentage).getWindow().getDecorView(), NumberPicker.class);
    // The picker runs up to 100, and slot 0 shows the "none" string instead of 0.
    assertEquals(100, picker.getMaxValue());
    assertEquals(app.getString(R.string.none), picker.getDisplayedValues()[0]);
    picker.setValue(15);
    press(dialog(R.string.pref_key_enable_at_percentage), DialogInterface.BUTTON_POSITIVE);
    assertEquals(15, prefs.getInt(R.string.pref_key_enable_at_percentage));
  }

  @Test
  public void timePickerStoresMinutesAfterMidnightAndNoneStoresMinusOne() {
    serviceEnabled(true);
    open(null);
    click(pref(R.string.pref_key_enable_at_time));
    TimePicker picker = find(dialog(R.string.pref_key_enable_at_time).getWindow().getDecorView(), TimePicker.class);
    assertTrue(picker.is24HourView());
    // 19:30 is stored as minutes after midnight: 19 * 60 + 30 = 1170. Reopening the dialog shows
    // 19, and the neutral button stores -1 and closes the dialog.
    picker.setHour(19);
    picker.setMinute(30);
    press(dialog(R.string.pref_key_enable_at_time), DialogInterface.BUTTON_POSITIVE);
    assertEquals(1170, prefs.getInt(R.string.pref_key_enable_at_time));

    click(pref(R.string.pref_key_enable_at_time));
    AlertDialog dialog = dialog(R.string.pref_key_enable_at_time);
    assertEquals(19, find(dialog.getWindow().getDecorView(), TimePicker.class).getHour());
    press(dialog, DialogInterface.BUTTON_NEUTRAL);
    assertEquals(-1, prefs.getInt(R.string.pref_key_enable_at_time));
    assertFalse(dialog.isShowing());
  }

  @Test
  public void dependentsFollowTheServiceOnReturnFromAccessibilitySettings() {
    open(null);
    Preference notification = pref(R.string.pref_key_notification);
    // Disabled at first, because the service is not in the enabled list.
    assertFalse(notification.isEnabled());
    click(pref(R.string.pref_key_accessibility_service));
    Intent sent = shadowOf(activity).getNextStartedActivity();
    assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, sent.getAction());
    serviceEnabled(true);
    // The result code does not matter: on either return the enabled state is read again, and the
    // dependent preferences are enabled or disabled to match.
    shadowOf(activity).receiveResult(sent, android.app.Activity.RESULT_CANCELED, null);
    assertTrue(notification.isEnabled());

    click(pref(R.string.pref_key_accessibility_service));
    serviceEnabled(false);
    shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), android.app.Activity.RESULT_OK, null);
    assertFalse(notification.isEnabled());
  }

  /**
   * The setup row shows a DialogFragment tagged "Instructions"; null here means the row showed
   * nothing.
   */
  DialogFragment instructions(int setupKey) {
    click(pref(setupKey));
    return (DialogFragment) activity.getFragmentManager().findFragmentByTag("Instructions");
  }

  /** Grants the permission while the instructions are open, then dismisses them. */
  void grantAndDismiss(DialogFragment instructions, int dependentKey) {
    assertFalse(pref(dependentKey).isEnabled());
    shadowOf(app).grantPermissions(SECURE);
    // The positive button dismisses the fragment; the permission granted while it was open then
    // enables the dependent preference and shows the confirmation toast.
    press((AlertDialog) instructions.getDialog(), DialogInterface.BUTTON_POSITIVE);
    assertNull(activity.getFragmentManager().findFragmentByTag("Instructions"));
    assertTrue(pref(dependentKey).isEnabled());
    assertEquals(app.getString(R.string.hide_bars_setup_confirmation), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void hideBarsSetupShowsInstructionsWithOutsideLinksAndConfirmsAGrant() {
    open(null);
    DialogFragment instructions = instructions(R.string.pref_key_hide_bars_setup);
    WebView html = find(instructions.getDialog().getWindow().getDecorView(), WebView.class);
    // The instructions are HTML that contains the pm grant command. A tapped link is handed to the
    // activity as ACTION_VIEW, and returning true keeps the WebView from loading it.
    assertTrue(shadowOf(html).getLastLoadData().data.contains("pm grant"));
    assertTrue(shadowOf(html).getWebViewClient().shouldOverrideUrlLoading(html, "https://example.org/adb"));
    Intent link = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, link.getAction());
    assertEquals("https://example.org/adb", link.getDataString());
    grantAndDismiss(instructions, R.string.pref_key_hide_bars);
  }

  @Test
  public void screenTriggerSetupDoesTheSame() {
    // The service is enabled first, so that the permission grant alone decides whether the
    // screen-off preference turns on.
    serviceEnabled(true);
    open(null);
    grantAndDismiss(instructions(R.string.pref_key_screen_trigger_setup), R.string.pref_key_while_screen_off);
  }

  @Test
  public void feedbackDraftsAMailAndAboutShowsTheAppTitle() {
    open(null);
    PreferenceScreen screen = activity.getPreferenceScreen();
    // Rows are counted from the end: about is second to last and feedback is third to last.
    Preference about = screen.getPreference(screen.getPreferenceCount() - 2);
    assertEquals(app.getString(R.string.app_name), about.getTitle());
    click(screen.getPreference(screen.getPreferenceCount() - 3));
    Intent mail = shadowOf(activity).getNextStartedActivity();
    assertEquals("mailto", mail.getData().getScheme());
    // The subject sits URL-encoded inside the mailto data, so the data is decoded before the app
    // name is looked for.
    assertTrue(Uri.decode(mail.getDataString()).contains("subject=" + app.getString(R.string.app_name)));
  }

  String dumpOfNextEvent(String title) {
    PreferenceScreen screen = activity.getPreferenceScreen();
    // Tapping the last row arms the dump; the next window event's nodes are then copied to the
    // clipboard as text, with each node's text followed by its class.
    click(screen.getPreference(screen.getPreferenceCount() - 1));
    service.onAccessibilityEvent(windowEvent("com.example.game", title, node("android.widget.TextView", title)));
    return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip()
        .getItemAt(0).getText().toString();
  }

  @Test
  public void debugDumpCopiesTheNextEventsNodesAndOnlyThose() {
    shadowOf(app).grantPermissions(SECURE);
    connect(false);
    open(null);
    String first = dumpOfNextEvent("First");
    // The dump row also turns the saver on, as this assertion expects.
    assertTrue(saverOn());
    assertTrue(first.contains("First (android.widget.TextView)"));
    String second = dumpOfNextEvent("Second");
    assertTrue(second.contains("Second (android.widget.TextView)"));
    // Each tap arms the dump for one event only, so the second clip holds the second event and
    // nothing of the first.
    assertFalse(second.contains("First"));
  }
}
