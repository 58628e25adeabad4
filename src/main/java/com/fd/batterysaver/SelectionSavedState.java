/*
 * Saves a set of selected string values alongside a preference's base state so they survive
 * recreation, stored in the parcel as a string array.
 */
package com.fd.batterysaver;

import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;

import java.util.HashSet;
import java.util.Set;

/** {@link android.os.Parcelable} required for preference state persistence across runtime events */
class SelectionSavedState extends Preference.BaseSavedState {

  Set selectedValues;

  /**
   * Reads in writeToParcel order, base state first and then the array; duplicate values collapse
   * in the set.
   */
  public SelectionSavedState(Parcel source) {
    super(source);
    selectedValues = new HashSet();
    String[] values = source.createStringArray();
    for (String value : values) {
      selectedValues.add(value);
    }
  }

  /**
   * selectedValues stays null here and must be set before writeToParcel.
   */
  public SelectionSavedState(Parcelable superState) {
    super(superState);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeStringArray((String[]) selectedValues.toArray(new String[] {}));
  }

  public static final Parcelable.Creator CREATOR =
      new SelectionSavedStateCreator();
}
