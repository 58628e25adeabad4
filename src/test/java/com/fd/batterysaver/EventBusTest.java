/*
 * Tests EventBus on its own. It checks how an EventKey with "*" wildcards matches a concrete
 * package and window title, and which accessibility events reach a service listener. It also
 * checks that removing an intent listener that was never added leaves later broadcasts working.
 * Events are dispatched with a null service because the listener here never uses it.
 */
package com.fd.batterysaver;

import static org.junit.Assert.*;


import com.fd.batterysaver.events.EventBus;
import com.fd.batterysaver.events.EventKey;
import com.fd.batterysaver.events.IntentListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The matching and dispatch that every window the service sees goes through. */
public class EventBusTest extends AppCase {

  @Test
  public void keysMatchByPackageAndTextOrWildcards() {
    // The event's own key is the receiver and the argument is the listener's pattern; "*" in a
    // field matches any value, and both fields must match.
    EventKey event = new EventKey("com.android.settings", "Battery saver");
    assertTrue(event.matches(new EventKey("*", "*")));
    assertTrue(event.matches(new EventKey("com.android.settings", "*")));
    assertTrue(event.matches(new EventKey("com.android.settings", "Battery saver")));
    assertFalse(event.matches(new EventKey("com.android.systemui", "*")));
    assertFalse(event.matches(new EventKey("com.android.settings", "Display")));
    assertFalse(event.matches(new EventKey("com.android.systemui", "Battery saver")));
  }

  @Test
  public void onlyEventsWithPackageTextAndWholeNodesReachTheirListeners() {
    List<String> heard = new ArrayList<>();
    EventBus bus = EventBus.getInstance(app);
    bus.addServiceListener("com.example.game", "*", (key, service, event) -> heard.add(key.getText()));

    // Only the first event has a package, text and a source node; each of the others lacks one and
    // is dropped, so only "Play" is heard.
    bus.dispatchEvent(null, windowEvent("com.example.game", "Play", node("android.view.View", null)));
    bus.dispatchEvent(null, windowEvent("com.example.mail", "Inbox", node("android.view.View", null)));
    bus.dispatchEvent(null, windowEvent("com.example.game", null, node("android.view.View", null)));
    bus.dispatchEvent(null, windowEvent(null, "Play", node("android.view.View", null)));
    bus.dispatchEvent(null, windowEvent("com.example.game", "Pause", null));
    assertEquals(List.of("Play"), heard);
  }

  @Test
  public void removingAListenerForAnActionWithNoneLeavesTheBusWorking() {
    List<String> heard = new ArrayList<>();
    IntentListener listener = intent -> heard.add(intent.getAction());
    EventBus bus = EventBus.getInstance(app);
    // Removal is tried twice: once when no action has any listener, and once when a different
    // action has one.
    bus.removeIntentListener("ACTION_TOGGLE_BATTERY_SAVER", listener);
    bus.addIntentListener("ACTION_ENABLE_BATTERY_SAVER", listener);
    bus.removeIntentListener("ACTION_TOGGLE_BATTERY_SAVER", listener);
    send("ACTION_ENABLE_BATTERY_SAVER");
    assertEquals(List.of("ACTION_ENABLE_BATTERY_SAVER"), heard);
  }
}
