/*
 * Binds the HTML banner layout, which is inflated straight into a caller-supplied parent rather
 * than into its own root, so that parent becomes the binding's root. bind finds the AdWebView and
 * the close-button subtree, then delegates to the banner close-button binding for the countdown
 * and indicator views.
 */
package com.lorvera.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.lorvera.sdk.R;
import com.lorvera.sdk.ad.webview.AdWebView;

public final class LorveraHtmlBannerBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final AdWebView HTMLWebView;

  @NonNull
  public final LorveraBannerCloseButtonBinding closeButtonView;

  private LorveraHtmlBannerBinding(@NonNull View rootView, @NonNull AdWebView HTMLWebView,
      @NonNull LorveraBannerCloseButtonBinding closeButtonView) {
    this.rootView = rootView;
    this.HTMLWebView = HTMLWebView;
    this.closeButtonView = closeButtonView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LorveraHtmlBannerBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate adds the layout's views into parent, which is why parent is
    // required and is then passed to bind as the root.
    inflater.inflate(R.layout.lorvera_html_banner, parent);
    return bind(parent);
  }

  @NonNull
  public static LorveraHtmlBannerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.HTMLWebView;
      AdWebView HTMLWebView = rootView.findViewById(id);
      if (HTMLWebView == null) {
        break missingId;
      }

      id = R.id.closeButtonView;
      // Found as a plain View; the nested bind below casts it to RelativeLayout and can throw its
      // own missing-ID exception for the close-button children.
      View closeButtonView = rootView.findViewById(id);
      if (closeButtonView == null) {
        break missingId;
      }
      LorveraBannerCloseButtonBinding binding_closeButtonView =
          LorveraBannerCloseButtonBinding.bind(closeButtonView);

      return new LorveraHtmlBannerBinding(rootView, HTMLWebView, binding_closeButtonView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
