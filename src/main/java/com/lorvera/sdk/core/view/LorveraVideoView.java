package com.lorvera.sdk.core.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.lorvera.sdk.core.modal.LorveraModal;
import com.lorvera.sdk.core.view.videoCore.LorveraVideoControlView;
import com.lorvera.sdk.core.view.videoCore.LorveraVideoPlayerView;
import com.lorvera.sdk.utilities.LorveraLogController;
import com.lorvera.sdk.utilities.LorveraUtil;
import com.lorvera.sdk.utilities.MRAIDOrientationProperties;

public class LorveraVideoView extends RelativeLayout implements LorveraVideoControlView.LorveraVideoControlViewListener, LorveraVideoPlayerView.LorveraVideoPlayViewListener {

	// interface to notify the host about certain events
	public interface LorveraVideoViewListener {
		/**
		 * These are called only while a listener is set. Callbacks such as onVideoReady also drive
		 * mute and layout steps that are skipped when no listener is set.
		 */
		public void onVideoViewCreate(LorveraVideoView videoView);
		public void onVideoReady(LorveraVideoView videoView);
		public void onVideoFail(LorveraVideoView videoView);
		public void didVideoBannerClick(LorveraVideoView videoView, String landingUrl);
		public void videoPlayerMuteStatusChanged(LorveraVideoView videoView, boolean isMute);
		public void requestLayoutChange(LorveraVideoView videoView, boolean shouldExpandToFullScreen);
		public void requestInappBrowser(LorveraVideoView videoView, String url);
	}

	// video panel state, expand_fullscreen or shrink to banner
	private boolean manualLandscape = false;
	private boolean manualPortrait = false;
	private int viewState = 0;
	private final static int BANNER_STATE = 1;
	private final static int FULLSCREEN_STATE = 2;
	private int videoState = 0;
	private final static int VIDEO_STATE_PLAYING = 1;
	private final static int VIDEO_STATE_PAUSE = 2;
	private final static int VIDEO_STATE_COMPLETE = 3;
	private boolean played25 = false; 
	private boolean played50 = false; 
	private boolean played75 = false;
	private boolean ended = false;
	
	
	// a global boolean for use outside class
	public static boolean mIsBuffering = false;

	// user's lorvera data model
	public LorveraModal mLorveraModal;

	// the activity that host the video view
	public Activity mActivity;

	public Context mContext;

	// video banner width and height in pixel
	private VideoSize videoSize;
	private VideoSize bannerSize;

	// device display metrics
	public DisplayMetrics displayMetrics;
	private MRAIDOrientationProperties orientationProperties;
	private int originalOrientation;
	
	// content top and screen height, used to detect the banner position on screen
	private int contentTop;
	private int screenHeight;
	
	// private member for sensor orientationSensor && manager
	private SensorManager sensorManager;
	private Sensor orientationSensor;
	private SensorEventListener sensorListener;
	
	// video banner user settings
	private String clickToActionText = "More";		// option title
	private int playButtonStatus = 1; 				// 0 : play and pause clicks are ignored
	private int progressBarStatus = 2; 				// 1 : seeking is ignored
	private int controlBarStatus = 1; 				// 0 : control bar disabled
	private int controlBarDismissSeconds = 5;		// second needed for dismiss the control bar in fullscreen mode
	private int muteButtonStatus = 0; 				// 0 : default mute , 1 : default unmute , 2 : will be always mute
	private int instantPlayMode = 2;				// 0 : no auto play , 1 : wifi connection only play ,  2 : default auto play
	private boolean shouldAutoPlay;					// auto play status variable
	
	// temporary straw for handling duplicated track calling
	private boolean lastLandscape = false;
	private boolean lastPortrait = false;

	// child components
	public LorveraVideoPlayerView playerView;
	public LorveraVideoControlView controlView;

	// notifier
	private LorveraVideoViewListener listener;

	// constructor
	public LorveraVideoView(Context context, LorveraModal dataModal, Activity host) {
		super(context);

		LorveraLogController.debug("[LorveraVideoView] create");

		// assign necessary variable
		mContext = context;
		mLorveraModal = dataModal;
		mActivity = host;

		setBackgroundColor(Color.BLACK);

		// video size
		videoSize = new VideoSize();
		// This 1x1 placeholder keeps the divisors in calculateVideoSize non-zero until
		// onReceiveVideoSize supplies the real size.
		videoSize.height = 1;
		videoSize.width = 1;

		// banner size
		bannerSize = new VideoSize();
		bannerSize.height = 1;
		bannerSize.width = 1;

		// retrieve display metric
		displayMetrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		// init view
		initPlayerView();
		// The control view must exist before loadSettings and applySettings run, since both call
		// into it.
		initControlView();
		
		setSoundEffectsEnabled(false);

		// set listener for expand fullscreen
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on a completed banner both expands the view and restarts playback from the
				// start. It resets the progress marks so they can be tracked again.
				if (getVideoState() == VIDEO_STATE_COMPLETE && getViewState() == BANNER_STATE) {
					// track expand to fullscreen
					LorveraUtil.track(mLorveraModal, mLorveraModal.adCode, "expand_fullscreen", mActivity);
					
					// mark the player to replay from the start
					playerView.setWaitingForReplay();
					
					enterFullScreen();
					
					// reset status
					played25 = false;
					played50 = false; 
					played75 = false;
					ended = false;
					
					// track replay
					LorveraUtil.track(mLorveraModal, mLorveraModal.adCode, "replay", mActivity);
				} else {
					// Taps while already fullscreen do not change state. They only re-show the
					// control bar below.
					if (getViewState() == BANNER_STATE) {
						// track expand to fullscreen
						LorveraUtil.track(mLorveraModal, mLorveraModal.adCode, "expand_fullscreen", mActivity);
						
						enterFullScreen();
					}
				}
				
				// This runs on every tap, whichever branch was taken.
				controlView.showControlBarWithFadeOutTime(controlBarDismissSeconds);
			}
		});

		// retrieve original orientation of the activity
		orientationProperties = new MRAIDOrientationProperties();
		originalOrientation = mActivity.getRequestedOrientation();
		LorveraLogController.debug("[LorveraVideoView] originalRequestedOrientation " + originalOrientation);

		// save the position of windows content sizing
		readWindowBounds();

		// call initialized
		LorveraUtil.track(mLorveraModal, mLorveraModal.adCode, "init", mActivity);

		// handle settings
		loadSettings();

		// register for orientationSensor detection
		sensorManager = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);
		orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		sensorListener = new SensorEventListener() {
			@Override
			public void onSensorChanged(SensorEvent event) {
				// Many sensors return 3 values, one for each axis.
				if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
					float xAcc = event.values[0];
					float yAcc = event.values[1];
					float zAcc = event.values[2];

					// mirror orientationSensor
					if (yAcc < -45 && yAcc > -135) {

						// Top side of the phone is Up!
						LorveraLogController.debug("[LorveraVideoView] Top side of the phone is Up!");

						if (manualLandscape) {

							// do nothing

						} else {

							// reset manual pin
							if (manualPortrait) {
								manualPortrait = false;
							}
							requestPortraitLayout();
						}

					} else if (yAcc > 45 && yAcc < 135) {

						// Bottom side of the phone is Up!
						LorveraLogController.debug("[LorveraVideoView] Bottom side of the phone is Up!");

					} else if (zAcc > 45) {

						// Right side of the phone is Up!
						LorveraLogController.debug("[LorveraVideoView] Right side of the phone is Up!");

						// Both sideways branches are blocked by a manual portrait pin. They clear
						// a landscape pin once the device itself is turned sideways.
						if (manualPortrait) {

							// do nothing

						} else {

							// reset manual pin
							if (manualLandscape) {
								manualLandscape = false;
							}
							requestLandscapeLayout();
						}

					} else if (zAcc < -45) {

						// Left side of the phone is Up!
						LorveraLogController.debug("[LorveraVideoView] Left side of the phone is Up!");

						if (manualPortrait) {

							// do nothing

						} else {

							// reset manual pin
							if (manualLandscape) {
								manualLandscape = false;
							}

							requestLandscapeLayout();
						}

					}
				}
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
		};

		// init orientation status
		if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			lastLandscape = true;
			lastPortrait = false;
		} else if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			lastPortrait = true;
			lastLandscape = false;
		}
	}

	public int getViewState() {
		return viewState;
	}

	public int getVideoState() {
		return videoState;
	}

	public void setViewState(int viewState) {
		this.viewState = viewState;
	}

	public void setVideoState(int videoState) {
		this.videoState = videoState;
	}

	public int getmMuteButtonStatus() {
		return muteButtonStatus;
	}

	public int getmProgressBarStatus() {
		return progressBarStatus;
	}

	public int getmPlayButtonStatus() {
		return playButtonStatus;
	}

	public int getmControlBarStatus() {
		return controlBarStatus;
	}

	// Other class call for setting up the video view listener
	public void setListener(LorveraVideoViewListener notifier) {
		listener = notifier;
	}

	// reCalculation of banner position and size has been triggered
	public void bannerPositionUpdate() {
		LorveraLogController.debug("[LorveraVideoView] bannerPositionUpdate");
		calculateVideoBannerOnScreen();
	}
	
	public void destroy() {
		LorveraLogController.debug("[LorveraVideoView] destroy");
		if (sensorManager != null) {
			// The sensor is released first so that no orientation callback runs against a
			// destroyed player.
			sensorManager.unregisterListener(sensorListener);
			sensorManager = null;
			sensorListener = null;
		}
		restoreOriginalOrientation();
		if (listener != null) {
			listener = null;
		}
		if(playerView != null){
			// The player is detached before its own destroy. The control view goes with
			// removeAllViews.
			this.removeView(playerView);
			playerView.destroy();
			playerView = null;
		}
		this.removeAllViews();
	}
	
	private void playVideo() {
		playerView.play();
		setVideoState(VIDEO_STATE_PLAYING);
		controlView.updatePlayerStatus();
	}
	
	private void pauseVideo() {
		playerView.pause();
		setVideoState(VIDEO_STATE_PAUSE);
		controlView.updatePlayerStatus();
	}
	
	private void muteVideo() {
		LorveraLogController.debug("[LorveraVideoView] mute");
		playerView.setMute(true);
		controlView.setControlViewMute(true);
	}
	
	private void unmuteVideo() {
		LorveraLogController.debug("[LorveraVideoView] unmute");
		playerView.setMute(false);
		controlView.setControlViewMute(false);
	}

	private void loadSettings() {

		// initialed UI component to library default state
		if (mLorveraModal.optionClickToActionSetting != null && mLorveraModal.optionClickToActionSetting.length() > 0) {
			clickToActionText = mLorveraModal.optionClickToActionSetting;
			controlView.updateClickToActionText();
		}
		
		if(mLorveraModal.optionPlayButtonSetting != null && mLorveraModal.optionPlayButtonSetting.length() > 0) {
			// A non-numeric setting throws NumberFormatException out of the constructor. An empty
			// or null setting keeps the default.
			playButtonStatus = Integer.parseInt(mLorveraModal.optionPlayButtonSetting);			
		}
		
		if(mLorveraModal.optionProgressBarSetting != null && mLorveraModal.optionProgressBarSetting.length() > 0) {
			progressBarStatus = Integer.parseInt(mLorveraModal.optionProgressBarSetting);
		}
		
		if(mLorveraModal.optionControlBarSetting != null && mLorveraModal.optionControlBarSetting.length() > 0) {
			controlBarStatus = Integer.parseInt(mLorveraModal.optionControlBarSetting);
		}
		
		if(mLorveraModal.optionControlBarDismissSetting != null && mLorveraModal.optionControlBarDismissSetting.length() > 0) {
			controlBarDismissSeconds = Integer.parseInt(mLorveraModal.optionControlBarDismissSetting);
		}
		
		if(mLorveraModal.optionMuteButtonSetting != null && mLorveraModal.optionMuteButtonSetting.length() > 0) {
			muteButtonStatus = Integer.parseInt(mLorveraModal.optionMuteButtonSetting);
		}
		
		if (mLorveraModal.optionInstantPlaySetting != null && mLorveraModal.optionInstantPlaySetting.length() > 0) {
			instantPlayMode = Integer.parseInt(mLorveraModal.optionInstantPlaySetting);
		}

		// effectively apply settings and overwrite some controlling flag
		applySettings();
	}

	private void applySettings() {

		// auto play setting
		if(instantPlayMode == 0){
			// no auto play
			shouldAutoPlay = false;
		}else if(instantPlayMode == 1) {
			// auto play on wifi only
			try {
				ConnectivityManager connManager = (ConnectivityManager)mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// A null NetworkInfo or any other failure ends in the catch block, which falls
				// back to auto play.
				if(wifi.isConnected()){
					shouldAutoPlay = true;
				}else{
					shouldAutoPlay = false;
				}
			} catch (Exception e){
				e.printStackTrace();
				shouldAutoPlay = true;
			}
		} else if(instantPlayMode == 2){
			// always auto play
			shouldAutoPlay = true;
		}

		controlView.updatePlaySettingMode();
		controlView.updateSeekBarStatus();

		if (controlBarStatus == 0) {
			controlView.disableControlBar();
		}

		applyMuteSetting();
	}

	// ##########################################
	// Handle External hook
	// ##########################################

	public String getClickToActionTitle() {
		return clickToActionText;
	}

	private void applyMuteSetting() {

		LorveraLogController.debug("[LorveraVideoView] handleMuteSetting " + muteButtonStatus);

		// The result depends on viewState. Before the player is ready viewState is 0, so no case
		// changes the mute state. Mode 0 mutes the banner but unmutes fullscreen.
		switch (muteButtonStatus) {
			case 0 :
				// default mute
				if (getViewState() == BANNER_STATE) {
					// is now mute
					muteVideo();
				} else if (getViewState() == FULLSCREEN_STATE) {
					// is now not mute
					unmuteVideo();
				}
				break;
			case 1 :
				// default unmute
				if (getViewState() == BANNER_STATE) {
					// is now not mute
					unmuteVideo();
				} else if (getViewState() == FULLSCREEN_STATE) {
					// is now not mute
					unmuteVideo();
				}
				break;
			case 2 :
				// always mute
				if (getViewState() == BANNER_STATE) {
					// is now mute
					muteVideo();
				} else if (getViewState() == FULLSCREEN_STATE) {
					// is now mute
					muteVideo();
				}
				break;
		}
	}

	// ##########################################
	// Size , Layout , Structure Calculation
	// ##########################################

	private void readWindowBounds() {
		Rect r = new Rect();
		Window window = mActivity.getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(r);
		contentTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
		screenHeight = displayMetrics.heightPixels;
	}

	private void initPlayerView() {
		playerView = new LorveraVideoPlayerView(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(videoSize.width, videoSize.height);
		playerView.setLayoutParams(params);

		playerView.setLorveraVideoPlayerViewListener(this);
		addView(playerView);
	}

	private void initControlView() {
		controlView = new LorveraVideoControlView(this);
		controlView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		controlView.setmLorveraVideoControlViewListener(this);
		addView(controlView);
	}

	private void resizePlayerView() {
		if (playerView != null) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playerView.getLayoutParams();
			VideoSize videoDimension = calculateVideoSize(videoSize.width, videoSize.height);
			params.height = videoDimension.height;
			params.width = videoDimension.width;
			
			bannerSize.height = videoDimension.height;
			bannerSize.width = videoDimension.width;

			playerView.setLayoutParams(params);
		}
	}

	// ##########################################
	// notify listener
	// ##########################################

	private void notifyViewCreated() {
		if (listener != null) {
			listener.onVideoViewCreate(LorveraVideoView.this);
		}
	}

	private void notifyVideoReady() {
		if (listener != null) {
			applyMuteSetting();
			listener.onVideoReady(LorveraVideoView.this);
		}
	}

	private void notifyVideoFail() {
		if (listener != null) {
			listener.onVideoFail(LorveraVideoView.this);
		}
	}

	// ##########################################
	// view state
	// ##########################################

	// turn video to fullscreen mode
	private void enterFullScreen() {

		setViewState(FULLSCREEN_STATE);
		// The orientation sensor is listened to only while fullscreen. exitFullScreen unregisters
		// it.
		sensorManager.registerListener(sensorListener, orientationSensor, SensorManager.SENSOR_DELAY_NORMAL);

		// Without a listener the state still becomes fullscreen, but no layout change, orientation
		// change or playback is requested.
		if (listener != null) {
			LorveraLogController.debug("[LorveraVideoView] requestFullScreen");
			// This comes after setViewState so that the fullscreen mute rule applies.
			applyMuteSetting();
			listener.requestLayoutChange(LorveraVideoView.this, true);
			applyOrientationProperties();
			playVideo();
		}
	}

	// exit fullscreen mode turn video as a banner in mraid ad
	private void exitFullScreen() {

		setViewState(BANNER_STATE);
		sensorManager.unregisterListener(sensorListener);

		if (listener != null) {
			LorveraLogController.debug("[LorveraVideoView] requestBannerLayout");
			// This comes after setViewState so that the banner mute rule applies, which is muted
			// for modes 0 and 2.
			applyMuteSetting();
			listener.requestLayoutChange(LorveraVideoView.this, false);
			controlView.shouldNoShowControlBar();
			restoreOriginalOrientation();
		}
	}

	private void applyOrientationProperties() {

		LorveraLogController.debug("[LorveraBannerView] applyOrientationProperties " + orientationProperties.allowOrientationChange + " " + orientationProperties.forceOrientationString());

		Activity activity = mActivity;
		int requestedOrientation = originalOrientation;
		boolean currentOrientationIsPortrait = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
		LorveraLogController.debug("[LorveraBannerView] currentOrientation " + (currentOrientationIsPortrait ? "portrait" : "landscape"));

		// forceOrientation takes priority over allowOrientationChange. With neither set, the
		// current orientation is locked.
		if (orientationProperties.forceOrientation == 0) {

			// forced portrait
			requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

		} else if (orientationProperties.forceOrientation == 1) {

			// forced landscape
			requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

		} else if (orientationProperties.allowOrientationChange) {

			requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

		} else {

			requestedOrientation = (currentOrientationIsPortrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		}

		activity.setRequestedOrientation(requestedOrientation);
	}

	private void requestLandscapeLayout() {
		LorveraLogController.debug("[LorveraBannerView] requestLandScapeLayout");
		mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		controlView.requestClickToActionLayoutChange(false);
		// Rotation is tracked only on an actual change, so repeated sensor events with the same
		// orientation send a single event.
		if (!lastLandscape) {
			LorveraUtil.track(mLorveraModal, mLorveraModal.adCode, "rotate_landscape", mActivity);
			lastLandscape = true;
			lastPortrait = false;
		}
	}

	private void requestPortraitLayout() {
		LorveraLogController.debug("[LorveraBannerView] requestPortraitLayout");
		mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		controlView.requestClickToActionLayoutChange(true);
		if (!lastPortrait) {
			LorveraUtil.track(mLorveraModal, mLorveraModal.adCode, "rotate_portrait", mActivity);
			lastPortrait = true;
			lastLandscape = false;
		}
	}

	private void restoreOriginalOrientation() {
		LorveraLogController.debug("[LorveraVideoView] restoreOriginalOrientation");
		Activity activity = mActivity;
		// The activity is only touched when the requested orientation differs from the value
		// captured in the constructor.
		if (activity.getRequestedOrientation() != originalOrientation) {
			activity.setRequestedOrientation(originalOrientation);
		}
	}

	// ##########################################
	// Size , layout , calculation
	// ##########################################

	private VideoSize calculateVideoSize(final int videoWidth, final int videoHeight) {
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		final int width = displayMetrics.widthPixels;
		double targetWidth = 0;
		double targetHeight = 0;
		double ratio = 0;
		boolean adjustToPortrait = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
		// In portrait the video is scaled so its width fills the display width. For example, on a
		// 1080-wide display a 1920x1080 video gives a ratio of 0.5625 and a size of 1080x607.
		if (adjustToPortrait) {
			// calculate minimum ratio to keep the original ratio ( width / height )
			// and calculate the target width for player view
			ratio = (double) width / videoWidth;
		} else {
			// In landscape the video is scaled to fit within both the display width and height,
			// keeping its original ratio.
			ratio = Math.min((double) width / videoWidth, (double) displayMetrics.heightPixels / videoHeight);
		}

		targetWidth = videoWidth * ratio;
		targetHeight = videoHeight * ratio;

		VideoSize targetSize = new VideoSize();
		// Casting truncates, so sizes round down to whole pixels.
		targetSize.width = (int) targetWidth;
		targetSize.height = (int) targetHeight;

		LorveraLogController.debug("[LorveraVideoView] calculateVideoSize - width : " + targetSize.width + " height : " + targetSize.height);

		return targetSize;
	}

	public void calculateVideoBannerOnScreen() {

		// calculate position on screen should only happen when not fullscreen
		if (getViewState() != FULLSCREEN_STATE) {

			// get location on screen
			int[] location = new int[2];
			getLocationOnScreen(location);

			// get banner dimension
			int width = 0;
			int height = 0;
			
			width = bannerSize.width;
			height = bannerSize.height;

			// calculate the top point
			int top = location[1];

			int left = location[0];
			int right = location[0] + width;
			int bottom = location[1] + height;

			LorveraLogController.debug("[LorveraVideoView] locationOnScreen [" + left + "," + top + " , " + right + " , " + bottom + " ]");

			// calculate video state
			if (videoState == VIDEO_STATE_PLAYING) {

				// monitor each position of the video view on screen touching the limit edge
				// currently adjusted the bottom and top edge of the screen
				if (top < contentTop) {

					// top has slid above the content area

					LorveraLogController.debug("[LorveraVideoView] calculateVideoBannerOnScreen top is off screen pause the video");
					pauseVideo();

				} else if (bottom > screenHeight) {

					// bottom has slid below the screen

					LorveraLogController.debug("[LorveraVideoView] calculateVideoBannerOnScreen top is off screen pause the video");
					pauseVideo();

				} else {

					// still on screen pass

				}
			} else if (videoState == VIDEO_STATE_PAUSE) {

				// monitor if the video banner is in the screen viewable area
				if (top > contentTop && bottom < screenHeight) {
					LorveraLogController.debug("[LorveraVideoView] calculateVideoBannerOnScreen top is on screen play the video");
					if(shouldAutoPlay){
						playVideo();
					}
				}
			}
		}
	}

	// ##########################################
	// videoPlayerViewListener
	// ##########################################

	@Override
	public void onVideoViewCreated(LorveraVideoPlayerView player) {
		notifyViewCreated();
	}

	// user implement code hook
	@Override
	public void onVideoFail(LorveraVideoPlayerView player) {
		notifyVideoFail();
	}

	// Media player is ready to play content
	@Override
	public void onVideoViewReady(LorveraVideoPlayerView player) {
		mIsBuffering = false;
		setViewState(BANNER_STATE);
		// PLAYING is set before notifying so that the ready state holds when the mute setting is
		// applied. The auto play check below then decides the real state.
		setVideoState(VIDEO_STATE_PLAYING);
		notifyVideoReady();

		// trigger state update for video ready based on the cached auto play setting value
		if(!shouldAutoPlay){
			playerView.pause();
			setVideoState(VIDEO_STATE_PAUSE);
		}else{
			playerView.play();
			setVideoState(VIDEO_STATE_PLAYING);
		}
		controlView.updatePlayerStatus();
	}

	// Media player has finish its job
	@Override
	public void onVideoFinish(LorveraVideoPlayerView player) {
		LorveraLogController.debug("[LorveraVideoView] onVideoFinish");
		// Repeated finish callbacks are ignored. "end" is tracked once until a replay clears
		// ended.
		if (getVideoState() == VIDEO_STATE_COMPLETE) {
			// this could happen for each time when onVideoFinish get call, so will skip
		} else {
			if(!ended){
				ended = true;
				LorveraUtil.track(mLorveraModal, mLorveraModal.adCode, "end", mActivity);
			}
			
			setVideoState(VIDEO_STATE_COMPLETE);
			controlView.updatePlayerStatus();
			// Completion always drops back to the banner.
			exitFullScreen();
		}
	}

	@Override
	public void onVideoBufferingStateUpdate(LorveraVideoPlayerView player, Boolean isBuffering) {
		LorveraLogController.debug("[LorveraVideoView] onVideoBufferingStateUpdate : isBuffering " + isBuffering);
		mIsBuffering = isBuffering;
		controlView.updatePlayerStatus();
	}

	// Player is ready to provide size of video
	@Override
	public void onReceiveVideoSize(LorveraVideoPlayerView player, int widthP, int heightP) {
		videoSize.height = heightP;
		videoSize.width = widthP;
		// refresh layout if already created
		resizePlayerView();
		// Only a banner re-checks visibility after resizing. Fullscreen is skipped here.
		if (viewState == BANNER_STATE) {
			calculateVideoBannerOnScreen();
		}
	}

	// ##########################################
	// updateVideoControlView
	// ##########################################

	@Override
	public void updateVideoControlView(final int duration, final int currentDuration) {
		// force update UI component
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				controlView.updateControlView(duration, currentDuration);	
			}
		});
		
		
		// track the value when playing seekBar from 0% - 100%,
		// which is the progress bar is already taking care of that and
		// a relative math calculation could be used
		// duration -> 100
		// v
		// currentDuration -> 0 - 100%
		
		int percentage = currentDuration * 100 / duration;
		
		// The marks fire strictly in order, each at most once until a replay resets them. Each
		// lower mark has an upper bound, so a seek that jumps past a band without an update inside
		// it leaves the later marks unfired for that run.
		if (percentage >= 75 && !played75 && played50 && played25) {	// require sequence, because seekbar is not a pipeline
			played75 = true;
			LorveraUtil.track(mLorveraModal, mLorveraModal.adCode, "play75", mActivity);
		} else if (percentage >= 50 && percentage < 75 && !played50 && played25) {
			played50 = true;
			LorveraUtil.track(mLorveraModal, mLorveraModal.adCode, "play50", mActivity);
		} else if (percentage >= 25 && percentage < 50 && !played25) {
			played25 = true;
			LorveraUtil.track(mLorveraModal, mLorveraModal.adCode, "play25", mActivity);
		} 
		
		// clear the buffering state once playback progresses
		if (mIsBuffering && videoState == VIDEO_STATE_PLAYING) {
			mIsBuffering = false;
			controlView.updatePlayerStatus();
		}
	}

	// ##########################################
	// videoPlayerMuteStatusChange
	// ##########################################

	@Override
	public void videoPlayerMuteStatusChange(boolean isMute) {
		LorveraLogController.debug("[LorveraVideoView] videoPlayerMuteStatusChange : " + isMute);
		// notify host application about the change
		if (listener != null) {
			listener.videoPlayerMuteStatusChanged(LorveraVideoView.this, isMute);
		}
	}

	// ##########################################
	// implementations of videoControlPanelListener
	// ##########################################

	@Override
	public void didClickCloseButton() {
		LorveraUtil.track(mLorveraModal, mLorveraModal.adCode, "collapse_fullscreen", mActivity);
		
		// exit from fullscreen necessary to mute
		controlView.setControlViewMute(true);
		exitFullScreen();		
	}

	@Override
	public void didClickPlayButton() {
		// With playButtonStatus 0, clicks are neither tracked nor acted on. Otherwise "play" is
		// tracked even when the video is not paused.
		if(playButtonStatus != 0){
			LorveraUtil.track(mLorveraModal, mLorveraModal.adCode, "play", mActivity);
			if(videoState == VIDEO_STATE_PAUSE){
				playVideo();
			}
		}else{
			// nothing just pass
		}
	}

	@Override
	public void didClickPauseButton() {
		if (playButtonStatus != 0) {
			LorveraUtil.track(mLorveraModal, mLorveraModal.adCode, "pause", mActivity);
			if (videoState == VIDEO_STATE_PLAYING) {
				playerView.pause();
				setVideoState(VIDEO_STATE_PAUSE);
				controlView.updatePlayerStatus();
			}
		} else {
			// nothing just pass
		}
	}

	@Override
	public void didClickReplayButton() {
		
		// reset status
		played25 = false;
		played50 = false; 
		played75 = false;
		ended = false;
		
		LorveraUtil.track(mLorveraModal, mLorveraModal.adCode, "replay", mActivity);
		// The marks and ended are reset and "replay" is tracked even if the video has not
		// completed. Only a completed video actually restarts.
		if(videoState == VIDEO_STATE_COMPLETE){
			playerView.replay();
			setVideoState(VIDEO_STATE_PLAYING);
			controlView.updatePlayerStatus();
		}
	}
	
	@Override
	public void didClickSoundButton(boolean shouldMute) {
		if(shouldMute){
			muteVideo();
		}else{
			unmuteVideo();
		}
	}
	
	@Override
	public void didSeekBarStartSeeking() {
		// Seeking pauses a playing video, and stopping the seek resumes only a video in the paused
		// state, which includes one the user paused.
		if(getVideoState() == VIDEO_STATE_PLAYING){
			pauseVideo();
		}
	}

	@Override
	public void didSeekBarStopSeeking() {
		if(getVideoState() == VIDEO_STATE_PAUSE){
			playVideo();
		}
	}

	@Override
	public void didSeekBarSeekTo(int progress) {
		// Only progressBarStatus 1 blocks seeking. Every other value, including the default 2,
		// tracks "seek" and moves the position.
		if(progressBarStatus != 1){
			LorveraUtil.track(mLorveraModal, mLorveraModal.adCode, "seek", mActivity);
			int duration = playerView.mp.getDuration();
			// The target is a proportion of the duration. For example, a duration of 120000 with
			// progress 40 seeks to 48000.
			playerView.mp.seekTo(duration * progress / 100);
		}else{
			// ignore seeking in this progress bar mode
		}		
	}
	
	@Override
	public void didClickFullScreenButton(boolean requestFullScreen) {
		if (requestFullScreen) {
			
			LorveraUtil.track(mLorveraModal, mLorveraModal.adCode, "rotate_landscape_button", mActivity);
			
			// A button press pins the orientation. The sensor will not override it until the
			// device is turned to match.
			manualPortrait = false;
			manualLandscape = true;
			requestLandscapeLayout();
		} else {
			
			LorveraUtil.track(mLorveraModal, mLorveraModal.adCode, "rotate_portrait_button", mActivity);
			
			manualPortrait = true;
			manualLandscape = false;
			requestPortraitLayout();
		}
	}
	
	// from controlView
	@Override
	public void didClickToAction() {
		if(listener != null){
			// open the url after a short delay, once fullscreen has been left
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					openBannerUrl();
				}
			}, 400);
			
			exitFullScreen();
		}
	}
	
	private void openBannerUrl() {
		listener.didVideoBannerClick(LorveraVideoView.this, mLorveraModal.url);
		listener.requestInappBrowser(this, mLorveraModal.url);
	}

	// ##########################################
	// View Event Component
	// ##########################################

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		LorveraLogController.debug("[LorveraVideoView] onSizeChanged");
		super.onSizeChanged(w, h, oldw, oldh);
		if(playerView != null){
			RelativeLayout.LayoutParams playerViewLayoutParams = (RelativeLayout.LayoutParams)playerView.getLayoutParams();
			// Centring rules are re-added on each size change so the player stays centred at its
			// computed size.
			playerViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			playerViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			playerView.setLayoutParams(playerViewLayoutParams);
		}
		
		if(controlView != null){
			RelativeLayout.LayoutParams controlViewLayoutParams = (RelativeLayout.LayoutParams)controlView.getLayoutParams();
			controlViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			controlView.setLayoutParams(controlViewLayoutParams);
		}
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		LorveraLogController.debug("[LorveraVideoView] onConfigurationChanged " + (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ? "portrait" : "landscape"));
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// set up control panel and toolbar
			controlView.updateFullScreenStatus(false);
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// set up control panel and toolbar
			controlView.updateFullScreenStatus(true);
		}
		controlView.showControlBarWithFadeOutTime(controlBarDismissSeconds);
			
		// This resizes for the new orientation, since calculateVideoSize reads the current
		// configuration.
		resizePlayerView();
		super.onConfigurationChanged(newConfig);
	}

	private final class VideoSize {
		public int width;
		public int height;
	}
}
