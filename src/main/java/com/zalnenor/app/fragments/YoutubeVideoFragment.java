/*
 * Wraps the YouTube player fragment so callers can set, cue, load, play and pause a video before
 * or after the player is ready. onCreate starts player initialization with an API key from
 * resources; onInitializationSuccess stores the player and cues any video id set earlier, and
 * onInitializationFailure clears it so the control methods do nothing. The player is released when
 * the fragment is destroyed.
 */
package com.zalnenor.app.fragments;

import android.os.Bundle;
import android.util.Log;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.zalnenor.app.R;

public class YoutubeVideoFragment extends YouTubePlayerSupportFragment implements YouTubePlayer.OnInitializedListener {

    private final String TAG = "YoutubeVideoFragment";
    public static YoutubeVideoFragment newInstance () {

        return new YoutubeVideoFragment();
    }

    private YouTubePlayer player;
    private String videoId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");

        initialize(getActivity().getResources().getString(R.string.google_api_key), this);
    }

    @Override
    public void onDestroy() {

        Log.d(TAG, "onDestroy");
        if(player != null){
            player.release();
        }
        super.onDestroy();
    }

    /**
     * Requests initialization again with the same key and listener; the outcome arrives in
     * onInitializationSuccess or onInitializationFailure.
     */
    public void init() {
        initialize(getActivity().getResources().getString(R.string.google_api_key), this);
    }

    /**
     * Remembers the id even without a player so onInitializationSuccess can cue it; a null id or
     * the id already stored is ignored. Cueing loads the video without starting playback.
     */
    public void setVideoId (String videoId){

        Log.d(TAG, "setVideoId: "+videoId);
        if (videoId != null && !videoId.equals(this.videoId)) {
            this.videoId = videoId;
            if (player != null) {
                player.cueVideo(videoId);
            }
        }
    }

    /**
     * Shares the stored id with setVideoId, so if that id was already cued this call neither
     * reloads nor plays it. Before the player exists the id is only stored, and is later cued
     * rather than played.
     */
    public void setVideoIdAndPlay (String videoId){

        Log.d(TAG, "setVideoId: "+videoId);
        if (videoId != null && !videoId.equals(this.videoId)) {
            this.videoId = videoId;
            if (player != null) {
                player.loadVideo(videoId);
            }
        }
    }

    public void pause() {

        Log.d(TAG, "pause");
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public void play() {

        Log.d(TAG, "play");
        if (player != null) {
            player.play();
        }
    }

    public void release() {

        Log.d(TAG, "release");
        if (player != null) {
            player.release();
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {

        Log.d(TAG, "onInitializationSuccess");
        this.player = player;

        this.player.setShowFullscreenButton(false);
        player.addFullscreenControlFlag(8);

        // A restored player keeps its own video, so the stored id is only cued on a fresh start.
        if (!wasRestored && videoId != null) {
            player.cueVideo(videoId);
        }
    }

    /**
     * Call only after onInitializationSuccess; until then player is null and this throws.
     */
    public void setOnFullscreenListener(YouTubePlayer.OnFullscreenListener onFullscreenListener) {

        player.setOnFullscreenListener(onFullscreenListener);
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {

        Log.d(TAG, "onInitializationFailure: "+"result: "+ result.toString());

        player = null;
    }
}
