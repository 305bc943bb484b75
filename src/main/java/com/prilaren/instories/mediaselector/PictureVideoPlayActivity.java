/*
 * Builds a black full-screen frame with a centred VideoView in code, with no layout file, and
 * points it at the URI from the intent extra. Playback starts in onStart, pauses in onPause, and
 * the screen closes when the video ends.
 */
package com.prilaren.instories.mediaselector;

import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plays the video named by the "video_path" extra, the picker's video preview.
 */
public class PictureVideoPlayActivity extends AppCompatActivity {
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(0xff000000);
        videoView = new VideoView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        root.addView(videoView, params);
        setContentView(root);
        // When the extra is absent no source is set, so the player shows nothing.
        String path = getIntent().getStringExtra("video_path");
        videoView.setMediaController(new MediaController(this));
        if (path != null) {
            videoView.setVideoURI(Uri.parse(path));
        }
        videoView.setOnCompletionListener(mp -> finish());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs in onStart so playback continues whenever the screen becomes visible again after
        // onPause.
        videoView.start();
    }

    @Override
    protected void onPause() {
        videoView.pause();
        super.onPause();
    }
}
