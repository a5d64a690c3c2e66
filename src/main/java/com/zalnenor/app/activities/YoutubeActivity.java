/*
 * Plays one YouTube video, whose id arrives in the launching intent, inside a YouTubePlayerView.
 * onCreate starts player initialization with the first API key and restores the saved position.
 * onInitializationSuccess then either loads the video from the start or, when the player was
 * restored, seeks to that position and plays. A recoverable initialization error shows the
 * library's dialog, and its result triggers a second initialization with another key.
 * onSaveInstanceState stores the playback position so it survives recreation.
 */
package com.zalnenor.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.zalnenor.app.R;
import com.zalnenor.app.helpers.FlurryHelper;

public class YoutubeActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    private final String TAG = "YouTubeVideoActivity";

    private YouTubePlayerView youTubeView;
    private YouTubePlayer youTubePlayer;

    /**
     * Position in milliseconds, as returned by getCurrentTimeMillis.
     */
    private int currentTime;

    private String videoId;

    private static final int RECOVERY_DIALOG_REQUEST = 1;

    private final String CURRENT_TIME_ARG = "CurrentTime";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_youtube_video);

        youTubeView = (YouTubePlayerView) findViewById(R.id.youtube_view);
        youTubeView.initialize(getResources().getString(R.string.google_api_key), this);

        // Bundle.getInt gives 0 when the key is missing.
        if (savedInstanceState != null) {
            currentTime = savedInstanceState.getInt(CURRENT_TIME_ARG);
        } else {
            currentTime = 0;
        }

        Intent intent = getIntent();
        if (intent != null) {
            videoId = intent.getStringExtra("YOUTUBE_VIDEO_ID_ARG");
            Log.d(TAG,"onCreate: video id: "+ videoId);
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        Log.d(TAG, "onInitializationSuccess() wasRestored: " + wasRestored);
        youTubePlayer = player;

        youTubePlayer.setShowFullscreenButton(false);


        // A fresh player loads the video from the start; a restored one resumes at the saved
        // position.
        if (!wasRestored) {
            youTubePlayer.loadVideo(videoId);
        } else {
            youTubePlayer.seekToMillis(currentTime);
            youTubePlayer.play();
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
        Log.d(TAG, "onInitializationFailure(): youTubeInitializationResult: " + youTubeInitializationResult.toString() + ", provider: " + provider.toString());
        // Errors that can't be recovered are only logged.
        if (youTubeInitializationResult.isUserRecoverableError()) {
            youTubeInitializationResult.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult()");
        // Any result from the recovery dialog, whatever its resultCode, retries initialization
        // with the second key.
        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            getYouTubePlayerProvider().initialize(getResources().getString(R.string.google_api_key_2), this);
        }
    }

    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        return youTubeView;
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (youTubePlayer != null) {
            // Stores 0 when the player never initialized, so the next start begins at the
            // beginning.
            savedInstanceState.putInt(CURRENT_TIME_ARG, youTubePlayer.getCurrentTimeMillis());
        } else {
            savedInstanceState.putInt(CURRENT_TIME_ARG, 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        FlurryHelper.onPageView();
    }
}
