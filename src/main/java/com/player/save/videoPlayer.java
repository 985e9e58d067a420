/*
 * Plays the video file named by the file intent extra in a VideoView with standard media controls,
 * under an AdMob banner.
 */
package com.player.save;

import android.os.Bundle;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class videoPlayer extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        // MainActivity.main is a static reference that may be null; when present, its
        // showAdOnResume flag is raised before playback starts.
        if (MainActivity.main != null) {
            MainActivity.main.showAdOnResume = true;
        }
        String path = getIntent().getStringExtra("file");
        Log.e("tag1", "file " + path);
        loadBanner();
        VideoView videoView = findViewById(R.id.videoView);
        videoView.setVideoPath(path);
        //set the media controller in the VideoView
        MediaController mediaController = new MediaController(this);
        // Anchoring to the VideoView positions the controls over the video.
        mediaController.setAnchorView(videoView);

        videoView.setMediaController(mediaController);
        videoView.start();
    }

    void loadBanner() {
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }
}
