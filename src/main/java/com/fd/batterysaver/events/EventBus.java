package com.fd.batterysaver.events;

import android.accessibilityservice.AccessibilityService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.fd.batterysaver.util.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This class makes it possible to receive events from different sources, such as third-party
 * apps (accessibility), and intents, such as device states (Power connected, etc) or manual
 * actions.
 */
public class EventBus
{
	/**
	 * One shared instance. Only the context passed on the first call is kept.
	 */
	private static EventBus	instance		= null;

	/**
	 * Maps an EventKey to its listener list. A key may hold "*" wildcards.
	 */
	private HashMap				serviceListeners	= new HashMap();
	/**
	 * Maps an intent action to its listeners. It is package-visible so IntentDispatcher can read
	 * it.
	 */
	HashMap						intentListeners	= new HashMap();

	private BroadcastReceiver	receiver;
	private Context				context;

	private EventBus(final Context context)
	{
		super();
		this.receiver = new IntentDispatcher(this);
		this.context = context;
	}

	public static EventBus getInstance(final Context context)
	{
		if (instance == null)
		{
			instance = new EventBus(context);
		}

		return instance;
	}

	/**
	 * Returns null rather than an empty set when nothing matches. Because the result is a set, a
	 * listener found under several matching keys is collected only once.
	 */
	private Set findMatchingServiceListeners(final EventKey key)
	{
		final Set result = new HashSet();

		// get all listeners that match the key (also with wildcards)
		for (final Iterator iter = serviceListeners.keySet().iterator(); iter.hasNext();)
		{
			final EventKey listenerEventKey = (EventKey) iter.next();

			if (key.matches(listenerEventKey))
			{
				result.addAll((Collection) serviceListeners.get(listenerEventKey));
			}
		}

		if (result.size() > 0)
		{
			return result;
		}

		return null;
	}

	/**
	 * True when the node is null or any child reference anywhere below it is null. It walks the
	 * whole tree recursively.
	 */
	private boolean containsNullNode(final AccessibilityNodeInfo node)
	{
		if (node == null)
		{
			return true;
		}

		if (node.getChildCount() != 0)
		{
			for (int i = 0; i < node.getChildCount(); i++)
			{
				if (containsNullNode(node.getChild(i)))
				{
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Unregisters the receiver only while some action is still mapped. Service listeners are left
	 * in place.
	 */
	public void unregisterAll()
	{
		if (intentListeners.size() > 0)
		{
			context.unregisterReceiver(receiver);
		}
		intentListeners.clear();
	}

	public void dispatchEvent(final AccessibilityService service, final AccessibilityEvent event)
	{
		// extract package name and event text (if present)
		String eventPackageName = null;
		String eventText = null;

		// Either value can be missing from an event. A failure leaves it null, and the event is
		// filtered out below.
		try
		{
			eventPackageName = event.getPackageName().toString();
		}
		catch (final Exception e)
		{
			// ignore
		}

		try
		{
			eventText = event.getText().get(0).toString();
		}
		catch (final Exception e)
		{
			// ignore
		}

		Logger.log(this, "Event: " + eventText + " (" + event.getPackageName() + ")");

		// we are not interested if there is a null node
		if (containsNullNode(event.getSource()))
		{
			Logger.log(this, "Contains null node");
			return;
		}

		// we ignore events missing a package name or text
		if (eventText == null || eventPackageName == null)
		{
			return;
		}

		final EventKey eventKey = new EventKey(eventPackageName, eventText);

		// find listeners
		final Set listeners = findMatchingServiceListeners(eventKey);

		if (listeners != null)
		{
			// trigger events
			final Iterator it = listeners.iterator();

			while (it.hasNext())
			{
				final AccessibilityListener listener = (AccessibilityListener) it.next();
				listener.onAccessibilityEvent(eventKey, service, event);
			}
		}
	}

	// accessibility
	public void addServiceListener(final String packageName, final String eventText,
			final AccessibilityListener listener)
	{
		// Equal keys share one list, so adding the same listener twice makes it appear twice.
		final EventKey eventKey = new EventKey(packageName, eventText);

		List<AccessibilityListener> list = (ArrayList) serviceListeners.get(eventKey);
		if (list == null)
		{
			list = new ArrayList();
		}
		list.add(listener);
		serviceListeners.put(eventKey, list);
	}

	// intents
	public void addIntentListener(final String action, final IntentListener listener)
	{
		// get current list of listeners for the action
		List<IntentListener> list = (ArrayList) intentListeners.get(action);

		// create new list if necessary
		if (list == null)
		{
			list = new ArrayList<IntentListener>();
		}

		list.add(listener);
		intentListeners.put(action, list);

		// register for this action
		final IntentFilter filter = new IntentFilter(action);
		// This runs on every add, even for an action that already has listeners.
		context.registerReceiver(receiver, filter);
	}

	public void removeServiceListener(final String packageName, final String text,
			final AccessibilityListener listener)
	{
		final EventKey eventKey = new EventKey(packageName, text);

		List list = (ArrayList) serviceListeners.get(eventKey);

		if (list != null)
		{
			// remove listener
			list.remove(listener);

			// remove event if we don't have listeners
			if (list.size() == 0)
			{
				// Dropping empty lists stops findMatchingServiceListeners from matching keys that
				// have no listeners.
				serviceListeners.remove(eventKey);
			}
			else
			{
				serviceListeners.put(eventKey, list);
			}
		}
	}

	/**
	 * Once the last listener of the last action is gone, the receiver is unregistered. An unknown
	 * action returns before that point.
	 */
	public void removeIntentListener(final String action, final IntentListener listener)
	{
		// get current list of listeners for the action
		List list = (ArrayList) intentListeners.get(action);

		if (list == null)
		{
			// nothing registered for this action -> nothing to remove or unregister
			return;
		}

		list.remove(listener);

		if (list.size() > 0)
		{
			// list is not empty so save
			intentListeners.put(action, list);
		}
		else
		{
			// no listeners for this action -> remove
			intentListeners.remove(action);
		}

		// unregister receiver if no more listeners registered (there are no more intent listeners)
		if (intentListeners.size() == 0)
		{
			context.unregisterReceiver(receiver);
		}
	}
}
