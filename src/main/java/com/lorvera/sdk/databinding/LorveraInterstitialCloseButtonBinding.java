/*
 * Binds the interstitial close-button layout, a RelativeLayout root with a countdown TextView and
 * an indicator ImageView. It has the same shape as the banner close-button binding, and the HTML
 * interstitial binding calls its bind on an already inflated subtree, so bind works on any
 * RelativeLayout whose descendants carry these two IDs.
 */
package com.lorvera.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lorvera.sdk.R;

public final class LorveraInterstitialCloseButtonBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView closeCountdownTextView;

  @NonNull
  public final ImageView closeIndicatorView;

  private LorveraInterstitialCloseButtonBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView closeCountdownTextView, @NonNull ImageView closeIndicatorView) {
    this.rootView = rootView;
    this.closeCountdownTextView = closeCountdownTextView;
    this.closeIndicatorView = closeIndicatorView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LorveraInterstitialCloseButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LorveraInterstitialCloseButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached and then adding the root by hand means parent may be null only when
    // attachToParent is false.
    View root = inflater.inflate(R.layout.lorvera_interstitial_close_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LorveraInterstitialCloseButtonBinding bind(@NonNull View rootView) {
    // The labeled block lets every missing view share one throw path; id is reassigned before each
    // lookup so the message matches the view that failed, e.g. closeCountdownTextView if the first
    // lookup returns null.
    int id;
    missingId: {
      id = R.id.closeCountdownTextView;
      TextView closeCountdownTextView = rootView.findViewById(id);
      if (closeCountdownTextView == null) {
        break missingId;
      }

      id = R.id.closeIndicatorView;
      ImageView closeIndicatorView = rootView.findViewById(id);
      if (closeIndicatorView == null) {
        break missingId;
      }

      return new LorveraInterstitialCloseButtonBinding((RelativeLayout) rootView,
          closeCountdownTextView, closeIndicatorView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
