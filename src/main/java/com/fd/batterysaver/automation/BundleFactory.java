/*
 * Wraps a mode string under the "mode" key in a new Bundle.
 */
package com.fd.batterysaver.automation;

import android.os.Bundle;

public class BundleFactory
{
	public static Bundle createBundle(final String mode)
	{
		final Bundle result = new Bundle();
		result.putString("mode", mode);

		return result;
	}
}
