/*
 * A VideoView that plays a stream with a MediaController attached. loadYoutube URL-encodes a value
 * built from the video id, then sets a fixed RTSP path as the source and starts playback.
 */
package com.branerex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.MediaController;
import android.widget.VideoView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TmbVideoView extends VideoView {

    public TmbVideoView(Context context) {
        this(context, null);
    }

    public TmbVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TmbVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void loadYoutube(String videoId) {
        String url;
        try {
            // Encoding with "UTF-8" is the only call that throws the caught checked exception. If
            // it throws, no controller, path or start is applied, and the stack trace is printed.
            url = URLEncoder.encode("https://youtube.googleapis.com/v/" + videoId, "UTF-8");

            // A new controller is attached on every call, replacing any earlier one.
            MediaController mediaController = new MediaController(getContext());

            setMediaController(mediaController);

            url = "rtsp://r2---sn-ogueln76.googlevideo.com/CkULENy73wIaPAmzbrPm8XFdXhMYDSANFC02tvVXMOCoAUIASARgrPOIrKeuwIZVggEFaHRtbDWKAQtqN0F5YkliNmYydww=/56B6BF307D1FC4FD5651315F65055CB01051313F.D10FB757AF7CEA3AFD3DA94A928D06B1589F6421/yt6/1/video.3gp";
            setVideoPath(url);

            // Called right after setVideoPath, before preparation finishes, so playback begins
            // once the player is prepared.
            start();

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }
}
