// Stand-in for the YouTube Android Player API: the base activity for screens holding a
// YouTubePlayerView. As the real one, it saves its player's video and time with the activity's
// state, and a player view initialised after recreation gets them back (wasRestored true).
package com.google.android.youtube.player;

import android.app.Activity;
import android.os.Bundle;

public class YouTubeBaseActivity extends Activity {

    private static final String PLAYER = "YouTubeBaseActivity.player";

    PlayerHolder holder;
    Bundle playerState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playerState = savedInstanceState == null ? null : savedInstanceState.getBundle(PLAYER);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (holder != null && holder.player != null) {
            outState.putBundle(PLAYER, holder.player.save());
        }
    }
}
