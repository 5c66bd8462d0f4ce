/*
 * Binds the interstitial layout's web view, close button and video view, with the layout's own
 * RelativeLayout as the root. inflate builds the layout detached, adds it to the parent only when
 * asked, and then binds the new root. bind checks the three ids in order and throws naming the
 * first one missing. It casts the root to RelativeLayout only once every lookup has succeeded.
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
import com.lorvera.sdk.ad.videoview.HKAdVideoView;
import com.lorvera.sdk.ad.webview.AdWebView;

/**
 * Binds lorvera_video_interstitial. Unlike the banner bindings, this layout has its own
 * RelativeLayout root, so getRoot returns that root instead of a caller's parent.
 */
public final class LorveraVideoInterstitialBinding implements ViewBinding {
  /**
   * Typed RelativeLayout so that getRoot can return that type; bind casts its argument to fill it.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AdWebView HTMLWebView;

  @NonNull
  public final LorveraInterstitialCloseButtonBinding closeButtonView;

  @NonNull
  public final HKAdVideoView videoView;

  private LorveraVideoInterstitialBinding(@NonNull RelativeLayout rootView,
      @NonNull AdWebView HTMLWebView,
      @NonNull LorveraInterstitialCloseButtonBinding closeButtonView,
      @NonNull HKAdVideoView videoView) {
    this.rootView = rootView;
    this.HTMLWebView = HTMLWebView;
    this.closeButtonView = closeButtonView;
    this.videoView = videoView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LorveraVideoInterstitialBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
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
      // The nested bind runs before videoView is looked up, so any failure it raises comes before
      // a missing videoView could be reported.
      LorveraInterstitialCloseButtonBinding binding_closeButtonView = LorveraInterstitialCloseButtonBinding.bind(closeButtonView);

      id = R.id.videoView;
      HKAdVideoView videoView = rootView.findViewById(id);
      if (videoView == null) {
        break missingId;
      }

      // The cast requires bind's argument to be a RelativeLayout; any other view type throws
      // ClassCastException here after all three lookups have passed.
      return new LorveraVideoInterstitialBinding((RelativeLayout) rootView, HTMLWebView,
          binding_closeButtonView, videoView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static LorveraVideoInterstitialBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attachment, the root gets no layout params derived from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LorveraVideoInterstitialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, lets LayoutInflater derive layout params for the root, while
    // attachToRoot false keeps it detached.
    View root = inflater.inflate(R.layout.lorvera_video_interstitial, parent, false);
    if (attachToParent) {
      // Attaching here instead of inside inflate means attachToParent true needs a non-null
      // parent; with null this call would throw NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }
}
