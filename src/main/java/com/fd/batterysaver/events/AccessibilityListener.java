/*
 * Callback that EventBus invokes for accessibility events matching a registered package and text
 * key.
 */
package com.fd.batterysaver.events;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

public interface AccessibilityListener
{
	void onAccessibilityEvent(EventKey key, AccessibilityService service, AccessibilityEvent event);
}
