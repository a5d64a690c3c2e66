/*
 * Plays the video at the URL given in the "URL_ARG" extra in a full-screen Vitamio view and keeps
 * the playback position across activity recreation. onCreate takes the saved position, starts
 * playback and, once the media is prepared, seeks there and keeps the player. onSaveInstanceState
 * then stores the live position, and onDestroy detaches the listener and stops playback.
 */
package com.zalnenor.app.activities;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.zalnenor.app.R;
import com.zalnenor.app.helpers.FlurryHelper;
import com.zalnenor.app.views.VitamioMediaController;
import com.zalnenor.app.views.VitamioVideoView;

import io.vov.vitamio.MediaPlayer;

/**
 * This activity represent full screen video-player, for displaying video hosted on vimeo.
 *
 */
public class VimeoVideoActivity extends Activity {

    private MediaPlayer player;
    private VitamioVideoView vitamioVideoView;

    /**
     * Position to seek to once prepared, read from the saved state and 0 on a first launch.
     */
    private long currentTime;
    private final String CURRENT_TIME_ARG = "CurrentTime";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vimeo_video);

        if (savedInstanceState != null) {
            currentTime = savedInstanceState.getLong(CURRENT_TIME_ARG);
        } else {
            currentTime = 0;
        }
        // The extra must be present, because Uri.parse throws on a null string.
        String url = getIntent().getStringExtra("URL_ARG");

        vitamioVideoView = (VitamioVideoView) findViewById(R.id.vitamio_video_view);

        vitamioVideoView.setVideoURI(Uri.parse(url));
        vitamioVideoView.setMediaController(new VitamioMediaController(this));
        vitamioVideoView.requestFocus();
        vitamioVideoView.start();

        // The seek waits until the media is prepared, and player becomes non-null only from that
        // point, which onSaveInstanceState checks.
        vitamioVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setPlaybackSpeed(1.0f);
                mediaPlayer.seekTo(currentTime);
                player = mediaPlayer;
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // If the activity is recreated before preparation finishes, the position it was given is
        // saved again.
        if (player != null) {
            savedInstanceState.putLong(CURRENT_TIME_ARG, player.getCurrentPosition());
        } else {
            savedInstanceState.putLong(CURRENT_TIME_ARG, currentTime);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        FlurryHelper.onPageView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The listener is removed before stopping, so a late preparation cannot seek or store the
        // player again.
        vitamioVideoView.setOnPreparedListener(null);
        vitamioVideoView.stopPlayback();
        vitamioVideoView.invalidate();

        player = null;
        vitamioVideoView = null;
    }
}
