/*
 * Plays a video stream full screen in a VideoView built in code, with standard playback controls;
 * the address comes from the intent's "StreamURL" string extra and playback starts straight from
 * onCreate.
 */
package com.valsavel.streamgenie;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the stream named by the "StreamURL" extra.
 */
public class PlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        videoView.setMediaController(new MediaController(this));
        setContentView(videoView);
        // Whatever getStringExtra returns goes straight to Uri.parse, so callers must put
        // StreamURL on the intent.
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("StreamURL")));
        videoView.start();
    }
}
