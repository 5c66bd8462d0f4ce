/*
 * Shows a video ad full screen in a popup, with its own control bar, close button and optional
 * action button. onCreate reads the ad from the launching intent, builds the views and applies the
 * ad's settings; the MediaPlayer is created only when the TextureView's surface becomes available,
 * and onPrepared then sizes the video and starts it. While it plays, a main-thread task polls the
 * player every 500 ms to move the seek bar and time labels. The prepared flag gates every player
 * call until preparation ends, the closing flag makes close run once, and onDestroy stops the poll
 * and releases the player.
 */
package com.lorvera.sdk.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lorvera.sdk.core.modal.LorveraModal;
import com.lorvera.sdk.utilities.LorveraClickHandler;
import com.lorvera.sdk.utilities.LorveraLogController;
import com.lorvera.sdk.utilities.LorveraUtil;
import com.lorvera.sdk.video.view.LorveraVideoAdsControlView;
import com.lorvera.sdk.video.view.LorveraVideoAdsControlView.LorveraVideoAdsPlayButtonStatus;

import java.text.DecimalFormat;

/**
 * Popup for a video ad (LorveraController.showPopup starts it when the modal has a videoUrl): the
 * video fitted on black, the ad's control bar, a click-to-action button and a close button.
 * Mute, unmute and clicks are broadcast (type "video_ads_popup") to the controller's receiver;
 * a click also opens the ad's landing page.
 */
public class LorveraVideoAdsActivity extends Activity implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static final String BROADCAST_TYPE = "video_ads_popup";
    /**
     * Poll period of progressTask; while playing, the seek bar and labels refresh about twice a
     * second.
     */
    private static final long PROGRESS_INTERVAL_MS = 500;

    /**
     * Read in onCreate, which finishes without building views when it is null or has no videoUrl,
     * so every later method may use it without a null check.
     */
    private LorveraModal modal;
    private RelativeLayout rootView;
    private TextureView textureView;
    private ProgressBar loadingIndicator;
    private LorveraVideoAdsControlView controlView;
    private Button closeButton;

    /**
     * Created in preparePlayer on the first available surface, released and nulled in onDestroy.
     */
    private MediaPlayer mediaPlayer;
    private Surface surface;
    /**
     * Set by onPrepared; play, pause, replay, updateProgress and the seek listener return early
     * while false, since MediaPlayer may not be started or queried for position before preparation
     * completes.
     */
    private boolean prepared = false;
    /**
     * applySettings overwrites this before the player exists, and onPrepared turns it into the
     * volume, so a mute tap made while loading still applies.
     */
    private boolean muted = true;
    /**
     * Makes a second close (for example an error after a back press) send no second mute broadcast
     * and call finish no second time.
     */
    private boolean closing = false;
    /**
     * Milliseconds computed while the user drags and applied only on release, e.g. 40 percent of a
     * 90 000 ms video gives 36 000.
     */
    private int seekPosition;

    /**
     * Bound to the main looper, so progressTask runs on the UI thread and may touch views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself after every run; the loop ends only through removeCallbacks, called on pause,
     * seek drag, completion and destroy.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            handler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LorveraLogController.debug("[LorveraVideoAdsActivity] onCreate()");

        modal = (LorveraModal) getIntent().getSerializableExtra("lorvera_popup_lorvera_bean_key");
        if (modal == null || modal.videoUrl == null) {
            finish();
            return;
        }
        // The same extra sets the control view's expand state in applySettings.
        if (getIntent().getBooleanExtra("lorvera_popup_landscape", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // Views must exist first: applySettings changes controlView and closeButton.
        setupViews();
        applySettings();
        // Tracked only after the checks above, so a popup that finishes at once tracks nothing.
        LorveraUtil.track(modal, modal.adCode, "init", this);
    }

    private void setupViews() {
        rootView = new RelativeLayout(this);
        rootView.setBackgroundColor(Color.BLACK);

        textureView = new TextureView(this);
        // The surface callbacks create the player; taps on the video act like the action button.
        textureView.setSurfaceTextureListener(this);
        textureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLanding();
            }
        });
        // Full size until fitVideo replaces width and height with the video's fitted size; the
        // centre rule keeps the result centred.
        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootView.addView(textureView, videoParams);

        loadingIndicator = new ProgressBar(this);
        loadingIndicator.setIndeterminate(true);
        RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        loadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Stays visible until onPrepared hides it.
        rootView.addView(loadingIndicator, loadingParams);

        controlView = new LorveraVideoAdsControlView(this);
        // A generated id lets the action button be placed above the control bar.
        controlView.setId(View.generateViewId());
        controlView.setBackgroundColor(0x99000000);
        RelativeLayout.LayoutParams controlParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        controlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootView.addView(controlView, controlParams);
        // Needs controlView already created, since it sets listeners on its buttons.
        bindControls();

        closeButton = new Button(this);
        closeButton.setText("Close");
        closeButton.setTextColor(Color.WHITE);
        closeButton.setBackgroundColor(0x99000000);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Added after the texture view, so it is drawn on top of the video.
        rootView.addView(closeButton, closeParams);

        // The click-to-action shows only when the ad has a landing page.
        if (modal.url != null && modal.url.length() > 0) {
            Button actionButton = new Button(this);
            String text = modal.optionClickToActionSetting;
            // Falls back to "More" when the ad has no click-to-action text.
            actionButton.setText(text != null && text.length() > 0 ? text : "More");
            actionButton.setTextColor(Color.WHITE);
            actionButton.setBackgroundColor(0xCC1565C0);
            actionButton.setGravity(Gravity.CENTER);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLanding();
                }
            });
            RelativeLayout.LayoutParams actionParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            actionParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            actionParams.addRule(RelativeLayout.ABOVE, controlView.getId());
            rootView.addView(actionButton, actionParams);
        }

        setContentView(rootView);
    }

    private void bindControls() {
        // Each control delegates to the same method the other paths use, so tracking and player
        // state are handled in one place.
        controlView.mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });
        controlView.mPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pause();
            }
        });
        controlView.mReplayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replay();
            }
        });
        controlView.mUnmuteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMuted(false);
            }
        });
        controlView.mMuteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMuted(true);
            }
        });
        controlView.mExpandFullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expand and collapse only change the requested orientation and the control view's
                // expand state; playback is untouched.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                controlView.setExpandToLandscape(true);
            }
        });
        controlView.mCollapseFullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                controlView.setExpandToLandscape(false);
            }
        });
        // A max of 100 makes progress a percentage, as both onProgressChanged and updateProgress
        // assume.
        controlView.mSeekBar.setMax(100);
        controlView.mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress calls from updateProgress arrive with fromUser false, so only real
                // drags change seekPosition.
                if (fromUser && prepared) {
                    seekPosition = mediaPlayer.getDuration() * progress / 100;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the poll so updateProgress does not move the thumb under the user's
                // finger.
                handler.removeCallbacks(progressTask);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (prepared) {
                    LorveraUtil.track(modal, modal.adCode, "seek", LorveraVideoAdsActivity.this);
                    mediaPlayer.seekTo(seekPosition);
                    // The poll restarts only when playing; a paused video keeps the thumb where it
                    // was dropped.
                    if (mediaPlayer.isPlaying()) {
                        startProgress();
                    }
                }
            }
        });
    }

    /**
     * The ad's settings: play button (0 none, 1 shown), seek bar (0 none, 1 read-only, 2 seekable),
     * mute button (0 user choice, 1 sound on, 2 muted), close button (0 only at the end).
     * An ad starts muted unless its mute setting is 1.
     */
    private void applySettings() {
        // Missing or non-numeric settings fall back to play button 1, seek bar 2 and mute 0.
        controlView.setPlayButtonStatus(parseSetting(modal.optionPlayButtonSetting, 1));
        controlView.setSeekBarStatus(parseSetting(modal.optionProgressBarSetting, 2));
        int muteStatus = parseSetting(modal.optionMuteButtonSetting, 0);
        controlView.setMuteButtonStatus(muteStatus);
        // Only setting 1 starts with sound; 0 and 2 both start muted.
        muted = muteStatus != 1;
        controlView.setMute(muted);
        controlView.setExpandToLandscape(getIntent().getBooleanExtra("lorvera_popup_landscape", false));
        // Play sets the PLAY mode once preparation completes.
        controlView.setPlayMode(LorveraVideoAdsPlayButtonStatus.LORVERA_VIDEO_ADS_PLAY_BUTTON_STATUS_PAUSE);
        // Only 0 hides the button (the default 1 and other values keep it); onCompletion shows it
        // again, and back still calls close meanwhile.
        if (parseSetting(modal.optionPopUpCloseButtonDisplaySetting, 1) == 0) {
            closeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Surrounding spaces are trimmed, e.g. " 2 " gives 2; "abc" gives the default.
     */
    private static int parseSetting(String value, int defaultValue) {
        if (value == null || value.length() == 0) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private void sendBroadcast(String action) {
        Intent intent = new Intent(action);
        intent.putExtra("type", BROADCAST_TYPE);
        // Only the click broadcast carries the landing URL.
        if ("mLorveraVideoAdsPlayerDidClick".equals(action)) {
            intent.putExtra("url", modal.url);
        }
        // LocalBroadcastManager delivers within this app's process only.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    private void openLanding() {
        // Without a landing page a tap tracks nothing and sends nothing.
        if (modal.url == null || modal.url.length() == 0) {
            return;
        }
        LorveraUtil.track(modal, modal.adCode, "click", this);
        sendBroadcast("mLorveraVideoAdsPlayerDidClick");
        // Pauses before the browser opens; onPause would pause too, but this also updates the
        // controls and tracks "pause" first.
        pause();
        LorveraClickHandler.openExternalBrowser(modal.url, this);
    }

    private void setMuted(boolean mute) {
        muted = mute;
        // Before preparation the flag alone is kept; onPrepared applies it as the volume.
        if (mediaPlayer != null) {
            float volume = mute ? 0f : 1f;
            mediaPlayer.setVolume(volume, volume);
        }
        controlView.setMute(mute);
        LorveraUtil.track(modal, modal.adCode, mute ? "mute" : "unmute", this);
        sendBroadcast(mute ? "mLorveraVideoAdsPlayerMute" : "mLorveraVideoAdsPlayerUnmute");
    }

    private void play() {
        if (!prepared) {
            return;
        }
        // Starts from the current position, so after pause it resumes where it stopped.
        mediaPlayer.start();
        LorveraUtil.track(modal, modal.adCode, "play", this);
        controlView.setPlayMode(LorveraVideoAdsPlayButtonStatus.LORVERA_VIDEO_ADS_PLAY_BUTTON_STATUS_PLAY);
        startProgress();
    }

    private void pause() {
        // Does nothing and tracks nothing when not playing, e.g. after completion or a second
        // pause.
        if (!prepared || !mediaPlayer.isPlaying()) {
            return;
        }
        mediaPlayer.pause();
        LorveraUtil.track(modal, modal.adCode, "pause", this);
        controlView.setPlayMode(LorveraVideoAdsPlayButtonStatus.LORVERA_VIDEO_ADS_PLAY_BUTTON_STATUS_PAUSE);
        handler.removeCallbacks(progressTask);
    }

    private void replay() {
        if (!prepared) {
            return;
        }
        LorveraUtil.track(modal, modal.adCode, "replay", this);
        // Goes back to the start from any position, also during playback.
        mediaPlayer.seekTo(0);
        mediaPlayer.start();
        controlView.setPlayMode(LorveraVideoAdsPlayButtonStatus.LORVERA_VIDEO_ADS_PLAY_BUTTON_STATUS_PLAY);
        startProgress();
    }

    private void startProgress() {
        // Removing first means a play or replay while the loop runs does not start a second loop.
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    /** Seek bar in percent; the labels in mm:ss, e.g. 45 s of a 90 s video gives 50, "00:45", "01:30". */
    private void updateProgress() {
        if (!prepared) {
            return;
        }
        int duration = mediaPlayer.getDuration();
        int position = mediaPlayer.getCurrentPosition();
        // A zero or negative duration (unknown length) skips the bar, avoiding division by zero;
        // the long product avoids int overflow, which would start past 21 474 836 ms of position.
        if (duration > 0) {
            controlView.mSeekBar.setProgress((int) ((long) position * 100 / duration));
        }
        controlView.mTimeLabelTextView.setText(formatTime(position));
        controlView.mTotalTimeLabelTextView.setText(formatTime(duration));
    }

    private static String formatTime(int millis) {
        // Negative values show as 00:00; 90 500 ms gives 90 s, "01:30"; 100 minutes or more print
        // three minute digits.
        int seconds = Math.max(millis, 0) / 1000;
        DecimalFormat f = new DecimalFormat("00");
        return f.format(seconds / 60) + ":" + f.format(seconds % 60);
    }

    private void preparePlayer() {
        mediaPlayer = new MediaPlayer();
        // Listeners are set before prepareAsync so onPrepared or onError cannot be missed.
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            mediaPlayer.setDataSource(this, Uri.parse(modal.videoUrl));
            mediaPlayer.setSurface(surface);
            // Prepares off the main thread; onPrepared or onError follows.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            LorveraLogController.error("[LorveraVideoAdsActivity] cannot prepare the video", e);
            // A bad URL or data source closes the popup instead of leaving the spinner up.
            close();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        loadingIndicator.setVisibility(View.GONE);
        float volume = muted ? 0f : 1f;
        mp.setVolume(volume, volume);
        fitVideo(mp.getVideoWidth(), mp.getVideoHeight());
        // Starts playback without a tap, tracking "play".
        play();
    }

    /** Keeps the video's ratio inside the screen, e.g. 1920x1080 on a 1080-wide portrait screen gives 1080x607. */
    private void fitVideo(int videoWidth, int videoHeight) {
        if (videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        // Before the first layout the root view measures 0, so the screen size is used instead.
        double screenWidth = rootView.getWidth() > 0 ? rootView.getWidth() : LorveraUtil.getScreenWidth(this);
        double screenHeight = rootView.getHeight() > 0 ? rootView.getHeight() : LorveraUtil.getScreenHeight(this);
        double videoRatio = (double) videoWidth / videoHeight;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textureView.getLayoutParams();
        // A video wider than the screen's ratio takes the full width; otherwise the full height,
        // e.g. 1080x1920 on a 1920x1080 screen gives 607x1080.
        if (videoRatio > screenWidth / screenHeight) {
            params.width = (int) screenWidth;
            params.height = (int) (screenWidth / videoRatio);
        } else {
            params.width = (int) (screenHeight * videoRatio);
            params.height = (int) screenHeight;
        }
        textureView.setLayoutParams(params);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Stops the poll, then one last update shows the end position.
        handler.removeCallbacks(progressTask);
        updateProgress();
        LorveraUtil.track(modal, modal.adCode, "end", this);
        controlView.setPlayMode(LorveraVideoAdsPlayButtonStatus.LORVERA_VIDEO_ADS_PLAY_BUTTON_STATUS_REPLAY);
        // Shows the close button even when the settings hid it.
        closeButton.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LorveraLogController.error("[LorveraVideoAdsActivity] MediaPlayer error (" + what + ", " + extra + ")");
        close();
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
        return true;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        // A surface recreated later is handed to the existing player rather than preparing a new
        // one.
        if (mediaPlayer == null) {
            preparePlayer();
        } else {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mediaPlayer != null) {
            // Detaches the player before the surface it draws into is released.
            mediaPlayer.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // True lets the TextureView release its SurfaceTexture.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Nothing resumes playback on return; the user presses play.
        pause();
    }

    @Override
    public void onBackPressed() {
        // Back goes through close so the mute broadcast is sent.
        close();
    }

    /** Mutes towards the controller (the ad's sound stops) and finishes, once. */
    private void close() {
        if (closing) {
            return;
        }
        closing = true;
        sendBroadcast("mLorveraVideoAdsPlayerMute");
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops the poll so it cannot query a released player.
        handler.removeCallbacks(progressTask);
        if (mediaPlayer != null) {
            // Listeners are cleared before release so no callback reaches the finishing activity.
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Makes any later play, pause or progress call return early.
        prepared = false;
        super.onDestroy();
    }
}
