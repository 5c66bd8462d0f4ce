/*
 * Binds the banner close-button layout: a RelativeLayout root holding a countdown TextView and an
 * indicator ImageView, both of which must be present. inflate builds the view tree and hands it to
 * bind, which looks up each child by ID and either returns a binding holding all three views or
 * throws naming the first missing ID.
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

public final class LorveraBannerCloseButtonBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView closeCountdownTextView;

  @NonNull
  public final ImageView closeIndicatorView;

  private LorveraBannerCloseButtonBinding(@NonNull RelativeLayout rootView,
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
  public static LorveraBannerCloseButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LorveraBannerCloseButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only; attaching is done by hand, so attachToParent true
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.lorvera_banner_close_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LorveraBannerCloseButtonBinding bind(@NonNull View rootView) {
    // id always holds the ID last looked up, so a break out of the labeled block leaves it naming
    // the missing view; e.g. if only closeIndicatorView is absent, the exception reports
    // closeIndicatorView.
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

      return new LorveraBannerCloseButtonBinding((RelativeLayout) rootView, closeCountdownTextView,
          closeIndicatorView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
