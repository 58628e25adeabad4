/*
 * Identifies accessibility events by package name and text. In matches, "*" in either field of
 * either key acts as a wildcard. equals and hashCode treat "*" as plain text, so EventBus keys its
 * listener map by exact value while matches decides dispatch.
 */
package com.fd.batterysaver.events;

public class EventKey
{
	private String	packageName;

	private String	text;

	public EventKey(final String packageName, final String text)
	{
		this.packageName = packageName;
		this.text = text;
	}

	public String getText()
	{
		return text;
	}

	public boolean matches(final Object other)
	{
		boolean result = false;

		if (other != null && other instanceof EventKey)
		{
			final EventKey eventKey = (EventKey) other;

			// Example: ("com.a", "Hi") matches ("*", "*") and ("com.a", "*") but not ("com.b",
			// "Hi").
			if (((eventKey.packageName.equals("*") || packageName.equals("*") || eventKey.packageName
					.equals(packageName)) && (text.equals("*") || eventKey.text.equals("*")
					|| text.equals(eventKey.text))))
			{
				result = true;
			}
		}

		return result;
	}

	@Override
	public boolean equals(final Object other)
	{
		boolean result = false;

		if (other != null && other instanceof EventKey)
		{
			final EventKey eventKey = (EventKey) other;

			if (eventKey.packageName.equals(packageName) && text.equals(eventKey.text))
			{
				result = true;
			}
		}

		return result;
	}

	@Override
	public int hashCode()
	{
		// Both fields must be non-null, since equals, matches and hashCode dereference them.
		return packageName.hashCode() + text.hashCode();
	}
}
