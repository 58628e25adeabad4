/*
 * Base for the Robolectric tests. Each test starts with the EventBus singleton cleared and ends
 * with billing back to unowned and debug logging off, so no state carries into the next test.
 * Subclasses call connect to build the service, drive it with broadcasts through send, and read
 * results through saverOn and notifications. node and windowEvent build fake accessibility
 * windows. Broadcasts and service work are posted to the paused main looper, so each helper that
 * starts work ends with idle; the assertions that follow then see the settled result.
 */
package com.fd.batterysaver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Looper;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import appstore.BillingService;
import com.fd.batterysaver.events.EventBus;
import com.fd.batterysaver.util.Logger;
import com.fd.batterysaver.util.Prefs;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityRecord;
import org.robolectric.shadows.ShadowPackageManager;

/** What the app's tests share: a fresh EventBus, an unpaid copy afterwards, and the service. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

  /**
   * Granted by tests that let the service write the saver setting directly; without it,
   * ServiceTest shows the service opening the system's battery saver settings instead.
   */
  static final String SECURE = "android.permission.WRITE_SECURE_SETTINGS";

  final Application app = RuntimeEnvironment.getApplication();
  final Prefs prefs = new Prefs(app);
  BatterySaverService service;

  @Before
  public void freshBus() throws Exception {
    // Clears the private static singleton by reflection, so getInstance builds a new bus for this
    // test; otherwise listeners registered in an earlier test would still fire.
    Field instance = EventBus.class.getDeclaredField("instance");
    instance.setAccessible(true);
    instance.set(null, null);
  }

  @After
  public void unpaid() {
    // Billing ownership is static and outlives a test, so it is reset here.
    BillingService.setOwned(false);
    Logger.setDebug(false);
  }

  /** Creates and connects the service as the system does, paid or not. */
  BatterySaverService connect(boolean paid) {
    // Set before the service is created so that connecting sees the paid state; ServiceTest
    // expects eight modules when paid and one when not.
    BillingService.setOwned(paid);
    service = Robolectric.setupService(BatterySaverService.class);
    // setupService only creates the service, so onServiceConnected is called by hand, as the
    // system would call it after binding.
    service.onServiceConnected();
    idle();
    return service;
  }

  void idle() {
    // Runs every task queued on the main looper, including receivers reached through
    // sendBroadcast.
    shadowOf(Looper.getMainLooper()).idle();
  }

  void send(Intent intent) {
    app.sendBroadcast(intent);
    idle();
  }

  void send(String action) {
    send(new Intent(action));
  }

  boolean saverOn() {
    // Reads the global setting that the service writes; an absent value counts as off.
    return Settings.Global.getInt(app.getContentResolver(), "low_power", 0) == 1;
  }

  int notifications() {
    return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
  }

  /** Installs a system package whose string resources all read as the given text. */
  static void systemPackage(String pkg, String text) {
    PackageInfo info = new PackageInfo();
    info.packageName = pkg;
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    Resources own = RuntimeEnvironment.getApplication().getResources();
    // Registers fake resources under the package name: any string looked up by name in that
    // package resolves to id 1, and that id reads as the given text.
    ShadowPackageManager.resources.put(pkg,
        new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration()) {
          @Override
          public int getIdentifier(String name, String type, String in) {
            return 1;
          }

          @Override
          public String getString(int id) {
            return text;
          }
        });
  }

  static AccessibilityNodeInfo node(String className, String text, AccessibilityNodeInfo... children) {
    AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
    node.setClassName(className);
    node.setText(text);
    // Children are attached through the shadow, because the real addChild needs a view.
    for (AccessibilityNodeInfo child : children) shadowOf(node).addChild(child);
    return node;
  }

  static AccessibilityEvent windowEvent(String pkg, String text, AccessibilityNodeInfo source) {
    AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
    event.setPackageName(pkg);
    if (text != null) event.getText().add(text);
    ((ShadowAccessibilityRecord) Shadow.extract(event)).setSourceNode(source);
    return event;
  }
}
