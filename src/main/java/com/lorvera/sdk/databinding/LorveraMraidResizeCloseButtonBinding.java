/*
 * Binds the mraid resize close-button layout, a RelativeLayout root with one required child, a
 * close area exposed as a plain View. inflate builds the tree and passes it to bind, which either
 * returns a binding holding the root and the area or throws naming the missing ID.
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

public final class LorveraMraidResizeCloseButtonBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Held as a plain View, so the layout may use any view type for the close area; the binding
   * imposes no widget class on it.
   */
  @NonNull
  public final View mraidResizeCloseArea;

  private LorveraMraidResizeCloseButtonBinding(@NonNull RelativeLayout rootView,
      @NonNull View mraidResizeCloseArea) {
    this.rootView = rootView;
    this.mraidResizeCloseArea = mraidResizeCloseArea;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LorveraMraidResizeCloseButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LorveraMraidResizeCloseButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true the root is added by hand, so parent must be non-null in that case.
    View root = inflater.inflate(R.layout.lorvera_mraid_resize_close_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LorveraMraidResizeCloseButtonBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.mraidResizeCloseArea;
      View mraidResizeCloseArea = rootView.findViewById(id);
      if (mraidResizeCloseArea == null) {
        break missingId;
      }

      return new LorveraMraidResizeCloseButtonBinding((RelativeLayout) rootView,
          mraidResizeCloseArea);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
