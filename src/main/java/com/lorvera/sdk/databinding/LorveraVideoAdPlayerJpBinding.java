/*
 * Looks up the fourteen views of the alternate video ad player layout and keeps them in final
 * fields. These include two landing buttons with their texts and a promotion text view. As with
 * the other player binding, inflate merges the layout into a caller's parent and binds that
 * parent, so the parent is the root. bind checks the ids one at a time in declaration order and
 * throws a NullPointerException naming the first id it does not find, so no partly filled binding
 * is ever created.
 */
package com.lorvera.sdk.databinding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.lorvera.sdk.R;

/**
 * Binds lorvera_video_ad_player_jp, also inflated straight into a parent. Compared with the other
 * player binding it adds a centre landing button, its text and a promotion text view, and has no
 * play or pause buttons; code shared between the two may only touch the fields both declare.
 */
public final class LorveraVideoAdPlayerJpBinding implements ViewBinding {
  /**
   * After inflate this is the parent that was passed in, so getRoot hands back the caller's own
   * container.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final RelativeLayout overlayControl;

  @NonNull
  public final RelativeLayout videoAudioButton;

  @NonNull
  public final ImageView videoAudioButtonOff;

  @NonNull
  public final ImageView videoAudioButtonOn;

  /**
   * A second landing control alongside videoLandingButton, each with its own text view; both must
   * be present for bind to succeed.
   */
  @NonNull
  public final RelativeLayout videoCenterLandingButton;

  @NonNull
  public final TextView videoCenterLandingButtonText;

  @NonNull
  public final RelativeLayout videoLandingButton;

  @NonNull
  public final TextView videoLandingButtonText;

  @NonNull
  public final ProgressBar videoLoadingIndicator;

  @NonNull
  public final ProgressBar videoProgressBar;

  /**
   * A plain TextView looked up like the others, so bind fails if the layout lacks it even though
   * nothing else in this class reads it.
   */
  @NonNull
  public final TextView videoPromotionText;

  @NonNull
  public final ImageButton videoReplayButton;

  @NonNull
  public final TextureView videoTextureView;

  /**
   * Reachable only from bind, which passes fourteen views it has already checked for null.
   */
  private LorveraVideoAdPlayerJpBinding(@NonNull View rootView, @NonNull RelativeLayout overlayControl,
      @NonNull RelativeLayout videoAudioButton, @NonNull ImageView videoAudioButtonOff,
      @NonNull ImageView videoAudioButtonOn, @NonNull RelativeLayout videoCenterLandingButton,
      @NonNull TextView videoCenterLandingButtonText, @NonNull RelativeLayout videoLandingButton,
      @NonNull TextView videoLandingButtonText, @NonNull ProgressBar videoLoadingIndicator,
      @NonNull ProgressBar videoProgressBar, @NonNull TextView videoPromotionText,
      @NonNull ImageButton videoReplayButton, @NonNull TextureView videoTextureView) {
    this.rootView = rootView;
    this.overlayControl = overlayControl;
    this.videoAudioButton = videoAudioButton;
    this.videoAudioButtonOff = videoAudioButtonOff;
    this.videoAudioButtonOn = videoAudioButtonOn;
    this.videoCenterLandingButton = videoCenterLandingButton;
    this.videoCenterLandingButtonText = videoCenterLandingButtonText;
    this.videoLandingButton = videoLandingButton;
    this.videoLandingButtonText = videoLandingButtonText;
    this.videoLoadingIndicator = videoLoadingIndicator;
    this.videoProgressBar = videoProgressBar;
    this.videoPromotionText = videoPromotionText;
    this.videoReplayButton = videoReplayButton;
    this.videoTextureView = videoTextureView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LorveraVideoAdPlayerJpBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The lookups run in the order of the fields. If both overlayControl and videoPromotionText
      // were absent, only overlayControl would be reported, because the block is left at the first
      // failure.
      id = R.id.overlayControl;
      RelativeLayout overlayControl = rootView.findViewById(id);
      if (overlayControl == null) {
        break missingId;
      }

      id = R.id.videoAudioButton;
      RelativeLayout videoAudioButton = rootView.findViewById(id);
      if (videoAudioButton == null) {
        break missingId;
      }

      id = R.id.videoAudioButtonOff;
      ImageView videoAudioButtonOff = rootView.findViewById(id);
      if (videoAudioButtonOff == null) {
        break missingId;
      }

      id = R.id.videoAudioButtonOn;
      ImageView videoAudioButtonOn = rootView.findViewById(id);
      if (videoAudioButtonOn == null) {
        break missingId;
      }

      // The centre landing button is checked before videoLandingButton, so with both missing the
      // error names the centre one.
      id = R.id.videoCenterLandingButton;
      RelativeLayout videoCenterLandingButton = rootView.findViewById(id);
      if (videoCenterLandingButton == null) {
        break missingId;
      }

      id = R.id.videoCenterLandingButtonText;
      TextView videoCenterLandingButtonText = rootView.findViewById(id);
      if (videoCenterLandingButtonText == null) {
        break missingId;
      }

      id = R.id.videoLandingButton;
      RelativeLayout videoLandingButton = rootView.findViewById(id);
      if (videoLandingButton == null) {
        break missingId;
      }

      id = R.id.videoLandingButtonText;
      TextView videoLandingButtonText = rootView.findViewById(id);
      if (videoLandingButtonText == null) {
        break missingId;
      }

      id = R.id.videoLoadingIndicator;
      ProgressBar videoLoadingIndicator = rootView.findViewById(id);
      if (videoLoadingIndicator == null) {
        break missingId;
      }

      id = R.id.videoProgressBar;
      ProgressBar videoProgressBar = rootView.findViewById(id);
      if (videoProgressBar == null) {
        break missingId;
      }

      id = R.id.videoPromotionText;
      TextView videoPromotionText = rootView.findViewById(id);
      if (videoPromotionText == null) {
        break missingId;
      }

      id = R.id.videoReplayButton;
      ImageButton videoReplayButton = rootView.findViewById(id);
      if (videoReplayButton == null) {
        break missingId;
      }

      id = R.id.videoTextureView;
      TextureView videoTextureView = rootView.findViewById(id);
      if (videoTextureView == null) {
        break missingId;
      }

      // Every lookup succeeded by this point, so all @NonNull fields are filled.
      return new LorveraVideoAdPlayerJpBinding(rootView, overlayControl, videoAudioButton,
          videoAudioButtonOff, videoAudioButtonOn, videoCenterLandingButton,
          videoCenterLandingButtonText, videoLandingButton, videoLandingButtonText,
          videoLoadingIndicator, videoProgressBar, videoPromotionText, videoReplayButton,
          videoTextureView);
    }
    // id still holds the value set just before the failed lookup, and getResourceName turns it
    // into a readable name such as one ending in id/videoReplayButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static LorveraVideoAdPlayerJpBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Runtime check, since the annotation alone does not stop a null argument. It gives a short
    // message before any inflation is tried.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Inflating with a parent attaches the views directly to it. bind then searches that parent,
    // so the lookups cover the parent's existing children too and take the first match.
    inflater.inflate(R.layout.lorvera_video_ad_player_jp, parent);
    return bind(parent);
  }
}
