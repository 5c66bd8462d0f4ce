/*
 * Inflates a video ad control bar and exposes its buttons, seek bar and time labels as public
 * fields for a controller to wire up. Three integer status fields configure the bar. Play status 0
 * hides every play button, while 1 lets setPlayMode switch among play, pause and replay. Seek
 * status 0 hides the bar and labels, 1 disables seeking and 2 enables it. Mute status 1 or 2 fixes
 * which sound button shows, while 0 lets setMute toggle them. The constructor runs init, so the
 * fields exist before any setter uses them.
 */
package com.lorvera.sdk.video.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorvera.sdk.R;

public class LorveraVideoAdsControlView extends LinearLayout {
	public ImageButton mPlayButton;
	public ImageButton mPauseButton;
	public ImageButton mReplayButton;
	
	public SeekBar mSeekBar;
	public TextView mTotalTimeLabelTextView;
	public TextView mTimeLabelTextView;
	
	public ImageButton mUnmuteButton;
	public ImageButton mMuteButton;
	
	public ImageButton mExpandFullScreenButton;
	public ImageButton mCollapseFullScreenButton;
	
	/**
	 * Integer codes, not the enum below; each setter documents its values.
	 */
	public int playButtonStatus;
	public int muteButtonStatus;
	public int seekBarStatus;

	/**
	 * Passed to setPlayMode to pick which single play-area button is visible; its constants are
	 * separate from the playButtonStatus codes.
	 */
	public enum LorveraVideoAdsPlayButtonStatus {
		LORVERA_VIDEO_ADS_PLAY_BUTTON_STATUS_PAUSE,
		LORVERA_VIDEO_ADS_PLAY_BUTTON_STATUS_PLAY,
		LORVERA_VIDEO_ADS_PLAY_BUTTON_STATUS_REPLAY,
	}
	
	public LorveraVideoAdsControlView(Context context) {
        super(context);
        
        init();
    }
	
	/**
	 * Only 0 acts here by hiding all three buttons; other values are stored and decide whether
	 * setPlayMode does anything.
	 */
	public void setPlayButtonStatus(int playButtonStatus) {
		this.playButtonStatus = playButtonStatus;
		
		if (playButtonStatus == 0) {
			mPlayButton.setVisibility(View.GONE);
			mPauseButton.setVisibility(View.GONE);
			mReplayButton.setVisibility(View.GONE);
		}
	}
	
	public void setSeekBarStatus(int seekBarStatus) {
		this.seekBarStatus = seekBarStatus;
		
		if (seekBarStatus == 0) { //disable display of seekbar and time label
			mTotalTimeLabelTextView.setVisibility(View.GONE);
			mSeekBar.setVisibility(View.GONE);
			mTimeLabelTextView.setVisibility(View.GONE);
		}
		else if (seekBarStatus == 1) {
			// Status 1 keeps the bar visible but not draggable.
			mSeekBar.setEnabled(false);
		}
		else if (seekBarStatus == 2) {
			mSeekBar.setEnabled(true);
		}
	}
	
	/**
	 * Values 1 and 2 pin one sound button at configuration time; 0 leaves the choice to setMute,
	 * and other values change no visibility here.
	 */
	public void setMuteButtonStatus(int muteButtonStatus) {
		this.muteButtonStatus = muteButtonStatus;
		
		// Status 1 shows only the mute button.
		if (muteButtonStatus == 1) {
			mUnmuteButton.setVisibility(View.GONE);
			mMuteButton.setVisibility(View.VISIBLE);
		}
		else if (muteButtonStatus == 2) {
			mUnmuteButton.setVisibility(View.VISIBLE);
			mMuteButton.setVisibility(View.GONE);
		}
	}
	
	public void init() {
		// Attaches the layout's children to this LinearLayout so that the findViewById calls below
		// can resolve them; the setters dereference these fields and so require init to have run
		// first.
		inflate(getContext(), R.layout.view_lorvera_video_ads_control, this);
		
		mPlayButton = (ImageButton) findViewById(R.id.lorvera_video_ads_control_play_button);
		mPauseButton = (ImageButton) findViewById(R.id.lorvera_video_ads_control_pause_button);
		mReplayButton = (ImageButton) findViewById(R.id.lorvera_video_ads_control_replay_button);
		
		mSeekBar = (SeekBar) findViewById(R.id.lorvera_video_ads_control_seek_bar);
		mTotalTimeLabelTextView = (TextView) findViewById(R.id.lorvera_video_ads_control_total_time_label);
		mTimeLabelTextView = (TextView) findViewById(R.id.lorvera_video_ads_control_time_label);
		
		// The unmute field takes the sound-off id and the mute field takes the sound-on id.
		mUnmuteButton = (ImageButton) findViewById(R.id.lorvera_video_ads_control_sound_off_button);
		mMuteButton = (ImageButton) findViewById(R.id.lorvera_video_ads_control_sound_on_button);
		
		mExpandFullScreenButton = (ImageButton) findViewById(R.id.lorvera_video_ads_control_expand_full_screen_button);
		mCollapseFullScreenButton = (ImageButton) findViewById(R.id.lorvera_video_ads_control_collapse_full_screen_button);
	}
	
	public void setPlayMode(LorveraVideoAdsPlayButtonStatus status) {
		// Every branch requires playButtonStatus 1, so with any other status this call changes
		// nothing; e.g. a PAUSE status shows only the play button.
		if (playButtonStatus == 1 && status.equals(LorveraVideoAdsPlayButtonStatus.LORVERA_VIDEO_ADS_PLAY_BUTTON_STATUS_PAUSE)) {
			mPlayButton.setVisibility(View.VISIBLE);
			mPauseButton.setVisibility(View.GONE);
			mReplayButton.setVisibility(View.GONE);
		}
		else if (playButtonStatus == 1 && status.equals(LorveraVideoAdsPlayButtonStatus.LORVERA_VIDEO_ADS_PLAY_BUTTON_STATUS_PLAY)) {
			mPlayButton.setVisibility(View.GONE);
			mPauseButton.setVisibility(View.VISIBLE);
			mReplayButton.setVisibility(View.GONE);
		}
		else if (playButtonStatus == 1 && status.equals(LorveraVideoAdsPlayButtonStatus.LORVERA_VIDEO_ADS_PLAY_BUTTON_STATUS_REPLAY)) {
			mPlayButton.setVisibility(View.GONE);
			mPauseButton.setVisibility(View.GONE);
			mReplayButton.setVisibility(View.VISIBLE);
		}
	}
	
	public void setMute(boolean mute) {
		
		// Only mute status 0 lets this call drive the buttons; when muted, the unmute button shows
		// and the mute button hides.
		if (muteButtonStatus == 0) {
			if (mute) {
				mUnmuteButton.setVisibility(View.VISIBLE);
				mMuteButton.setVisibility(View.GONE);
			}
			else {
				mUnmuteButton.setVisibility(View.GONE);
				mMuteButton.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * In landscape the collapse button shows; otherwise the expand button shows.
	 */
	public void setExpandToLandscape(boolean isLandscape) {
		if (isLandscape) {
			mExpandFullScreenButton.setVisibility(View.GONE);
			mCollapseFullScreenButton.setVisibility(View.VISIBLE);
		}
		else {
			mExpandFullScreenButton.setVisibility(View.VISIBLE);
			mCollapseFullScreenButton.setVisibility(View.GONE);
		}
	}
	
}
