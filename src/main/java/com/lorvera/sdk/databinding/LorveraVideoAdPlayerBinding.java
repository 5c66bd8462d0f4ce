/*
 * Looks up the twelve views of the video ad player layout by id and keeps them in final fields, so
 * player code can reach the texture view, progress bars and buttons without searching the tree
 * again. inflate adds the layout's views to the caller's parent and then calls bind on that
 * parent, so the parent becomes the root. bind can also be called on its own with any view that
 * already holds these children. It checks the ids in a fixed order and stops at the first one it
 * cannot find.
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
 * Binds the views of lorvera_video_ad_player, a layout whose root is a merge tag, so the views land
 * directly in the parent passed to inflate. Every field is non-null once bind returns.
 */
public final class LorveraVideoAdPlayerBinding implements ViewBinding {
  /**
   * Holds whatever view bind was given; after inflate this is the caller's parent, not a view
   * created from the layout.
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

  @NonNull
  public final RelativeLayout videoLandingButton;

  @NonNull
  public final TextView videoLandingButtonText;

  @NonNull
  public final ProgressBar videoLoadingIndicator;

  @NonNull
  public final ImageButton videoPauseButton;

  @NonNull
  public final ImageButton videoPlayButton;

  @NonNull
  public final ProgressBar videoProgressBar;

  @NonNull
  public final ImageButton videoReplayButton;

  @NonNull
  public final TextureView videoTextureView;

  /**
   * Private so that instances come only from bind, which has already checked each argument against
   * null.
   */
  private LorveraVideoAdPlayerBinding(@NonNull View rootView, @NonNull RelativeLayout overlayControl,
      @NonNull RelativeLayout videoAudioButton, @NonNull ImageView videoAudioButtonOff,
      @NonNull ImageView videoAudioButtonOn, @NonNull RelativeLayout videoLandingButton,
      @NonNull TextView videoLandingButtonText, @NonNull ProgressBar videoLoadingIndicator,
      @NonNull ImageButton videoPauseButton, @NonNull ImageButton videoPlayButton,
      @NonNull ProgressBar videoProgressBar, @NonNull ImageButton videoReplayButton,
      @NonNull TextureView videoTextureView) {
    this.rootView = rootView;
    this.overlayControl = overlayControl;
    this.videoAudioButton = videoAudioButton;
    this.videoAudioButtonOff = videoAudioButtonOff;
    this.videoAudioButtonOn = videoAudioButtonOn;
    this.videoLandingButton = videoLandingButton;
    this.videoLandingButtonText = videoLandingButtonText;
    this.videoLoadingIndicator = videoLoadingIndicator;
    this.videoPauseButton = videoPauseButton;
    this.videoPlayButton = videoPlayButton;
    this.videoProgressBar = videoProgressBar;
    this.videoReplayButton = videoReplayButton;
    this.videoTextureView = videoTextureView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LorveraVideoAdPlayerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Setting id before each lookup lets the code after the block name the view that was absent.
      // For example, if overlayControl is found but videoAudioButton is not, the block is left
      // with id equal to R.id.videoAudioButton.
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

      id = R.id.videoPauseButton;
      ImageButton videoPauseButton = rootView.findViewById(id);
      if (videoPauseButton == null) {
        break missingId;
      }

      id = R.id.videoPlayButton;
      ImageButton videoPlayButton = rootView.findViewById(id);
      if (videoPlayButton == null) {
        break missingId;
      }

      id = R.id.videoProgressBar;
      ProgressBar videoProgressBar = rootView.findViewById(id);
      if (videoProgressBar == null) {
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

      // Reached only when all twelve lookups returned non-null, which is what backs the @NonNull
      // fields.
      return new LorveraVideoAdPlayerBinding(rootView, overlayControl, videoAudioButton,
          videoAudioButtonOff, videoAudioButtonOn, videoLandingButton, videoLandingButtonText,
          videoLoadingIndicator, videoPauseButton, videoPlayButton, videoProgressBar,
          videoReplayButton, videoTextureView);
    }
    // getResourceName returns the full package:type/entry name, so in the example above the
    // message ends with id/videoAudioButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static LorveraVideoAdPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The @NonNull annotation is not enforced at run time, so this guard throws with the message
    // parent before anything is inflated without a root.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate with a non-null parent attaches the new views to that parent. bind
    // then searches the whole parent, so a view already in it with one of these ids can be matched
    // first.
    inflater.inflate(R.layout.lorvera_video_ad_player, parent);
    return bind(parent);
  }
}
