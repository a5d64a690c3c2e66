// Stand-in for the YouTube Android Player API: the initialisation shared by YouTubePlayerView
// and YouTubePlayerSupportFragment. Each of them has one player; initialize() hands it over on
// the main looper (wasRestored is true when that player existed already), or reports a failure
// for an empty developer key. A released player is replaced by a new one.
package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;

class PlayerHolder {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocalYouTubePlayer player;

    void initialize(final YouTubePlayer.Provider provider, final String developerKey,
                    final YouTubePlayer.OnInitializedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (developerKey == null || developerKey.length() == 0) {
                    listener.onInitializationFailure(provider, YouTubeInitializationResult.INVALID_DEVELOPER_KEY);
                    return;
                }
                boolean wasRestored = player != null && !player.isReleased();
                if (!wasRestored) {
                    player = new LocalYouTubePlayer();
                }
                listener.onInitializationSuccess(provider, player, wasRestored);
            }
        });
    }
}
