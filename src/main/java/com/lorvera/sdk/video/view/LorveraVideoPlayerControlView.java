/*
 * Inflates the video player control layout into this LinearLayout and exposes its play, pause,
 * replay, sound and close buttons, seek bar and time label as public fields. Each of the three
 * standard view constructors, covering code creation and XML inflation, ends by calling init, so
 * the fields are filled when construction returns. The class sets no listeners or visibility
 * itself, leaving that to callers.
 */
package com.lorvera.sdk.video.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorvera.sdk.R;

public class LorveraVideoPlayerControlView extends LinearLayout {
	public ImageButton mPlayButton;
	public ImageButton mPauseButton;
	public ImageButton mReplayButton;
	
	public SeekBar mSeekBar;
	public TextView mTimeLabelTextView;
	
	public ImageButton mSoundOffButton;
	public ImageButton mSoundOnButton;
	
	public ImageButton mCloseButton;

	
	/**
	 * The lint suppression covers the API-level check on the three-argument super constructor.
	 */
	@SuppressLint("NewApi")
	public LorveraVideoPlayerControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        init();
    }
	
	public LorveraVideoPlayerControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        init();
    }
	
	public LorveraVideoPlayerControlView(Context context) {
        super(context);
        
        init();
    }
	
	/**
	 * Called from the constructors, so a subclass override runs before that subclass's own field
	 * initializers.
	 */
	protected void init() {
		inflate(getContext(), R.layout.view_lorvera_video_player_control, this);
		
		mPlayButton = (ImageButton) findViewById(R.id.lorvera_video_player_control_play_button);
		mPauseButton = (ImageButton) findViewById(R.id.lorvera_video_player_control_pause_button);
		mReplayButton = (ImageButton) findViewById(R.id.lorvera_video_player_control_replay_button);
		
		mSeekBar = (SeekBar) findViewById(R.id.lorvera_video_player_control_seek_bar);
		mTimeLabelTextView = (TextView) findViewById(R.id.lorvera_video_player_control_time_label);
		
		mSoundOffButton = (ImageButton) findViewById(R.id.lorvera_video_player_control_sound_off_button);
		mSoundOnButton = (ImageButton) findViewById(R.id.lorvera_video_player_control_sound_on_button);
		
		mCloseButton = (ImageButton) findViewById(R.id.lorvera_video_player_control_close_button);
	}
}
