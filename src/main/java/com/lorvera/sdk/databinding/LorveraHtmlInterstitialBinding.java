/*
 * Binds the HTML interstitial layout: a RelativeLayout root containing an AdWebView and a
 * close-button subtree. inflate builds the tree and passes it to bind, which resolves each
 * required view by ID, wraps the close-button subtree in the interstitial close-button binding and
 * returns one object exposing them all, or throws naming the missing ID.
 */
package com.lorvera.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lorvera.sdk.R;
import com.lorvera.sdk.ad.webview.AdWebView;

public final class LorveraHtmlInterstitialBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AdWebView HTMLWebView;

  @NonNull
  public final LorveraInterstitialCloseButtonBinding closeButtonView;

  private LorveraHtmlInterstitialBinding(@NonNull RelativeLayout rootView,
      @NonNull AdWebView HTMLWebView,
      @NonNull LorveraInterstitialCloseButtonBinding closeButtonView) {
    this.rootView = rootView;
    this.HTMLWebView = HTMLWebView;
    this.closeButtonView = closeButtonView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LorveraHtmlInterstitialBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LorveraHtmlInterstitialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; with attachToParent true it must be non-null
    // because the root is added by hand.
    View root = inflater.inflate(R.layout.lorvera_html_interstitial, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LorveraHtmlInterstitialBinding bind(@NonNull View rootView) {
    // Tracks the ID under lookup; after a break, the code below resolves it to a resource name for
    // the error message.
    int id;
    missingId: {
      id = R.id.HTMLWebView;
      AdWebView HTMLWebView = rootView.findViewById(id);
      if (HTMLWebView == null) {
        break missingId;
      }

      id = R.id.closeButtonView;
      View closeButtonView = rootView.findViewById(id);
      if (closeButtonView == null) {
        break missingId;
      }
      // Validation happens in two stages: a missing closeButtonView fails here with this layout's
      // message, while missing countdown or indicator children fail inside the nested bind.
      LorveraInterstitialCloseButtonBinding binding_closeButtonView =
          LorveraInterstitialCloseButtonBinding.bind(closeButtonView);

      return new LorveraHtmlInterstitialBinding((RelativeLayout) rootView, HTMLWebView,
          binding_closeButtonView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
