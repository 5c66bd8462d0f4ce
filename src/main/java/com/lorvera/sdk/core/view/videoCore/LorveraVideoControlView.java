package com.lorvera.sdk.core.view.videoCore;

import android.graphics.Color;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorvera.sdk.core.view.LorveraVideoView;

import java.util.Locale;

/**
 * Controls laid over a LorveraVideoView: a centre Play / Pause / Replay button, a buffering
 * spinner, a click-to-action button, and a bar with sound, seek bar, time, full screen and close.
 * It reads the ad's settings and the player state from its video view and reports every tap to
 * its listener (the video view), which does the actual playing.
 */
public class LorveraVideoControlView extends RelativeLayout {

	public interface LorveraVideoControlViewListener {
		void didClickCloseButton();
		void didClickPlayButton();
		void didClickPauseButton();
		void didClickReplayButton();
		void didClickSoundButton(boolean shouldMute);
		void didSeekBarStartSeeking();
		void didSeekBarStopSeeking();
		void didSeekBarSeekTo(int progress);
		void didClickFullScreenButton(boolean requestFullScreen);
		void didClickToAction();
	}

	// Same values as LorveraVideoView's private state constants.
	private static final int FULLSCREEN_STATE = 2;
	private static final int VIDEO_STATE_PLAYING = 1;
	private static final int VIDEO_STATE_PAUSE = 2;
	private static final int VIDEO_STATE_COMPLETE = 3;

	private static final int BAR_COLOR = 0x99000000;
	private static final int ACTION_COLOR = 0xCC1565C0;

	private final LorveraVideoView videoView;
	private LorveraVideoControlViewListener listener;

	private final Button centerButton;
	private final ProgressBar bufferingIndicator;
	private final Button clickToActionButton;
	private final LinearLayout controlBar;
	private final Button soundButton;
	private final SeekBar seekBar;
	private final TextView timeLabel;
	private final Button fullScreenButton;
	private final Button closeButton;

	private boolean controlBarEnabled = true;
	private boolean muted = true;
	private boolean landscape = false;
	private int seekProgress = 0;

	private final Runnable hideControlBarTask = new Runnable() {
		@Override
		public void run() {
			fadeOutControlBar();
		}
	};

	public LorveraVideoControlView(LorveraVideoView videoView) {
		super(videoView.getContext());
		this.videoView = videoView;

		centerButton = makeButton("Play", BAR_COLOR);
		centerButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onCenterButtonClick();
			}
		});
		RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		centerParams.addRule(CENTER_IN_PARENT);
		addView(centerButton, centerParams);

		bufferingIndicator = new ProgressBar(getContext());
		bufferingIndicator.setIndeterminate(true);
		bufferingIndicator.setVisibility(GONE);
		RelativeLayout.LayoutParams bufferingParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		bufferingParams.addRule(CENTER_IN_PARENT);
		addView(bufferingIndicator, bufferingParams);

		controlBar = new LinearLayout(getContext());
		controlBar.setId(generateViewId());
		controlBar.setOrientation(LinearLayout.HORIZONTAL);
		controlBar.setGravity(Gravity.CENTER_VERTICAL);
		controlBar.setBackgroundColor(BAR_COLOR);

		soundButton = makeButton("Sound on", Color.TRANSPARENT);
		soundButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.didClickSoundButton(!muted);
				}
			}
		});
		controlBar.addView(soundButton);

		seekBar = new SeekBar(getContext());
		seekBar.setMax(100);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				if (fromUser) {
					seekProgress = progress;
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
				seekProgress = bar.getProgress();
				removeCallbacks(hideControlBarTask);
				if (listener != null) {
					listener.didSeekBarStartSeeking();
				}
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				// The position is set before playing resumes.
				if (listener != null) {
					listener.didSeekBarSeekTo(seekProgress);
					listener.didSeekBarStopSeeking();
				}
			}
		});
		controlBar.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

		timeLabel = new TextView(getContext());
		timeLabel.setTextColor(Color.WHITE);
		timeLabel.setText(formatTime(0) + " / " + formatTime(0));
		timeLabel.setPadding(8, 0, 8, 0);
		controlBar.addView(timeLabel);

		fullScreenButton = makeButton("Landscape", Color.TRANSPARENT);
		fullScreenButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.didClickFullScreenButton(!landscape);
				}
			}
		});
		controlBar.addView(fullScreenButton);

		closeButton = makeButton("Close", Color.TRANSPARENT);
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.didClickCloseButton();
				}
			}
		});
		controlBar.addView(closeButton);

		RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		barParams.addRule(ALIGN_PARENT_BOTTOM);
		addView(controlBar, barParams);
		// The bar shows only in full screen, after a tap.
		controlBar.setVisibility(GONE);

		clickToActionButton = makeButton(videoView.getClickToActionTitle(), ACTION_COLOR);
		clickToActionButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.didClickToAction();
				}
			}
		});
		addView(clickToActionButton, clickToActionParams(true));
	}

	private Button makeButton(String text, int background) {
		Button button = new Button(getContext());
		button.setText(text);
		button.setTextColor(Color.WHITE);
		button.setBackgroundColor(background);
		button.setAllCaps(false);
		return button;
	}

	/**
	 * In portrait the click-to-action sits at the bottom right, above the bar; in landscape at
	 * the top right.
	 */
	private RelativeLayout.LayoutParams clickToActionParams(boolean portrait) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_RIGHT);
		if (portrait) {
			params.addRule(ABOVE, controlBar.getId());
		} else {
			params.addRule(ALIGN_PARENT_TOP);
		}
		return params;
	}

	public void setmLorveraVideoControlViewListener(LorveraVideoControlViewListener listener) {
		this.listener = listener;
	}

	private void onCenterButtonClick() {
		if (listener == null) {
			return;
		}
		switch (videoView.getVideoState()) {
			case VIDEO_STATE_PLAYING:
				listener.didClickPauseButton();
				break;
			case VIDEO_STATE_COMPLETE:
				listener.didClickReplayButton();
				break;
			default:
				listener.didClickPlayButton();
				break;
		}
	}

	/** Runs on the UI thread; callers also use this from the player's timer thread. */
	private void runOnUi(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			post(runnable);
		}
	}

	/**
	 * Shows the bar (when enabled) and hides it again after the given seconds; 0 or less keeps it.
	 */
	public void showControlBarWithFadeOutTime(final int seconds) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				removeCallbacks(hideControlBarTask);
				if (!controlBarEnabled) {
					return;
				}
				closeButton.setVisibility(videoView.getViewState() == FULLSCREEN_STATE ? VISIBLE : GONE);
				if (controlBar.getVisibility() != VISIBLE) {
					controlBar.setVisibility(VISIBLE);
					AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
					fadeIn.setDuration(300);
					controlBar.startAnimation(fadeIn);
				}
				if (seconds > 0) {
					postDelayed(hideControlBarTask, seconds * 1000L);
				}
			}
		});
	}

	private void fadeOutControlBar() {
		if (controlBar.getVisibility() == VISIBLE) {
			AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
			fadeOut.setDuration(300);
			controlBar.startAnimation(fadeOut);
			controlBar.setVisibility(GONE);
		}
	}

	/** Hides the bar at once, e.g. when the video goes back to a banner. */
	public void shouldNoShowControlBar() {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				removeCallbacks(hideControlBarTask);
				controlBar.clearAnimation();
				controlBar.setVisibility(GONE);
			}
		});
	}

	/** Control bar setting 0: the bar never shows. */
	public void disableControlBar() {
		controlBarEnabled = false;
		shouldNoShowControlBar();
	}

	/**
	 * Centre button and spinner after a state change: Pause while playing, Play while paused,
	 * Replay when complete, the spinner alone while buffering. Play button setting 0 leaves only
	 * Replay.
	 */
	public void updatePlayerStatus() {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				boolean buffering = LorveraVideoView.mIsBuffering;
				bufferingIndicator.setVisibility(buffering ? VISIBLE : GONE);
				int state = videoView.getVideoState();
				boolean playControls = videoView.getmPlayButtonStatus() != 0;
				if (buffering) {
					centerButton.setVisibility(GONE);
				} else if (state == VIDEO_STATE_COMPLETE) {
					centerButton.setText("Replay");
					centerButton.setVisibility(VISIBLE);
				} else if (state == VIDEO_STATE_PLAYING) {
					centerButton.setText("Pause");
					centerButton.setVisibility(playControls ? VISIBLE : GONE);
				} else if (state == VIDEO_STATE_PAUSE) {
					centerButton.setText("Play");
					centerButton.setVisibility(playControls ? VISIBLE : GONE);
				} else {
					centerButton.setVisibility(GONE);
				}
			}
		});
	}

	public void setControlViewMute(final boolean mute) {
		muted = mute;
		runOnUi(new Runnable() {
			@Override
			public void run() {
				soundButton.setText(mute ? "Sound off" : "Sound on");
			}
		});
	}

	public void updateClickToActionText() {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				clickToActionButton.setText(videoView.getClickToActionTitle());
			}
		});
	}

	/** Play button setting 0 hides Play / Pause; mute setting 2 (always mute) hides the sound button. */
	public void updatePlaySettingMode() {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				soundButton.setVisibility(videoView.getmMuteButtonStatus() == 2 ? GONE : VISIBLE);
			}
		});
		updatePlayerStatus();
	}

	/** Progress bar setting 1: the bar shows the position but cannot be dragged. */
	public void updateSeekBarStatus() {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				seekBar.setEnabled(videoView.getmProgressBarStatus() != 1);
			}
		});
	}

	public void requestClickToActionLayoutChange(final boolean portrait) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				clickToActionButton.setLayoutParams(clickToActionParams(portrait));
			}
		});
	}

	/** Durations in milliseconds; e.g. 30000 of 120000 puts the bar at 25 and shows "00:30 / 02:00". */
	public void updateControlView(final int duration, final int currentDuration) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				if (duration > 0) {
					seekBar.setProgress((int) ((long) currentDuration * 100 / duration));
				}
				timeLabel.setText(formatTime(currentDuration) + " / " + formatTime(duration));
			}
		});
	}

	/** Landscape shows "Portrait" on the full screen button, portrait shows "Landscape". */
	public void updateFullScreenStatus(final boolean isLandscape) {
		landscape = isLandscape;
		runOnUi(new Runnable() {
			@Override
			public void run() {
				fullScreenButton.setText(isLandscape ? "Portrait" : "Landscape");
			}
		});
	}

	private static String formatTime(int millis) {
		int seconds = Math.max(millis, 0) / 1000;
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(hideControlBarTask);
		super.onDetachedFromWindow();
	}
}
