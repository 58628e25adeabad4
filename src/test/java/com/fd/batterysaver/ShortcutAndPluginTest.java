/*
 * Tests how a mode value ("enable", "disable" or "toggle") becomes a battery-saver broadcast
 * through the toggle activity, the two shortcut creators and the automation plug-in. Results are
 * checked by reading the application's recorded broadcasts or the finished activity's result
 * intent. The toggle test also flips the static purchase flag partway through, so its assertions
 * before and after that call expect different actions.
 */
package com.fd.batterysaver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;

import appstore.BillingService;
import com.fd.batterysaver.automation.BundleFactory;
import com.fd.batterysaver.automation.EditActivity;
import com.floriandraschbacher.batterysaver.pro.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The toggle activity, the launcher shortcuts and the automation plug-in. */
public class ShortcutAndPluginTest extends AppCase {

  /**
   * Key of the extra carrying the mode bundle, used in the edit and fire intents and in the edit
   * result.
   */
  static final String BUNDLE = "com.twofortyfouram.locale.intent.extra.BUNDLE";

  /**
   * Launches the activity through its full lifecycle and returns the action of the last broadcast
   * sent; if none was sent, the get on index -1 fails the test.
   */
  String broadcastOf(Intent toggle) {
    // Clearing first ensures a run that broadcasts nothing fails instead of returning an earlier
    // call's action.
    shadowOf(app).clearBroadcastIntents();
    Robolectric.buildActivity(ToggleActivity.class, toggle).setup();
    List<Intent> sent = shadowOf(app).getBroadcastIntents();
    return sent.get(sent.size() - 1).getAction();
  }

  Intent toggle(String mode) {
    return new Intent(app, ToggleActivity.class).putExtra(ToggleActivity.EXTRA_MODE, mode);
  }

  @Test
  public void toggleActivitySendsTheBroadcastOfItsModeOnlyWhenPurchased() {
    // While unpurchased, even an enable request yields the toggle action.
    assertEquals("ACTION_TOGGLE_BATTERY_SAVER", broadcastOf(toggle(ToggleActivity.VALUE_ENABLE)));
    // Sets the static flag that isOwned returns for any product id.
    BillingService.setOwned(true);
    assertEquals("ACTION_ENABLE_BATTERY_SAVER", broadcastOf(toggle(ToggleActivity.VALUE_ENABLE)));
    assertEquals("ACTION_DISABLE_BATTERY_SAVER", broadcastOf(toggle(ToggleActivity.VALUE_DISABLE)));
    // With no mode extra the activity falls back to toggle.
    assertEquals("ACTION_TOGGLE_BATTERY_SAVER", broadcastOf(new Intent(app, ToggleActivity.class)));
  }

  void assertShortcut(Class<? extends Activity> creator, String mode, int label) {
    // Launches the creator the way a launcher requests a shortcut.
    Activity activity = Robolectric.buildActivity(creator, new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    Intent result = shadowOf(activity).getResultIntent();
    Intent shortcut = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
    assertEquals(ToggleActivity.class.getName(), shortcut.getComponent().getClassName());
    assertEquals(mode, shortcut.getStringExtra(ToggleActivity.EXTRA_MODE));
    assertEquals(app.getString(label), result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
    Intent.ShortcutIconResource icon = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
    // The icon resource carries a name rather than an id, so names are compared.
    assertEquals(app.getResources().getResourceName(R.drawable.icon3), icon.resourceName);
    // The creator must finish itself once its result is set.
    assertTrue(activity.isFinishing());
  }

  @Test
  public void shortcutCreatorsAnswerWithAToggleShortcutInTheirMode() {
    assertShortcut(EnableShortcutCreatorActivity.class, ToggleActivity.VALUE_ENABLE, R.string.shortcut_enable_label);
    assertShortcut(DisableShortcutCreatorActivity.class, ToggleActivity.VALUE_DISABLE, R.string.shortcut_disable_label);
  }

  @Test
  public void editActivityPreselectsTheGivenModeAndReturnsTheChosenOne() {
    Intent edit = new Intent("com.twofortyfouram.locale.intent.action.EDIT_SETTING")
        .putExtra(BUNDLE, BundleFactory.createBundle("disable"));
    EditActivity activity = Robolectric.buildActivity(EditActivity.class, edit).setup().get();
    // The incoming "disable" bundle must be reflected in the checked button.
    assertTrue(((RadioButton) activity.findViewById(R.id.mode_disable)).isChecked());
    ((RadioButton) activity.findViewById(R.id.mode_enable)).performClick();
    // The result is read only after finish, so the chosen mode must be in place by then.
    activity.finish();
    Intent result = shadowOf(activity).getResultIntent();
    assertEquals("enable", result.getBundleExtra(BUNDLE).getString("mode"));
    assertEquals(app.getString(R.string.mode_enable), result.getStringExtra("com.twofortyfouram.locale.intent.extra.BLURB"));
  }

  @Test
  public void fireSettingSendsTheBroadcastOfItsMode() {
    // Each pair is a mode string and the broadcast action it must produce.
    String[][] cases = {{"enable", "ACTION_ENABLE_BATTERY_SAVER"}, {"disable", "ACTION_DISABLE_BATTERY_SAVER"},
        {"toggle", "ACTION_TOGGLE_BATTERY_SAVER"}};
    for (String[] c : cases) {
      shadowOf(app).clearBroadcastIntents();
      // setPackage restricts the intent to this app's own components.
      send(new Intent("com.twofortyfouram.locale.intent.action.FIRE_SETTING").setPackage(app.getPackageName())
          .putExtra(BUNDLE, BundleFactory.createBundle(c[0])));
      List<Intent> sent = shadowOf(app).getBroadcastIntents();
      assertEquals(c[1], sent.get(sent.size() - 1).getAction());
    }
  }
}
