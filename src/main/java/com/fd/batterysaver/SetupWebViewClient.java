package com.fd.batterysaver;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A link tapped in the setup instructions opens outside the dialog, through the fragment's activity.
 */
class SetupWebViewClient extends WebViewClient {

  final SetupDialogFragment fragment;

  SetupWebViewClient(SetupDialogFragment f) {
    fragment = f;
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    fragment.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    // Returning true keeps the WebView from loading the link itself. The intent opens it outside
    // the dialog instead.
    return true;
  }
}
