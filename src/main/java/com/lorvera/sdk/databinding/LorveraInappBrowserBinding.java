/*
 * Binds the in-app browser layout: a LinearLayout root holding an AdWebView, a ProgressBar and
 * four ImageView controls for back, close, forward and share. inflate builds the tree and passes
 * it to bind, which checks each of the six children in a fixed order and either returns a binding
 * with direct references to all of them or throws naming the first one it could not find. Callers
 * reach the views through the public final fields instead of repeated lookups.
 */
package com.lorvera.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lorvera.sdk.R;
import com.lorvera.sdk.ad.webview.AdWebView;

public final class LorveraInappBrowserBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView inappBackwardButton;

  @NonNull
  public final ImageView inappCloseButton;

  @NonNull
  public final ImageView inappForwardButton;

  @NonNull
  public final ProgressBar inappProgressBar;

  @NonNull
  public final ImageView inappShareButton;

  @NonNull
  public final AdWebView inappWebView;

  private LorveraInappBrowserBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView inappBackwardButton, @NonNull ImageView inappCloseButton,
      @NonNull ImageView inappForwardButton, @NonNull ProgressBar inappProgressBar,
      @NonNull ImageView inappShareButton, @NonNull AdWebView inappWebView) {
    this.rootView = rootView;
    this.inappBackwardButton = inappBackwardButton;
    this.inappCloseButton = inappCloseButton;
    this.inappForwardButton = inappForwardButton;
    this.inappProgressBar = inappProgressBar;
    this.inappShareButton = inappShareButton;
    this.inappWebView = inappWebView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LorveraInappBrowserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LorveraInappBrowserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params; when attachToParent is true the root is added by
    // hand, so parent must then be non-null.
    View root = inflater.inflate(R.layout.lorvera_inapp_browser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LorveraInappBrowserBinding bind(@NonNull View rootView) {
    // Each lookup stores its ID here before searching, so the exception names the first gap in
    // lookup order; e.g. if both inappProgressBar and inappWebView are missing, only
    // inappProgressBar is reported.
    int id;
    missingId: {
      id = R.id.inappBackwardButton;
      ImageView inappBackwardButton = rootView.findViewById(id);
      if (inappBackwardButton == null) {
        break missingId;
      }

      id = R.id.inappCloseButton;
      ImageView inappCloseButton = rootView.findViewById(id);
      if (inappCloseButton == null) {
        break missingId;
      }

      id = R.id.inappForwardButton;
      ImageView inappForwardButton = rootView.findViewById(id);
      if (inappForwardButton == null) {
        break missingId;
      }

      id = R.id.inappProgressBar;
      ProgressBar inappProgressBar = rootView.findViewById(id);
      if (inappProgressBar == null) {
        break missingId;
      }

      id = R.id.inappShareButton;
      ImageView inappShareButton = rootView.findViewById(id);
      if (inappShareButton == null) {
        break missingId;
      }

      id = R.id.inappWebView;
      AdWebView inappWebView = rootView.findViewById(id);
      if (inappWebView == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException even when all six children were found.
      return new LorveraInappBrowserBinding((LinearLayout) rootView, inappBackwardButton,
          inappCloseButton, inappForwardButton, inappProgressBar, inappShareButton, inappWebView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
