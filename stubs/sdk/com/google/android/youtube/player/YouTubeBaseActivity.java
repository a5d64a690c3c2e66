// Stand-in for the YouTube Android Player API: the base activity for screens holding a
// YouTubePlayerView. The stand-in player needs no help from its activity, so it adds nothing.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
