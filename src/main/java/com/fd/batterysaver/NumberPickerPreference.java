/*
 * A dialog preference that stores one integer from 0 to 100, picked on a NumberPicker, with 0
 * shown as the "none" string. The picker is built in onCreateDialogView and filled in
 * onBindDialogView. On OK the picked value is persisted if the change listener accepts it.
 */
package com.fd.batterysaver;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;

import com.floriandraschbacher.batterysaver.pro.R;

public class NumberPickerPreference extends DialogPreference {

    private NumberPicker picker;
    private int value;
    
    public NumberPickerPreference(Context context, AttributeSet attrs) {
            super(context, attrs);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
            // An XML default that is not defined reads as 0.
            return a.getInt(index, 0);
    }

    
    private void setValueAndPersist(int iVal) {
    	value = iVal;
    	// picker is null before the dialog has been created, as when onSetInitialValue runs.
    	if(picker != null) picker.setValue(value);
        persistInt(value);
    }
    
    @Override
    protected void onBindDialogView(View v) {
    	super.onBindDialogView(v);
    	
    	picker.setMinValue(0);
    	picker.setMaxValue(100);


     	// The range 0 to 100 gives 101 labels; the array is indexed by value, which relies on the
     	// minimum being 0.
     	String[] displayedValues  = new String[picker.getMaxValue() - picker.getMinValue() + 1];
     	
     	for(int i = picker.getMinValue(); i <= picker.getMaxValue(); i++) {
     		if(i == picker.getMinValue()) {
                displayedValues[i] = getContext().getString(R.string.none);
     		} else {
                displayedValues[i] = ""+i;
     		}
     	}
     	
     	picker.setDisplayedValues(displayedValues);
    	
    	// The value is set after the range, because setValue clamps to the current range and the
    	// picker's starting range would reduce it to 0.
    	picker.setValue(value);
    }

    @Override
    protected View onCreateDialogView() {
    	picker = new NumberPicker(getContext());
    	return picker;
    }
	
    @Override
    protected void onDialogClosed(boolean positiveResult) {
            super.onDialogClosed(positiveResult);

            if (positiveResult) {
                    final int newVal = picker.getValue();
                    if (callChangeListener(newVal)) {
                            setValueAndPersist(newVal);
                    }
            }
    }

    @Override
     protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {

             // A stored value wins; when none is stored, getPersistedInt returns 0, which is shown
             // as "none".
             if (restorePersistedValue) {
                     setValueAndPersist(getPersistedInt(0));
             } else {
            	 if(defaultValue != null) {
                     setValueAndPersist((Integer) defaultValue);
           		  persistInt((Integer) defaultValue);
            	 }
             }

     }
}
