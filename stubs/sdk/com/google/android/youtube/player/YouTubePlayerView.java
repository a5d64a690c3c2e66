// Stand-in for the YouTube Android Player API: the player view (a black FrameLayout, usable in
// layout XML) that provides a LocalYouTubePlayer through initialize(); in a YouTubeBaseActivity it
// is the player that the activity saves and restores.
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    final PlayerHolder holder = new PlayerHolder();

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
        if (context instanceof YouTubeBaseActivity) {
            ((YouTubeBaseActivity) context).holder = holder;
            holder.restored = ((YouTubeBaseActivity) context).playerState;
        }
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        holder.initialize(this, developerKey, listener);
    }
}
