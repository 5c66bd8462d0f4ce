/*
 * Binds the landing-page video player layout: a RelativeLayout root holding a TextureView for
 * video output, a loading ProgressBar, a LinearLayout control bar, play, pause, replay and close
 * images, a SeekBar, a time label, an audio button and separate sound-on and sound-off images.
 * inflate builds the tree and passes it to bind, which resolves all twelve children by ID in
 * alphabetical order and returns one binding with direct references, or throws naming the first
 * missing one. Callers then drive the player UI through the public final fields.
 */
package com.lorvera.sdk.databinding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lorvera.sdk.R;

public final class LorveraLandingVideoPlayerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed as RelativeLayout rather than ImageView, so the audio button is a container; the binding
   * does not relate it to the sound-on and sound-off images resolved separately.
   */
  @NonNull
  public final RelativeLayout landingVideoAudioButton;

  @NonNull
  public final ImageView landingVideoCloseButton;

  @NonNull
  public final LinearLayout landingVideoControlBar;

  @NonNull
  public final ProgressBar landingVideoLoadingIndicator;

  @NonNull
  public final ImageView landingVideoPauseButton;

  @NonNull
  public final ImageView landingVideoPlayButton;

  @NonNull
  public final ImageView landingVideoReplayButton;

  @NonNull
  public final SeekBar landingVideoSeekBar;

  /**
   * Sound-off and sound-on are two separate ImageViews rather than one view with two states; the
   * binding only holds both references and leaves which one shows to its callers.
   */
  @NonNull
  public final ImageView landingVideoSoundOff;

  @NonNull
  public final ImageView landingVideoSoundOn;

  /**
   * Exposed as the raw TextureView; the binding sets no listener on it, so surface handling is
   * left to whoever holds the binding.
   */
  @NonNull
  public final TextureView landingVideoTextureView;

  @NonNull
  public final TextView landingVideoTimeLabel;

  /**
   * Takes every child already resolved and non-null; being private, it is reached only through
   * bind.
   */
  private LorveraLandingVideoPlayerBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout landingVideoAudioButton, @NonNull ImageView landingVideoCloseButton,
      @NonNull LinearLayout landingVideoControlBar,
      @NonNull ProgressBar landingVideoLoadingIndicator,
      @NonNull ImageView landingVideoPauseButton, @NonNull ImageView landingVideoPlayButton,
      @NonNull ImageView landingVideoReplayButton, @NonNull SeekBar landingVideoSeekBar,
      @NonNull ImageView landingVideoSoundOff, @NonNull ImageView landingVideoSoundOn,
      @NonNull TextureView landingVideoTextureView, @NonNull TextView landingVideoTimeLabel) {
    this.rootView = rootView;
    this.landingVideoAudioButton = landingVideoAudioButton;
    this.landingVideoCloseButton = landingVideoCloseButton;
    this.landingVideoControlBar = landingVideoControlBar;
    this.landingVideoLoadingIndicator = landingVideoLoadingIndicator;
    this.landingVideoPauseButton = landingVideoPauseButton;
    this.landingVideoPlayButton = landingVideoPlayButton;
    this.landingVideoReplayButton = landingVideoReplayButton;
    this.landingVideoSeekBar = landingVideoSeekBar;
    this.landingVideoSoundOff = landingVideoSoundOff;
    this.landingVideoSoundOn = landingVideoSoundOn;
    this.landingVideoTextureView = landingVideoTextureView;
    this.landingVideoTimeLabel = landingVideoTimeLabel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LorveraLandingVideoPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LorveraLandingVideoPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false so parent just supplies layout params; adding by hand
    // means parent must be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.lorvera_landing_video_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LorveraLandingVideoPlayerBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress; on a break it still names the failed view, e.g. a
    // layout missing only landingVideoSeekBar passes seven checks and then reports
    // landingVideoSeekBar.
    int id;
    missingId: {
      id = R.id.landingVideoAudioButton;
      RelativeLayout landingVideoAudioButton = rootView.findViewById(id);
      if (landingVideoAudioButton == null) {
        break missingId;
      }

      id = R.id.landingVideoCloseButton;
      ImageView landingVideoCloseButton = rootView.findViewById(id);
      if (landingVideoCloseButton == null) {
        break missingId;
      }

      id = R.id.landingVideoControlBar;
      LinearLayout landingVideoControlBar = rootView.findViewById(id);
      if (landingVideoControlBar == null) {
        break missingId;
      }

      id = R.id.landingVideoLoadingIndicator;
      ProgressBar landingVideoLoadingIndicator = rootView.findViewById(id);
      if (landingVideoLoadingIndicator == null) {
        break missingId;
      }

      id = R.id.landingVideoPauseButton;
      ImageView landingVideoPauseButton = rootView.findViewById(id);
      if (landingVideoPauseButton == null) {
        break missingId;
      }

      id = R.id.landingVideoPlayButton;
      ImageView landingVideoPlayButton = rootView.findViewById(id);
      if (landingVideoPlayButton == null) {
        break missingId;
      }

      id = R.id.landingVideoReplayButton;
      ImageView landingVideoReplayButton = rootView.findViewById(id);
      if (landingVideoReplayButton == null) {
        break missingId;
      }

      id = R.id.landingVideoSeekBar;
      SeekBar landingVideoSeekBar = rootView.findViewById(id);
      if (landingVideoSeekBar == null) {
        break missingId;
      }

      id = R.id.landingVideoSoundOff;
      ImageView landingVideoSoundOff = rootView.findViewById(id);
      if (landingVideoSoundOff == null) {
        break missingId;
      }

      id = R.id.landingVideoSoundOn;
      ImageView landingVideoSoundOn = rootView.findViewById(id);
      if (landingVideoSoundOn == null) {
        break missingId;
      }

      id = R.id.landingVideoTextureView;
      TextureView landingVideoTextureView = rootView.findViewById(id);
      if (landingVideoTextureView == null) {
        break missingId;
      }

      id = R.id.landingVideoTimeLabel;
      TextView landingVideoTimeLabel = rootView.findViewById(id);
      if (landingVideoTimeLabel == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeeded; the RelativeLayout cast can still throw if
      // the root has another type.
      return new LorveraLandingVideoPlayerBinding((RelativeLayout) rootView,
          landingVideoAudioButton, landingVideoCloseButton, landingVideoControlBar,
          landingVideoLoadingIndicator, landingVideoPauseButton, landingVideoPlayButton,
          landingVideoReplayButton, landingVideoSeekBar, landingVideoSoundOff, landingVideoSoundOn,
          landingVideoTextureView, landingVideoTimeLabel);
    }
    // getResourceName turns the numeric ID into its resource name so the message is readable; it
    // throws Resources.NotFoundException if the ID is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
