/*
 * Shows setup instructions from an HTML string resource in a WebView inside an alert dialog with a
 * single OK button, and passes its dismissal on to an optional listener set by the caller.
 */
package com.fd.batterysaver;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.floriandraschbacher.batterysaver.pro.R;

public class SetupDialogFragment extends DialogFragment {

  private DialogInterface.OnDismissListener dismissListener;

  public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
    this.dismissListener = dismissListener;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    WebView wvHide = new WebView(getActivity());
    wvHide.loadData(
        getActivity().getString(R.string.hide_bars_setup_html), "text/html", "utf-8");
    // Page navigation events go to SetupWebViewClient, which is given this fragment.
    wvHide.setWebViewClient(new SetupWebViewClient(this));
    wvHide.setBackgroundColor(Color.TRANSPARENT);
    LinearLayout dialogView = new LinearLayout(getActivity());
    // The margin dimension is truncated to whole pixels and applied on all four sides.
    int margin = (int) getResources().getDimension(R.dimen.dialog_margin);
    dialogView.setPadding(margin, margin, margin, margin);
    dialogView.addView(wvHide);
    // The OK button has no listener, so it only dismisses the dialog.
    return new AlertDialog.Builder(getActivity())
        .setTitle(getString(R.string.setup_dialog_title))
        .setPositiveButton(android.R.string.ok, null)
        .setView(dialogView)
        .create();
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    // The listener runs after the fragment's own dismissal; with none set, the dialog just closes.
    if (dismissListener != null) dismissListener.onDismiss(dialog);
  }
}
