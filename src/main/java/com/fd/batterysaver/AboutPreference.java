/*
 * Builds a settings entry whose title is set, when it is constructed, to the text
 * AppUtils.getAppTitle returns for its context.
 */
package com.fd.batterysaver;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import com.fd.batterysaver.util.AppUtils;

public class AboutPreference extends Preference {

	public AboutPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setTitle(AppUtils.getAppTitle(getContext()));
	}

}
