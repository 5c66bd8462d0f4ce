/*
 * Binds the jp banner layout after merging it into a caller's parent. bind finds a JPAdVideoView
 * and the close button under jp-prefixed ids and wraps the close button view in a nested binding.
 * If either id is absent, it throws with that id's resource name.
 */
package com.lorvera.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.lorvera.sdk.R;
import com.lorvera.sdk.ad.videoview.JPAdVideoView;

/**
 * Binds lorvera_video_banner_jp, the counterpart of the banner binding that uses a JPAdVideoView
 * and jp-prefixed ids. The close button is wrapped in the same nested binding type.
 */
public final class LorveraVideoBannerJpBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  /**
   * Looked up under R.id.jpAdVideoView, and must be a JPAdVideoView or the assignment throws
   * ClassCastException.
   */
  @NonNull
  public final JPAdVideoView jpAdVideoView;

  /**
   * A nested binding built from the view found under R.id.jpCloseButtonView, not the view itself.
   */
  @NonNull
  public final LorveraBannerCloseButtonBinding jpCloseButtonView;

  private LorveraVideoBannerJpBinding(@NonNull View rootView, @NonNull JPAdVideoView jpAdVideoView,
      @NonNull LorveraBannerCloseButtonBinding jpCloseButtonView) {
    this.rootView = rootView;
    this.jpAdVideoView = jpAdVideoView;
    this.jpCloseButtonView = jpCloseButtonView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LorveraVideoBannerJpBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Checked first, so when both jp views are missing the message names jpAdVideoView.
      id = R.id.jpAdVideoView;
      JPAdVideoView jpAdVideoView = rootView.findViewById(id);
      if (jpAdVideoView == null) {
        break missingId;
      }

      id = R.id.jpCloseButtonView;
      // Declared as View because it is passed on to the nested binding's bind instead of being
      // stored.
      View jpCloseButtonView = rootView.findViewById(id);
      if (jpCloseButtonView == null) {
        break missingId;
      }
      LorveraBannerCloseButtonBinding binding_jpCloseButtonView = LorveraBannerCloseButtonBinding.bind(jpCloseButtonView);

      return new LorveraVideoBannerJpBinding(rootView, jpAdVideoView, binding_jpCloseButtonView);
    }
    // Runs only after a break, with id set to the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static LorveraVideoBannerJpBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The annotation does not stop a null at run time, so this check gives the clear message
    // parent.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Inflates into the parent with attachment, then binds the parent itself.
    inflater.inflate(R.layout.lorvera_video_banner_jp, parent);
    return bind(parent);
  }
}
