// Stand-in for the YouTube Android Player API: the player interface (the members the app calls)
// and its callbacks. The one implementation is LocalYouTubePlayer.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface OnFullscreenListener {
        void onFullscreen(boolean isFullscreen);
    }

    void setShowFullscreenButton(boolean show);

    void loadVideo(String videoId);

    void cueVideo(String videoId);

    void seekToMillis(int millis);

    void play();

    void pause();

    boolean isPlaying();

    void release();

    int getCurrentTimeMillis();

    void addFullscreenControlFlag(int flag);

    void setOnFullscreenListener(OnFullscreenListener listener);
}
