// Stand-in for the YouTube Android Player API: the player behind YouTubePlayerView and
// YouTubePlayerSupportFragment. Nothing is streamed; it keeps the loaded or cued video id, the
// playing state and the time, which runs with the clock (SystemClock.elapsedRealtime) while
// playing. A test reads the video id with getVideoId(), and finds the player of a view or
// fragment with of(provider). save() and restore() carry it across a YouTubeBaseActivity's recreation.
package com.google.android.youtube.player;

import android.os.Bundle;
import android.os.SystemClock;

public class LocalYouTubePlayer implements YouTubePlayer {

    private String videoId;
    private boolean playing;
    private boolean released;
    private long positionMillis;
    private long playingSince;
    private boolean showFullscreenButton = true;
    private int fullscreenControlFlags;
    private OnFullscreenListener fullscreenListener;

    LocalYouTubePlayer() {
    }

    public static LocalYouTubePlayer of(YouTubePlayer.Provider provider) {
        return provider instanceof YouTubePlayerView ? ((YouTubePlayerView) provider).holder.player
                : ((YouTubePlayerSupportFragment) provider).holder.player;
    }

    Bundle save() {
        Bundle state = new Bundle();
        state.putString("videoId", videoId);
        state.putInt("time", getCurrentTimeMillis());
        state.putBoolean("playing", playing);
        return state;
    }

    void restore(Bundle state) {
        if (state != null) {
            videoId = state.getString("videoId");
            positionMillis = state.getInt("time");
            if (state.getBoolean("playing")) {
                play();
            }
        }
    }

    public String getVideoId() {
        return videoId;
    }

    boolean isReleased() {
        return released;
    }

    @Override
    public void setShowFullscreenButton(boolean show) {
        showFullscreenButton = show;
    }

    /** Loads the video and plays it from the start. */
    @Override
    public void loadVideo(String videoId) {
        if (released) {
            return;
        }
        this.videoId = videoId;
        positionMillis = 0;
        playing = false;
        play();
    }

    /** Loads the video without playing it. */
    @Override
    public void cueVideo(String videoId) {
        if (released) {
            return;
        }
        this.videoId = videoId;
        positionMillis = 0;
        playing = false;
    }

    @Override
    public void seekToMillis(int millis) {
        positionMillis = Math.max(0, millis);
        playingSince = SystemClock.elapsedRealtime();
    }

    @Override
    public void play() {
        if (released || playing || videoId == null) {
            return;
        }
        playingSince = SystemClock.elapsedRealtime();
        playing = true;
    }

    @Override
    public void pause() {
        if (playing) {
            positionMillis = getCurrentTimeMillis();
            playing = false;
        }
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void release() {
        pause();
        released = true;
    }

    @Override
    public int getCurrentTimeMillis() {
        long time = positionMillis;
        if (playing) {
            time += SystemClock.elapsedRealtime() - playingSince;
        }
        return (int) time;
    }

    @Override
    public void addFullscreenControlFlag(int flag) {
        fullscreenControlFlags |= flag;
    }

    @Override
    public void setOnFullscreenListener(OnFullscreenListener listener) {
        fullscreenListener = listener;
    }
}
