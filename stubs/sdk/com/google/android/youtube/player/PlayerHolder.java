// Stand-in for the YouTube Android Player API: the initialisation shared by YouTubePlayerView
// and YouTubePlayerSupportFragment. Each of them has one player; initialize() hands it over on
// the main looper (wasRestored is true when that player existed already), or reports a failure
// for an empty developer key. A released player is replaced by a new one. In a recreated
// YouTubeBaseActivity the first player is the saved one, restored.
package com.google.android.youtube.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

class PlayerHolder {

    private final Handler handler = new Handler(Looper.getMainLooper());
    LocalYouTubePlayer player;
    Bundle restored;

    void initialize(final YouTubePlayer.Provider provider, final String developerKey,
                    final YouTubePlayer.OnInitializedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (developerKey == null || developerKey.length() == 0) {
                    listener.onInitializationFailure(provider, YouTubeInitializationResult.INVALID_DEVELOPER_KEY);
                    return;
                }
                boolean wasRestored = player != null && !player.isReleased() || restored != null;
                if (player == null || player.isReleased()) {
                    player = new LocalYouTubePlayer();
                    player.restore(restored);
                }
                restored = null;
                listener.onInitializationSuccess(provider, player, wasRestored);
            }
        });
    }
}
