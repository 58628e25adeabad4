/*
 * Runs the app end to end under Robolectric and prints what it sees instead of asserting. It lists
 * the settings screen's title and each preference with its summary and enabled state, the modules
 * the connected service started, and whether the saver is on. It then plays an automation round
 * trip. The edit activity is opened with the host's edit action and the toggle mode is picked, and
 * the activity's result is sent back to the app as a fire-setting broadcast. The broadcasts and
 * started activities that follow are printed.
 */
package com.fd.batterysaver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.RadioButton;

import com.fd.batterysaver.automation.EditActivity;
import com.floriandraschbacher.batterysaver.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's start, with Robolectric as the Android host: `mvn -B test -Dtest=Launch`. Opens the
 * settings screen from the launcher intent, connects the accessibility service as the system does,
 * and plays the automation host's part: edit a setting, then fire it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

  @Test
  public void start() {
    Application app = RuntimeEnvironment.getApplication();

    // The package manager's launch intent is passed, so the activity starts as it would from the
    // home screen.
    Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Activity settings = Robolectric.buildActivity(SettingsActivity.class, launcher).setup().get();
    PreferenceScreen screen = ((SettingsActivity) settings).getPreferenceScreen();
    System.out.println("== " + settings.getTitle());
    for (int i = 0; i < screen.getPreferenceCount(); i++) {
      Preference p = screen.getPreference(i);
      System.out.println("  " + p.getTitle() + (p.getSummary() != null ? " - " + p.getSummary() : "")
          + (p.isEnabled() ? "" : " (disabled)"));
    }

    BatterySaverService service = Robolectric.setupService(BatterySaverService.class);
    service.onServiceConnected();
    System.out.println("== Service connected, modules:");
    for (Object module : service.modules) System.out.println("  " + module.getClass().getSimpleName());
    System.out.println("  saver on: " + service.saverController.isActive());

    Intent edit = new Intent("com.twofortyfouram.locale.intent.action.EDIT_SETTING");
    ActivityController<EditActivity> editor = Robolectric.buildActivity(EditActivity.class, edit).setup();
    ((RadioButton) editor.get().findViewById(R.id.mode_toggle)).setChecked(true);
    editor.get().finish();
    // The result intent is read after finish; it carries the blurb and the extras the host would
    // keep and later fire.
    Intent result = shadowOf(editor.get()).getResultIntent();
    System.out.println("== Automation: picked \""
        + result.getStringExtra("com.twofortyfouram.locale.intent.extra.BLURB") + "\"");

    Intent fire = new Intent("com.twofortyfouram.locale.intent.action.FIRE_SETTING")
        .setPackage(app.getPackageName())
        .putExtras(result);
    // Earlier broadcasts are cleared, so the listing shows the fire intent itself and whatever it
    // caused.
    shadowOf(app).clearBroadcastIntents();
    app.sendBroadcast(fire);
    shadowOf(android.os.Looper.getMainLooper()).idle();
    for (Intent sent : shadowOf(app).getBroadcastIntents()) {
      System.out.println("  broadcast: " + sent.getAction());
    }
    // Each call pops one started intent, so the loop drains them until it gets null.
    Intent next = shadowOf(app).getNextStartedActivity();
    while (next != null) {
      System.out.println("  started: " + next.getAction());
      next = shadowOf(app).getNextStartedActivity();
    }
  }
}
