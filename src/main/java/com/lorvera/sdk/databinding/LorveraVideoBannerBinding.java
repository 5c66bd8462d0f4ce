/*
 * Binds the banner layout's video view and its close button after inflating them straight into a
 * caller's parent, which then serves as the root. The close button view is handed to a nested
 * binding of its own, so callers reach its parts through that object.
 */
package com.lorvera.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.lorvera.sdk.R;
import com.lorvera.sdk.ad.videoview.HKAdVideoView;

/**
 * Binds lorvera_video_banner, which is inflated straight into a parent. The close button is an
 * included layout, so its field is a nested binding rather than a view.
 */
public final class LorveraVideoBannerBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  /**
   * HKAdVideoView is used as the declared type, so findViewById must find that class or the
   * assignment throws ClassCastException.
   */
  @NonNull
  public final HKAdVideoView adVideoView;

  @NonNull
  public final LorveraBannerCloseButtonBinding closeButtonView;

  private LorveraVideoBannerBinding(@NonNull View rootView, @NonNull HKAdVideoView adVideoView,
      @NonNull LorveraBannerCloseButtonBinding closeButtonView) {
    this.rootView = rootView;
    this.adVideoView = adVideoView;
    this.closeButtonView = closeButtonView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LorveraVideoBannerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.adVideoView;
      HKAdVideoView adVideoView = rootView.findViewById(id);
      if (adVideoView == null) {
        break missingId;
      }

      id = R.id.closeButtonView;
      // Kept as a plain View because the nested binding's bind receives it rather than this class
      // using it directly.
      View closeButtonView = rootView.findViewById(id);
      if (closeButtonView == null) {
        break missingId;
      }
      // The nested binding's bind runs only after this view was found non-null.
      LorveraBannerCloseButtonBinding binding_closeButtonView = LorveraBannerCloseButtonBinding.bind(closeButtonView);

      return new LorveraVideoBannerBinding(rootView, adVideoView, binding_closeButtonView);
    }
    // id names whichever of the two lookups came back null, turned into a full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static LorveraVideoBannerBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Explicit runtime guard because @NonNull is not enforced; it fails before inflation.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Attaches the views to the parent, and bind then searches that parent.
    inflater.inflate(R.layout.lorvera_video_banner, parent);
    return bind(parent);
  }
}
