/*
 * Binds the mraid expand container layout: a RelativeLayout root whose only required child is a
 * close-button subtree, bound through the banner close-button binding. inflate builds the tree and
 * hands it to bind; bind finds the subtree, lets the nested binding validate its countdown and
 * indicator views, and returns the container binding or throws naming a missing ID.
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

public final class LorveraMraidExpandContainerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LorveraBannerCloseButtonBinding mraidExpandCloseButton;

  private LorveraMraidExpandContainerBinding(@NonNull RelativeLayout rootView,
      @NonNull LorveraBannerCloseButtonBinding mraidExpandCloseButton) {
    this.rootView = rootView;
    this.mraidExpandCloseButton = mraidExpandCloseButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LorveraMraidExpandContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LorveraMraidExpandContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params; a true attachToParent with a null parent fails when
    // adding the root by hand.
    View root = inflater.inflate(R.layout.lorvera_mraid_expand_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LorveraMraidExpandContainerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.mraidExpandCloseButton;
      View mraidExpandCloseButton = rootView.findViewById(id);
      if (mraidExpandCloseButton == null) {
        break missingId;
      }
      // The banner close-button binding is reused here, so this subtree must have a RelativeLayout
      // root with both close-button children, or the nested bind throws.
      LorveraBannerCloseButtonBinding binding_mraidExpandCloseButton =
          LorveraBannerCloseButtonBinding.bind(mraidExpandCloseButton);

      return new LorveraMraidExpandContainerBinding((RelativeLayout) rootView,
          binding_mraidExpandCloseButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
