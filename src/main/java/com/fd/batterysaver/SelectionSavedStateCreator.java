package com.fd.batterysaver;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a SelectionSavedState from the Parcel that its writeToParcel filled.
 */
class SelectionSavedStateCreator implements Parcelable.Creator<SelectionSavedState> {

  @Override
  public SelectionSavedState createFromParcel(Parcel in) {
    // Reads the Parcel that SelectionSavedState's writeToParcel filled, so the two must agree on
    // field order.
    return new SelectionSavedState(in);
  }

  @Override
  public SelectionSavedState[] newArray(int size) {
    // The Parcel machinery fills these slots itself, so the length must be exactly size.
    return new SelectionSavedState[size];
  }
}
