/*
 * Plays the video at the modal's URL through a MediaPlayer drawn onto this TextureView's surface,
 * and reports player events to a single listener. Playback begins when the first surface becomes
 * available: startVideo sets the data source, starts asynchronous preparation and registers
 * callbacks, and once prepared the player starts muted while a half-second timer pushes the
 * duration and position to the listener. When the surface is destroyed the player pauses. When a
 * new surface arrives, the player is re-attached, seeks to the last recorded position and resumes
 * only if the owning LorveraVideoView reports state 1. destroy releases the player and stops the
 * timer, and mp is null afterwards.
 */
package com.lorvera.sdk.core.view.videoCore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.net.Uri;
import android.view.Surface;
import android.view.TextureView;

import com.lorvera.sdk.core.modal.LorveraModal;
import com.lorvera.sdk.core.view.LorveraVideoView;
import com.lorvera.sdk.utilities.LorveraLogController;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class LorveraVideoPlayerView extends TextureView implements TextureView.SurfaceTextureListener
{
    private Timer timer;
    private TimerTask timerTask;

    /**
     * Last playback position in milliseconds, written on each timer tick and used to restore the
     * position when a surface is re-created; it starts at 0.
     */
    private Integer currentPosition = 0;
    LorveraVideoView videoView;
    Context context;
    LorveraModal modal;
    Activity activity;
    /**
     * Starts true, which matches the mute that notifyVideoReady applies once the player is
     * prepared.
     */
    public boolean isMuted = true;

    public interface LorveraVideoPlayViewListener
    {
        public void onVideoViewCreated(LorveraVideoPlayerView player);

        public void onVideoViewReady(LorveraVideoPlayerView player);

        public void onVideoFail(LorveraVideoPlayerView player);

        public void onVideoFinish(LorveraVideoPlayerView player);

        public void onVideoBufferingStateUpdate(LorveraVideoPlayerView player, Boolean isBuffering);

        public void onReceiveVideoSize(LorveraVideoPlayerView player, int width, int height);

        public void updateVideoControlView(int duration, int currentPosition);

        public void videoPlayerMuteStatusChange(boolean isMuted);
    }

    LorveraVideoPlayViewListener listener;

    /**
     * Ensures startVideo runs only for the first surface; later surfaces resume the existing
     * player instead.
     */
    boolean videoStarted = false;
    /**
     * Set by setWaitingForReplay; on the next surface, and only when the video state is 1,
     * playback restarts from 0 instead of the saved position.
     */
    boolean waitingForReplay = false;

    String videoUrl;
    public MediaPlayer mp;

    SurfaceTexture surfaceTexture;
    Surface surface;

    /**
     * The MediaPlayer is created here, so mp is non-null from construction until destroy, and
     * registering this object as the surface listener routes the texture callbacks here.
     */
    private LorveraVideoPlayerView(Context context, LorveraModal modal, Activity activity)
    {
        super(context);
        LorveraLogController.debug("[LorveraVideoPlayerView] onCreate");
        this.setSurfaceTextureListener(this);
        videoUrl = modal.videoUrl;
        this.context = context;
        this.modal = modal;
        this.activity = activity;
        mp = new MediaPlayer();
    }

    public LorveraVideoPlayerView(LorveraVideoView videoView)
    {
        // videoView is assigned after delegation because it is needed later for getVideoState and
        // controlView.
        this(videoView.mContext, videoView.mLorveraModal, videoView.mActivity);
        this.videoView = videoView;
    }

    public void setLorveraVideoPlayerViewListener(LorveraVideoPlayViewListener listener)
    {
        this.listener = listener;
    }

    public void destroy()
    {
        LorveraLogController.debug("[LorveraVideoPlayerView] destroy");
        if (mp != null)
        {
            // When the video is audible, the listener gets a mute notice before release; the
            // listener must be set by then, since it is not null-checked here.
            if (!isMuted)
            {
                listener.videoPlayerMuteStatusChange(true);
                LorveraLogController.debug("[LorveraVideoPlayerView] destroy return muted event");
            }
            mp.setOnCompletionListener(null);
            mp.setOnPreparedListener(null);
            mp.setDisplay(null);
            mp.setSurface(null);
            // pause throws IllegalStateException in states such as preparing or error; it is
            // caught so that release still runs.
            try
            {
                mp.pause();
            }
            catch (IllegalStateException e)
            {
                e.printStackTrace();
            }
            mp.release();
            mp = null;
        }
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height)
    {
        LorveraLogController.debug("[LorveraVideoPlayerView] onSurfaceTextureAvailable");
        this.surfaceTexture = surfaceTexture;
        // Each new surface texture gets a new Surface bound to the player before any playback
        // decision is made.
        attachSurface(surfaceTexture);
        if (!videoStarted)
        {
            videoStarted = true;
            startVideo();
        }
        else
        {
            if (mp != null)
            {
                // Restores the last position the timer saw; for example, if the last tick read
                // 12500 ms, playback resumes from 12500 ms. In states 0 and 2 the player only
                // seeks and stays paused.
                seekToSavedPosition();
                if (videoView.getVideoState() == 1)
                {
                    if (waitingForReplay)
                    {
                        waitingForReplay = false;
                        mp.seekTo(0);
                    }
                    mp.start();
                }
                else if (videoView.getVideoState() == 2 || videoView.getVideoState() == 0)
                {
                }
            }
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height)
    {
        LorveraLogController.debug("[LorveraVideoPlayerView] onSurfaceTextureSizeChanged");
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture)
    {
        LorveraLogController.debug("[LorveraVideoPlayerView] onSurfaceTextureDestroyed");
        if (mp != null)
        {
            try
            {
                mp.pause();
            }
            catch (IllegalStateException e)
            {
                e.printStackTrace();
            }
        }
        // Returning false means TextureView does not release the SurfaceTexture after this
        // callback.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture)
    {
    }

    public void play()
    {
        // play and pause call mp directly, so they must not be used after destroy; pause stops the
        // timer so position updates stop while the video is paused.
        mp.start();
        startProgressTimer();
    }

    public void pause()
    {
        mp.pause();
        stopProgressTimer();
    }

    public void replay()
    {
        // Rewinds to 0 ms and then goes through play, so the progress timer restarts as well.
        mp.seekTo(0);
        play();
    }

    public void setMute(boolean isMuted)
    {
        this.isMuted = isMuted;
        if (isMuted)
        {
            mp.setVolume(0.0f, 0.0f);
        }
        else
        {
            mp.setVolume(1.0f, 1.0f);
            // Unmuting sets full volume and broadcasts a pause command on this action for any
            // music service listening to it; the listener is told of the change in both
            // directions.
            Intent i = new Intent("com.android.music.musicservicecommand");
            i.putExtra("command", "pause");
            activity.sendBroadcast(i);
        }
        listener.videoPlayerMuteStatusChange(isMuted);
    }

    public void setWaitingForReplay()
    {
        waitingForReplay = true;
    }

    private void seekToSavedPosition()
    {
        LorveraLogController.debug("[LorveraVideoPlayerView] renderTextureView");
        mp.seekTo(currentPosition);
    }

    /**
     * Both the timer and the task are reused when present, so repeated play calls do not schedule
     * a second task. The first tick comes after 500 ms and then every 500 ms on the timer's own
     * thread, so updateVideoControlView is called off the UI thread.
     */
    private void startProgressTimer()
    {
        if (timer == null)
        {
            timer = new Timer();
        }
        if (timerTask == null)
        {
            timerTask = new TimerTask()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // Exceptions from a player that is released or not ready are caught on
                        // each tick, so the timer keeps running.
                        updateProgress(mp.getDuration(), mp.getCurrentPosition());
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            };
            timer.schedule(timerTask, 500, 500);
        }
    }

    /**
     * Both fields are nulled so that the next start builds a fresh Timer, because a cancelled
     * Timer cannot schedule again.
     */
    private void stopProgressTimer()
    {
        if (timerTask != null)
        {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null)
        {
            timer.purge();
            timer.cancel();
            timer = null;
        }
    }

    private void startVideo()
    {
        LorveraLogController.debug("[LorveraVideoPlayerView] startVideo");
        try
        {
            // init main video
            Uri videoUri = Uri.parse(videoUrl);
            mp.setScreenOnWhilePlaying(true);
            mp.setDataSource(videoUrl);
            // Preparation runs asynchronously, and the callbacks registered below report its
            // outcome. If setDataSource or prepareAsync throws, the exception is only printed and
            // the listener gets no onVideoFail.
            mp.prepareAsync();

            // prepare listener
            LorveraLogController.debug("[LorveraVideoPlayerView] create media player listener");
            // The listener hears that the view was created right after preparation begins, well
            // before onVideoViewReady.
            notifyVideoViewCreated();

            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                @Override
                public void onPrepared(MediaPlayer mp)
                {
                    LorveraLogController.debug("[LorveraVideoPlayerView] onPrepared");
                    // Once prepared, the video plays a single time: it starts, the progress timer
                    // begins, and then notifyVideoReady mutes it.
                    mp.setLooping(false);
                    mp.start();
                    startProgressTimer();
                    notifyVideoReady();
                }
            });

            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                @Override
                public void onCompletion(MediaPlayer mp)
                {
                    try
                    {
                        // The player is paused at its end position, and notifyVideoFinish then
                        // stops the timer. Playback restarts through replay or through
                        // waitingForReplay.
                        mp.pause();
                    }
                    catch (IllegalStateException e)
                    {
                        e.printStackTrace();
                    }
                    notifyVideoFinish();
                }
            });

            mp.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener()
            {
                @Override
                public void onTimedText(MediaPlayer mp, TimedText text)
                {
                    LorveraLogController.verbose("[LorveraVideoPlayerView] onTimedText : " + text.toString());
                }
            });

            mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener()
            {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent)
                {
                    LorveraLogController.verbose("[LorveraVideoPlayerView] onBufferingUpdate : " + percent);
                }
            });

            mp.setOnErrorListener(new MediaPlayer.OnErrorListener()
            {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra)
                {
                    LorveraLogController.debug("[LorveraVideoPlayerView] onError - what : " + what + " extra : " + extra);
                    // Returning false makes MediaPlayer call the completion listener next, so
                    // onVideoFail is followed by onVideoFinish; the pause there throws on the
                    // stopped player and is caught.
                    mp.stop();
                    notifyVideoFail();
                    return false;
                }
            });

            mp.setOnInfoListener(new MediaPlayer.OnInfoListener()
            {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra)
                {
                    LorveraLogController.verbose("[LorveraVideoPlayerView] onInfo - what : " + what + " extra : " + extra);
                    // Only buffering start and end reach the listener; every other info code is
                    // only logged.
                    switch (what)
                    {
                        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                            notifyVideoBuffering();
                            break;
                        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                            notifyVideoEndBuffering();
                            break;
                    }
                    return false;
                }
            });

            mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener()
            {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
                {
                    LorveraLogController.verbose("[LorveraVideoPlayerView] onVideoSizeChanged - Width :" + width + " Height :" + height);
                    notifyVideoSizeReceived(width, height);
                }
            });
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
        catch (SecurityException e)
        {
            e.printStackTrace();
        }
    }

    private void attachSurface(SurfaceTexture surfaceTexture) throws IllegalStateException
    {
        this.surface = new Surface(surfaceTexture);
        mp.setSurface(surface);
    }

    private void notifyVideoViewCreated()
    {
        LorveraLogController.verbose("[LorveraVideoPlayerView] onVideoViewCreated()");
        if (listener != null)
        {
            listener.onVideoViewCreated(this);
        }
    }

    private void notifyVideoReady()
    {
        LorveraLogController.verbose("[LorveraVideoPlayerView] onVideoReady");
        // The player and the control view are both set to muted before the listener is told, so
        // every video starts silent.
        setMute(true);
        videoView.controlView.setControlViewMute(true);
        if (listener != null)
        {
            listener.onVideoViewReady(this);
        }
    }

    private void notifyVideoFail()
    {
        LorveraLogController.verbose("[LorveraVideoPlayerView] onVideoFail");
        if (listener != null)
        {
            listener.onVideoFail(this);
        }
    }

    private void notifyVideoFinish()
    {
        LorveraLogController.verbose("[LorveraVideoPlayerView] onVideoFinish");
        stopProgressTimer();
        if (listener != null)
        {
            listener.onVideoFinish(this);
        }
    }

    private void notifyVideoBuffering()
    {
        LorveraLogController.verbose("[LorveraVideoPlayerView] onVideoBuffering");
        if (listener != null)
        {
            listener.onVideoBufferingStateUpdate(this, true);
        }
    }

    private void notifyVideoEndBuffering()
    {
        LorveraLogController.verbose("[LorveraVideoPlayerView] onVideoEndBuffering");
        if (listener != null)
        {
            listener.onVideoBufferingStateUpdate(this, false);
        }
    }

    private void notifyVideoSizeReceived(int width, int height)
    {
        LorveraLogController.verbose("[LorveraVideoPlayerView] onRecevieVideoSize - width : " + width + " height : " + height);
        if (listener != null)
        {
            listener.onReceiveVideoSize(this, width, height);
        }
    }

    private void updateProgress(int duration, int currentDuration)
    {
        // Runs on the timer thread and stores the position that seekToSavedPosition later
        // restores.
        currentPosition = currentDuration;
        LorveraLogController.verbose("[LorveraVideoPlayerView] updateVideoControlView - duration : " + duration + " currentDuration : " + currentDuration);
        if (listener != null)
        {
            listener.updateVideoControlView(duration, currentDuration);
        }
    }
}
