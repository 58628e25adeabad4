/*
 * On click, opens a mailto link to a fixed feedback address, with the app title as subject and an
 * empty body.
 */
package com.fd.batterysaver;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.util.AttributeSet;

import com.fd.batterysaver.util.AppUtils;

public class FeedbackPreference extends Preference {

	public FeedbackPreference(Context context, AttributeSet attrs) {
		super(context, attrs);		
	}

	@Override
	public void onClick() {

        Intent emailIntent;
        
  		emailIntent = new Intent(android.content.Intent.ACTION_VIEW);
  		
  		// The title is URI-encoded so spaces or symbols stay inside the subject parameter.
  		emailIntent.setData(Uri.parse("mailto:" + "feedback@mail.example" + "?subject=" + Uri.encode(AppUtils.getAppTitle(getContext())) + "&body="));
  		
		// If no app handles mailto, the exception is caught and the click does nothing.
		try {
			getContext().startActivity(emailIntent);
		} catch (android.content.ActivityNotFoundException ex) {
		}
	}
	
}
