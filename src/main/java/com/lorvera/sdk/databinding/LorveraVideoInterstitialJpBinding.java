/*
 * Binds the jp interstitial layout, whose RelativeLayout root holds a close button, a web view and
 * a JPAdVideoView under jp-prefixed ids. inflate creates the root detached, adds it to the parent
 * only when attachToParent is true, and passes that root to bind. bind looks up the close button
 * first and wraps it in a nested binding, then finds the web and video views. If any id is absent,
 * it throws with that id's resource name.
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
import com.lorvera.sdk.ad.videoview.JPAdVideoView;
import com.lorvera.sdk.ad.webview.AdWebView;

/**
 * Binds lorvera_video_interstitial_jp, the jp-prefixed variant using a JPAdVideoView. Its
 * RelativeLayout root is what getRoot returns.
 */
public final class LorveraVideoInterstitialJpBinding implements ViewBinding {
  /**
   * Filled by casting bind's argument, so bind must be given the layout's RelativeLayout root.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LorveraInterstitialCloseButtonBinding jpCloseButtonView;

  @NonNull
  public final AdWebView jpHTMLWebView;

  @NonNull
  public final JPAdVideoView jpVideoView;

  private LorveraVideoInterstitialJpBinding(@NonNull RelativeLayout rootView,
      @NonNull LorveraInterstitialCloseButtonBinding jpCloseButtonView,
      @NonNull AdWebView jpHTMLWebView, @NonNull JPAdVideoView jpVideoView) {
    this.rootView = rootView;
    this.jpCloseButtonView = jpCloseButtonView;
    this.jpHTMLWebView = jpHTMLWebView;
    this.jpVideoView = jpVideoView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LorveraVideoInterstitialJpBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Checked first here, unlike the other interstitial binding, so a missing close button is
      // reported ahead of the other two views.
      id = R.id.jpCloseButtonView;
      View jpCloseButtonView = rootView.findViewById(id);
      if (jpCloseButtonView == null) {
        break missingId;
      }
      // The nested binding is built before the web and video views are looked up.
      LorveraInterstitialCloseButtonBinding binding_jpCloseButtonView = LorveraInterstitialCloseButtonBinding.bind(jpCloseButtonView);

      id = R.id.jpHTMLWebView;
      AdWebView jpHTMLWebView = rootView.findViewById(id);
      if (jpHTMLWebView == null) {
        break missingId;
      }

      id = R.id.jpVideoView;
      JPAdVideoView jpVideoView = rootView.findViewById(id);
      if (jpVideoView == null) {
        break missingId;
      }

      // Runs only after all three lookups succeed, and the cast throws ClassCastException if the
      // root is not a RelativeLayout.
      return new LorveraVideoInterstitialJpBinding((RelativeLayout) rootView,
          binding_jpCloseButtonView, jpHTMLWebView, jpVideoView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static LorveraVideoInterstitialJpBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent with no attachment, so the root is created without parent-derived
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LorveraVideoInterstitialJpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so inflate returns the layout's own root rather than the parent, and
    // that root is what gets bound.
    View root = inflater.inflate(R.layout.lorvera_video_interstitial_jp, parent, false);
    if (attachToParent) {
      // The parent must be non-null whenever attachToParent is true, or addView throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }
}
