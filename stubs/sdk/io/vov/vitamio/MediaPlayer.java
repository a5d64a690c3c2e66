// Stand-in for the Vitamio media player library: a media player that hands the work to
// Android's android.media.MediaPlayer. The playback speed is only kept.
package io.vov.vitamio;

import android.content.Context;

import java.io.IOException;

public class MediaPlayer {

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    private final android.media.MediaPlayer player;
    private float playbackSpeed = 1.0f;

    /**
     * The context is ignored in this stub, which only creates an Android player; Vitamio's own
     * constructor uses it to set up its native library.
     */
    public MediaPlayer(Context context) {
        this(new android.media.MediaPlayer());
    }

    /** Wraps a player made elsewhere (the one inside widget.VideoView). */
    public MediaPlayer(android.media.MediaPlayer player) {
        this.player = player;
    }

    public void setDataSource(String path) throws IOException {
        player.setDataSource(path);
    }

    public void prepareAsync() {
        player.prepareAsync();
    }

    public void start() {
        player.start();
    }

    public void stop() {
        player.stop();
    }

    public void release() {
        player.release();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void setAudioStreamType(int streamType) {
        player.setAudioStreamType(streamType);
    }

    public void setPlaybackSpeed(float speed) {
        playbackSpeed = speed;
    }

    /**
     * Vitamio seeks with the full long value, but this stub narrows it to int for Android's
     * seekTo, so a position past Integer.MAX_VALUE milliseconds wraps.
     */
    public void seekTo(long msec) {
        player.seekTo((int) msec);
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public long getDuration() {
        return player.getDuration();
    }

    public void setOnPreparedListener(final OnPreparedListener listener) {
        if (listener == null) {
            player.setOnPreparedListener(null);
            return;
        }
        player.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer mp) {
                listener.onPrepared(MediaPlayer.this);
            }
        });
    }

    public void setOnErrorListener(final OnErrorListener listener) {
        if (listener == null) {
            player.setOnErrorListener(null);
            return;
        }
        player.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
                return listener.onError(MediaPlayer.this, what, extra);
            }
        });
    }

    public void setOnCompletionListener(final OnCompletionListener listener) {
        if (listener == null) {
            player.setOnCompletionListener(null);
            return;
        }
        player.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(android.media.MediaPlayer mp) {
                listener.onCompletion(MediaPlayer.this);
            }
        });
    }
}
