package com.fd.batterysaver;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.widget.Button;

/** A dialog preference that shows three buttons: OK Cancel and the specified neutral one. */
public abstract class NeutralButtonPreference extends DialogPreference {

  /**
   * Null means the dialog has no neutral button.
   */
  private String neutralText = null;

  public NeutralButtonPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setNeutralText(String text) {
    neutralText = text;
  }

  protected void onNeutralClick() {}

  @Override
  protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
    super.onPrepareDialogBuilder(builder);
    if (neutralText != null) {
      // A null click listener is replaced after the dialog is shown, so the dialog's default
      // closing on that click does not apply.
      builder.setNeutralButton(neutralText, null);
    }
  }

  /** Prevent the dialog from closing on neutral button clicks */
  @Override
  protected void showDialog(Bundle state) {
    super.showDialog(state);
    // The button only exists once the dialog is shown, which is why the listener is attached here
    // and not in the builder.
    Button neutral = ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEUTRAL);
    // there is no neutral button when no neutral text was set
    if (neutral != null) {
      neutral.setOnClickListener(new NeutralClickListener(this));
    }
  }
}
