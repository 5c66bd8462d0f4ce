/*
 * Plays one video URL, taken from the launching intent, full screen on a TextureView with custom
 * play, pause, replay, seek, mute and close controls. Creating the activity builds the views and
 * waits for the texture surface. When the surface is available a MediaPlayer is created and
 * prepared asynchronously, and onPrepared sizes the view, starts playback and starts a shared
 * Timer for progress updates and auto-hiding controls. Closing, going back, an error dialog or the
 * surface being destroyed release the player, and local broadcasts report unmute, mute, show and
 * close events to other components.
 */
package com.lorvera.sdk.video.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.Surface;
import android.view.TextureView;
import android.view.TextureView.SurfaceTextureListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.lorvera.sdk.R;
import com.lorvera.sdk.utilities.LorveraLogController;
import com.lorvera.sdk.utilities.LorveraUtil;
import com.lorvera.sdk.video.view.LorveraVideoPlayerControlView;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class LorveraVideoPlayerActivity extends Activity implements OnCompletionListener, OnErrorListener, OnInfoListener,
        OnPreparedListener, SurfaceTextureListener {
	
	/**
	 * Static, so it is shared by every instance: onStop sets it, and onResume or releasePlayer
	 * clears it, which hides the root view when the activity comes back after being stopped.
	 */
	private static boolean delayCloseRequested = false;
    /**
     * Set while the exit animation runs, so repeated close() calls during it send no extra
     * broadcasts and start no second animation.
     */
    private boolean closing = false;
    /**
     * Becomes true only after the controls' fade-out animation ends. The surface click handler
     * reads it to decide between showing the controls and toggling play or pause.
     */
    private boolean controlsHidden = false;
    /**
     * Guarantees finish() is called at most once from the exit animation, even if close() runs
     * again after an earlier animation ended.
     */
    private boolean finishRequested = false;

    private RelativeLayout rootView;
    private RelativeLayout frameLayout;
    private TextureView textureView;
    private SurfaceTexture surfaceTexture;
    private ProgressBar progressBar;
    private LorveraVideoPlayerControlView controlView;

    private OnClickListener playClickListener;
    private OnClickListener pauseClickListener;
    private OnClickListener replayClickListener;
    private OnSeekBarChangeListener seekBarListener;

    private MediaPlayer mediaPlayer;
    /**
     * One Timer thread runs both the progress task and the hide-controls task. Cancelling a task
     * leaves the timer alive; only releasePlayer cancels the timer itself.
     */
    private Timer timer;
    private TimerTask progressTask;
    private TimerTask hideControlsTask;

    private String videoUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        // Requires the "videoURL" extra. The URL is only used later, when the surface becomes
        // available and prepareMediaPlayer runs.
        videoUrl = getIntent().getExtras().getString("videoURL");

        // Asks a music service to pause through its command broadcast, then tells local listeners
        // the player is unmuted, since a new MediaPlayer plays at full volume.
        Intent i = new Intent("com.android.music.musicservicecommand");
        i.putExtra("command", "pause");
        sendBroadcast(i);

        Intent intent = new Intent("mLorveraVideoPlayerUnmute");
        intent.putExtra("type", "video_ads_popup");
        LocalBroadcastManager.getInstance(LorveraVideoPlayerActivity.this.getApplicationContext()).sendBroadcast(
                intent);

        startEntryAnimation();

        initViews();
        initControlView();

        bindCloseButton();
    }

    /**
     * Fades the root from 0.4 to full alpha and grows it from half size about its centre over 200
     * ms. When the animation ends, it broadcasts that the player is shown.
     */
    private void startEntryAnimation() {
        rootView = (RelativeLayout) findViewById(R.id.video_player_root_view);

        rootView.setBackgroundColor(Color.BLACK);
        rootView.setVisibility(RelativeLayout.INVISIBLE);

        AnimationSet as = new AnimationSet(true);

        AlphaAnimation showAnim = new AlphaAnimation(0.4F, 1F);

        showAnim.setDuration(200L);
        showAnim.setFillAfter(true);

        as.addAnimation(showAnim);

        ScaleAnimation shrinkAnim = new ScaleAnimation(0.5F, 1F, 0.5f, 1F, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        shrinkAnim.setDuration(200L);
        shrinkAnim.setFillAfter(true);

        as.addAnimation(shrinkAnim);
        as.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                sendShowNotification();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        rootView.startAnimation(as);
        rootView.setVisibility(RelativeLayout.VISIBLE);
    }

    private void initViews(){
        frameLayout = (RelativeLayout) findViewById(R.id.video_activity_video_frame_layout);
        progressBar = (ProgressBar) findViewById(R.id.video_player_progress_bar);
        progressBar.setVisibility(View.VISIBLE);

        textureView = (TextureView) findViewById(R.id.video_activity_texture_view);
        // The activity itself receives the surface callbacks, and onSurfaceTextureAvailable is
        // what creates the player. No playback starts before this view has a surface.
        textureView.setSurfaceTextureListener(this);
    }
	
	private void initControlView() {
		controlView = (LorveraVideoPlayerControlView) findViewById(R.id.video_player_control_view);
		controlView.mCloseButton.setVisibility(RelativeLayout.VISIBLE);
		controlView.setBackgroundColor(0x99999999);

        // Each listener is built once and reused, so calling initControlView again rebinds the
        // same instances.
        if (playClickListener == null) {
            createPlayListener();
        }
		controlView.mPlayButton.setOnClickListener(playClickListener);

        if (pauseClickListener == null) {
            createPauseListener();
        }
		controlView.mPauseButton.setOnClickListener(pauseClickListener);

        if (replayClickListener == null) {
            createReplayListener();
        }
		controlView.mReplayButton.setOnClickListener(replayClickListener);

        if (seekBarListener == null) {
            createSeekBarListener();
        }
		controlView.mSeekBar.setOnSeekBarChangeListener(seekBarListener);
		// The sound-off button is visible while the player is muted. Pressing it restores full
		// volume, swaps it for the sound-on button, pauses other music again and broadcasts
		// unmute.
		controlView.mSoundOffButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				mediaPlayer.setVolume(1F, 1F);
				controlView.mSoundOffButton.setVisibility(View.GONE);
				controlView.mSoundOnButton.setVisibility(View.VISIBLE);

				Intent i = new Intent("com.android.music.musicservicecommand");
	            i.putExtra("command", "pause");
	            sendBroadcast(i);

				Intent intent = new Intent("mLorveraVideoPlayerUnmute");
				intent.putExtra("type", "video_ads_popup");
				LocalBroadcastManager.getInstance(LorveraVideoPlayerActivity.this.getApplicationContext()).sendBroadcast(
						intent);
			}
		});
		
		// Reverse of the handler above: it sets volume to zero, shows the sound-off button and
		// broadcasts mute.
		controlView.mSoundOnButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				mediaPlayer.setVolume(0f, 0f);
				controlView.mSoundOffButton.setVisibility(View.VISIBLE);
				controlView.mSoundOnButton.setVisibility(View.GONE);

				Intent intent = new Intent("mLorveraVideoPlayerMute");
				intent.putExtra("type", "video_ads_popup");
				LocalBroadcastManager.getInstance(LorveraVideoPlayerActivity.this.getApplicationContext()).sendBroadcast(
						intent);
			}
		});
		controlView.setVisibility(RelativeLayout.VISIBLE);
	}

	private void bindCloseButton() {
		// Stops progress updates before releasing, so the timer task does not query a released
		// player, then runs the exit animation.
		controlView.mCloseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
        		stopProgressTimer();
        		if (mediaPlayer != null) {
        			mediaPlayer.release();
        		}

                close();
			}
		});
	}

    @Override
    public void onBackPressed() {
        stopProgressTimer();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }

        close();
    }

    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Fits the video inside the screen while keeping its aspect ratio. Example: a 1080x1920
		// screen (ratio 0.5625) and a 1280x720 video (ratio 1.78) make the video the wider shape,
		// so width is 1080 and height is ceil(1080*720/1280) = ceil(607.5) = 608.
		double screenWidth = LorveraUtil.getScreenWidth(this);
		double screenHeight = LorveraUtil.getScreenHeight(this);
        double videoWidth = mediaPlayer.getVideoWidth();
        double videoHeight = mediaPlayer.getVideoHeight();
        double videoRatio = videoWidth / videoHeight;
		
		if (screenWidth > screenHeight) {
			LorveraLogController.debug("[HomtobVideoPlayer] Change to Landscape");
			
			LayoutParams layoutParams = textureView.getLayoutParams();
			
			double screenRatio = screenWidth / screenHeight;
			
			try {
				// A video relatively wider than the screen is limited by screen width; otherwise
				// it is limited by screen height, and the width is scaled from the video ratio.
				if (videoRatio > screenRatio) {
		            layoutParams.width = (int) (screenWidth);
		            layoutParams.height = (int) Math.ceil(((screenWidth * videoHeight) / videoWidth));
		        } else {
		            layoutParams.width = (int) Math.ceil(((screenHeight * videoWidth) / videoHeight));
		            layoutParams.height = (int) (screenHeight);
		        }
			} catch (ArithmeticException e) {
				LorveraLogController.error("ArithmeticException Error", e);
			} catch (Exception e) {
				LorveraLogController.error("Exception Error", e);
			}

			textureView.setLayoutParams(layoutParams);
		} else {
			LorveraLogController.debug("[LorveraVideoPlayerActivity] Change to Portrait");
			
			LayoutParams layoutParams = textureView.getLayoutParams();
			
			double screenRatio = screenWidth / screenHeight;
			
			// Same fit rule as the landscape branch, without the exception handling.
			if (videoRatio > screenRatio) {
	            layoutParams.width = (int) (screenWidth);
	            layoutParams.height = (int) Math.ceil(((screenWidth * videoHeight) / videoWidth));
	        } else {
	            layoutParams.width = (int) Math.ceil(((screenHeight * videoWidth) / videoHeight));
	            layoutParams.height = (int) (screenHeight);
	        }

			textureView.setLayoutParams(layoutParams);
		}		
    }

	@Override
	protected void onResume() {
		super.onResume();
		
		// Returning after onStop: the root stays hidden, and the flag is reset so that the next
		// onStop can set it again.
		if(delayCloseRequested) {
			rootView.setVisibility(View.GONE);
			delayCloseRequested = false;
		}
	}

    @Override
	protected void onPause() {		
		super.onPause();
        // The player never survives losing the foreground: any pause ends the activity, and
        // onDestroy then releases the player.
        finish();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		if(!delayCloseRequested) {
            rootView.setVisibility(View.GONE);
			delayCloseRequested = true;
			
			LorveraLogController.debug("[LorveraVideoPlayerActivity] set delay to close browser");
		}
	}
	
	@Override
	protected void onDestroy() {
		releasePlayer();
		
		super.onDestroy();
	}

	/**
	 * Detaches listeners and the surface, then pauses inside its own try because pause() throws
	 * IllegalStateException in some player states. The player is then released and nulled, and the
	 * timer is torn down. The finally block runs even after the early return in the catch, so the
	 * static flag is always reset and the close notification is always broadcast.
	 */
	private void releasePlayer() {
		try {
	        if (mediaPlayer != null) {
	        	mediaPlayer.setOnCompletionListener(null);
	        	mediaPlayer.setOnPreparedListener(null);
	        	mediaPlayer.setDisplay(null);
	        	mediaPlayer.setSurface(null);
	        	try {
	        		mediaPlayer.pause();
	        	} catch (IllegalStateException e) {
	        		LorveraLogController.debug("[LorveraVideoPlayerActivity] pause skipped before release");
	        	}
	        	mediaPlayer.release();
	        	mediaPlayer = null;
	        }

	        if (timer != null) {
	        	timer.purge();
	        	timer.cancel();
	        	timer = null;
	        }
	        if (progressTask != null) {
	        	progressTask = null;
	        }
	                
	        if (hideControlsTask != null) {
	        	hideControlsTask = null;
	        }
		} catch (Exception e) {
			return;
		} finally {
			delayCloseRequested = false;
			sendCloseNotification();
		}
	}
	
	/**
	 * Synchronized together with the closing flag, so only the first of overlapping calls
	 * broadcasts mute and close and starts the exit animation. The animation is the entry one
	 * reversed: it fades to zero and shrinks to half size about the centre in 200 ms. Its end
	 * callback calls finish() at most once and then clears closing.
	 */
	protected synchronized void close() {
		if (!closing) {
			Intent intent = new Intent("mLorveraVideoPlayerMute");
			intent.putExtra("type", "video_ads_popup");
			LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

            Intent intent2 = new Intent("mLorveraVideoPlayerClose");
            intent2.putExtra("type", "video_ads_popup");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent2);

			closing = true;
			
			AnimationSet as = new AnimationSet(true);

			AlphaAnimation hideAnim = new AlphaAnimation(1F, 0F);
			hideAnim.setDuration(200L);
			hideAnim.setFillAfter(true);
			as.addAnimation(hideAnim);
			
			ScaleAnimation stretchAnim = new ScaleAnimation(1F, 0.5F, 1F, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			stretchAnim.setDuration(200L);
			stretchAnim.setFillAfter(true);
			as.addAnimation(stretchAnim);
			
			rootView.startAnimation(as);
			as.setAnimationListener(new AnimationListener(){
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					if (!finishRequested) {
						finishRequested = true;
						LorveraLogController.debug("[LorveraVideoPlayerActivity] currentStartingMode == LorveraPopupActivity.START_POPUP_MODE_FROM_RESUME");
						finish();
					}
					closing = false;
				}
			});
			
			// The root is hidden at once. The activity finishes only when the animation's end
			// callback runs.
			rootView.setVisibility(RelativeLayout.GONE);
		}
	}
		
	/**
	 * Creates the timer lazily and schedules a new progress task only if none is pending. A
	 * cancelled TimerTask cannot be scheduled again, so stopProgressTimer nulls the field so that
	 * this method builds a fresh one.
	 */
	private void startProgressTimer() {
		if (timer == null) {
			timer = new Timer();
		}
		
		if (progressTask == null) {
			progressTask = new TimerTask() {
		        public void run() {		        	
		        	// Copies the field once, so a concurrent releasePlayer that nulls it cannot
		        	// cause a null dereference between the check and the calls. An
		        	// IllegalStateException from a released player just skips this tick.
		        	final MediaPlayer player = mediaPlayer;
		        	if (player == null) {
		        		return;
		        	}
		        	final int duration;
		        	final int progress;
		        	try {
		        		duration = player.getDuration();
		        		progress = player.getCurrentPosition();
		        	} catch (IllegalStateException e) {
		        		return;
		        	}
		        	// Example: position 45500 ms in a 90000 ms video gives 50 percent and 45
		        	// seconds, so the label shows "00:45". At 3725000 ms there are 3725 s, hours
		        	// 1, minutes 2 and seconds 5, so the label shows "02:05", because hours are
		        	// not displayed.
		        	final int progressPercent = progress * 100 / duration;
		        	final int timeInSeconds = progress / 1000;
		        	final int hours = timeInSeconds / 3600;
		        	// Minutes within the current hour
		        	final int minutes = (timeInSeconds - hours * 60 * 60) / 60;
		        	final int seconds = timeInSeconds % 60;
		        	final DecimalFormat f = new DecimalFormat("00");
		        	final String minutesText = f.format(minutes);
		        	final String secondsText = f.format(seconds);
		        	
		        	// Timer callbacks run on the timer's own thread, so the view updates are
		        	// posted to the UI thread.
		        	runOnUiThread(new Runnable() {
						@Override
						public void run() {
							controlView.mSeekBar.setProgress(progressPercent);
							controlView.mTimeLabelTextView.setText(minutesText + ":" + secondsText);
						}
					});
		        }
		    };
		    
		    // The first update comes after 500 ms, then one follows every 500 ms until the task is
		    // cancelled.
		    timer.schedule(progressTask, 500, 500);
		}
	}
	
	/**
	 * Cancels only the progress task. The shared timer and any pending hide-controls task keep
	 * running.
	 */
	private void stopProgressTimer() {
		if (progressTask != null) {
			progressTask.cancel();
			progressTask = null;
		}
	}

	/**
	 * At most one hide request is pending at a time. A call made while one is pending does not
	 * push back its 3 second deadline.
	 */
	private void scheduleHideControls() {
        if (timer == null) {
            timer = new Timer();
        }

        if (hideControlsTask == null) {
            hideControlsTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer thread. hideControls posts its work to the UI thread, and
                    // clearing the field lets the next scheduleHideControls call create a new
                    // task.
                    hideControls();
                    hideControlsTask.cancel();
                    hideControlsTask = null;
                }
            };

            timer.schedule(hideControlsTask, 3000);
        }
    }
	
	/**
	 * Fades the controls out over 500 ms. They become GONE, and controlsHidden is set, only when
	 * the fade ends, so a tap during the fade still toggles play and pause.
	 */
	private void hideControls() {	
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Animation controlHideAnim = new AlphaAnimation(1.0F, 0.0F);
        		controlHideAnim.setDuration(500);
        	        		
        		controlView.startAnimation(controlHideAnim);
        		controlHideAnim.setAnimationListener(new AnimationListener(){
					@Override
					public void onAnimationStart(Animation animation) {}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						controlView.setVisibility(RelativeLayout.GONE);
        				controlsHidden = true;
					}
				});
			}
        });
	}
	
	/**
	 * The view is made visible before the 500 ms fade-in. controlsHidden clears only when the fade
	 * ends.
	 */
	private void showControls() {		
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				controlView.setVisibility(RelativeLayout.VISIBLE);
				Animation controlHideAnim = new AlphaAnimation(0.0F, 1.0F);
        		controlHideAnim.setDuration(500);
        		
        		controlView.startAnimation(controlHideAnim);
        		controlHideAnim.setAnimationListener(new AnimationListener(){
					@Override
					public void onAnimationStart(Animation animation) {}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						controlsHidden = false;
					}
				});
			}
        });
	}
	
	/**
	 * Exactly one of the play, pause and replay buttons is visible at any time. This helper and
	 * the two below each set all three.
	 */
	private void showPauseButton() {
		controlView.mPlayButton.setVisibility(View.GONE);
		controlView.mPauseButton.setVisibility(View.VISIBLE);
		controlView.mReplayButton.setVisibility(View.GONE);
	}
	
	private void showPlayButton() {
		controlView.mPlayButton.setVisibility(View.VISIBLE);
		controlView.mPauseButton.setVisibility(View.GONE);
		controlView.mReplayButton.setVisibility(View.GONE);
	}
	
	private void showReplayButton() {
		controlView.mPlayButton.setVisibility(View.GONE);
		controlView.mPauseButton.setVisibility(View.GONE);
		controlView.mReplayButton.setVisibility(View.VISIBLE);
	}
	
	private void playVideo() {
		mediaPlayer.start();
		startProgressTimer();
		showPauseButton();
	}
	
	private void pauseVideo() {
		mediaPlayer.pause();
		showPlayButton();
	}
	
	/**
	 * Restarts from the beginning after completion. Because onCompletion stopped the progress
	 * task, startProgressTimer creates a new one.
	 */
	private void replayVideo() {
		mediaPlayer.seekTo(0);
		mediaPlayer.start();
		startProgressTimer();
		showPauseButton();
		scheduleHideControls();
	}

	private void createPlayListener() {
        playClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                playVideo();
            }
        };
	}

    private void createPauseListener() {
        pauseClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                pauseVideo();
            }
        };
	}

    private void createReplayListener() {
        replayClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                replayVideo();
            }
        };
	}

    /**
     * While the thumb is dragged, progress updates stop and the player pauses. On release, the
     * player seeks to the chosen percentage of the duration and resumes only if it was playing.
     * Example: a duration of 60000 ms with progress 25 gives a seek to 15000 ms.
     */
    private void createSeekBarListener() {
        seekBarListener = new OnSeekBarChangeListener() {
            private int seekPosition;
            private int duration;
            private boolean wasPlaying;

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mediaPlayer.seekTo(seekPosition);
                if (wasPlaying) {
                    mediaPlayer.start();
                }

                startProgressTimer();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                stopProgressTimer();

                wasPlaying = mediaPlayer.isPlaying();
                mediaPlayer.pause();
                duration = mediaPlayer.getDuration();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Uses the duration captured at the start of the drag, so a change before any
                // touch starts computes against zero.
                seekPosition = duration * progress / 100;
            }
        };
	}
	
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// Returning false means no info event is treated as handled here.
		return false;
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		LorveraLogController.debug("[LorveraVideoPlayerActivity] MediaPlayer error (" + what + ", " + extra + ")", this);
		AlertDialog.Builder builder = new AlertDialog.Builder(LorveraVideoPlayerActivity.this);
		builder.setMessage("Cannot play the video. Please try again later.");
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				close();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
		return false;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		showReplayButton();
		stopProgressTimer();
		showControls();
	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		// Initialize video size for the first time
		LayoutParams layoutParams = textureView.getLayoutParams();
		
		// The same fit rule as onConfigurationChanged, but it truncates instead of rounding up.
		// For a 1280x720 video on a 1080x1920 screen, the height becomes 607 instead of 608.
		double videoWidth = mediaPlayer.getVideoWidth();
		double videoHeight = mediaPlayer.getVideoHeight();
		double videoRatio = videoWidth / videoHeight;
		
		double screenWidth = LorveraUtil.getScreenWidth(this);
		double screenHeight = LorveraUtil.getScreenHeight(this);
		double screenRatio = screenWidth / screenHeight;
		
        if (videoRatio > screenRatio) {
            layoutParams.width = (int) (screenWidth);
            layoutParams.height = (int) (((screenWidth * videoHeight) / videoWidth));
        } else {
            layoutParams.width = (int) (((screenHeight * videoWidth) / videoHeight));
            layoutParams.height = (int) (screenHeight);
        }
        
        textureView.setLayoutParams(layoutParams);
        
        // The new player plays at full volume, so the sound-on control is the one offered.
        controlView.mSoundOffButton.setVisibility(View.GONE);
        controlView.mSoundOnButton.setVisibility(View.VISIBLE);
        
        showPauseButton();
        // Playback starts automatically once preparation finishes. The progress updates and the 3
        // second auto-hide begin with it.
        mp.start();
        
        progressBar.setVisibility(View.GONE);
        
        startProgressTimer();
        
        scheduleHideControls();
        
        // Show hidden controls, otherwise toggle play/pause when textureView/frameLayout is clicked
        OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (controlsHidden) {
					showControls();
					scheduleHideControls();
				} else {
					if (mediaPlayer.isPlaying()) {
	                    pauseVideo();
	                } else {
	                    playVideo();
	                }
				}
            }
		};
		
		// Tapping either the video or the area around it does the same thing, and these handlers
		// are only attached once the player is prepared.
		textureView.setOnClickListener(onClickListener);
		frameLayout.setOnClickListener(onClickListener);
	}

    /**
     * The player starts preparing asynchronously, and success or failure arrives through
     * onPrepared or onError. Exceptions from setting the data source are only logged, which leaves
     * a player that never reaches the prepared state.
     */
    private void prepareMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        try {
            mediaPlayer.setDataSource(this, Uri.parse(videoUrl));
            mediaPlayer.prepareAsync();
        } catch (IllegalArgumentException e) {
            LorveraLogController.error("[LorveraVideoPlayerActivity] IllegalArgumentException: ", e);
        } catch (SecurityException e) {
            LorveraLogController.error("[LorveraVideoPlayerActivity] SecurityException: ", e);
        } catch (IllegalStateException e) {
            LorveraLogController.error("[LorveraVideoPlayerActivity] IllegalStateException: ", e);
        } catch (IOException e) {
            LorveraLogController.error("[LorveraVideoPlayerActivity] IOException", e);
        } catch (Exception e) {
            LorveraLogController.error("[LorveraVideoPlayerActivity] Error: ", e);
        }
    }

    private void sendShowNotification() {
        Intent intent = new Intent("kLorveraShowVideoPlayerNotification");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

	private void sendCloseNotification() {
        Intent intent = new Intent("kLorveraCloseVideoPlayerNotification");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void attachSurface() throws IllegalStateException {
        // Does nothing until a surface exists, and continues only if both objects are exactly the
        // platform classes.
        if (surfaceTexture == null || !surfaceTexture.getClass().equals(SurfaceTexture.class)) {
            return;
        }

        // On the first surface, this creates the player and attaches the surface. A later surface,
        // such as the view's texture being recreated, is simply attached to the existing player.
        if(mediaPlayer == null) {
            prepareMediaPlayer();
            mediaPlayer.setSurface(new Surface(surfaceTexture));
        } else {
            if (mediaPlayer != null && mediaPlayer.getClass().equals(MediaPlayer.class)) {
                mediaPlayer.setSurface(new Surface(surfaceTexture));
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        LorveraLogController.debug("[LorveraVideoPlayerActivity] onSurfaceTextureAvailable");

        surfaceTexture = surface;
        attachSurface();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        releasePlayer();

        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
}
