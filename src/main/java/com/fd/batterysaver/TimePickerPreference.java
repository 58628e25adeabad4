/*
 * A dialog preference that stores a time of day as minutes since midnight, hour*60+minute, or -1
 * for no time. The dialog shows a 24-hour TimePicker. OK stores the picked time if the change
 * listener agrees, and the neutral button, labelled with the "none" string, stores -1 and closes
 * the dialog.
 */
package com.fd.batterysaver;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import com.floriandraschbacher.batterysaver.pro.R;

public class TimePickerPreference extends NeutralButtonPreference {

    private TimePicker picker;
    private int minute;
    private int hour;
    
    public TimePickerPreference(Context context, AttributeSet attrs) {
            super(context, attrs);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
            // An XML default that is not defined reads as -1, meaning no time.
            return a.getInt(index, -1);
    }

    private void setTimeAndPersist(int iHour, int iMinute) {
    	
    	minute = iMinute;
    	hour = iHour;
    	if(picker != null) {
    		picker.setCurrentHour(hour);
    		picker.setCurrentMinute(minute);
    	}
       
        // For example, 07:30 is stored as 7*60+30 = 450.
        int minutes = hour*60 + minute;
        
        persistInt(minutes);
    }
    
    @Override
    protected void onNeutralClick() {
    		// Stores the -1 marker directly, without calling callChangeListener.
    		persistInt(-1);
    		getDialog().dismiss();
    }
    
    @Override
    protected void onBindDialogView(View v) {
    	super.onBindDialogView(v);

    	picker.setIs24HourView(true);
    	// The fields start at 0, so a preference with no time set shows 00:00.
    	picker.setCurrentMinute(minute);
    	picker.setCurrentHour(hour);
    }

    @Override
    protected View onCreateDialogView() {
    	picker = new TimePicker(getContext());
    	
    	setNeutralText(getContext().getString(R.string.none));

    	return picker;
    }
	
    @Override
    protected void onDialogClosed(boolean positiveResult) {
    	super.onDialogClosed(positiveResult);

        if (positiveResult) {
	        final int newHour = picker.getCurrentHour(); 
	        final int newMinute = picker.getCurrentMinute(); 	        
	        final int newVal = newHour * 60 + newMinute;
	    
	        if (callChangeListener(newVal)) {
	                setTimeAndPersist(newHour,newMinute);
	        }
        }
    }

    @Override
     protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {

             if (restorePersistedValue) {
                     // Decoding reverses the encoding: 450 gives hour 450/60 = 7 and minute 450%60
                     // = 30, while -1 leaves the fields at 0 and skips the write-back.
                     int iTime = getPersistedInt(0);
                     if(iTime != -1) {
                     setTimeAndPersist(iTime / 60, iTime % 60);
                     }
             } else {
            	 if(defaultValue != null) {
            		 int iTime = (Integer) defaultValue;
            		 if(iTime != -1)
            			 setTimeAndPersist(iTime / 60, iTime % 60);
            		 
            		  persistInt((Integer) defaultValue);
            	 }
             }

     }
}
