// Stand-in for the Vitamio media player library: a video view. It holds an
// android.widget.VideoView child that does the playing; the listeners get an
// io.vov.vitamio.MediaPlayer wrapping Android's player.
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends FrameLayout {

    private final android.widget.VideoView video;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        video = new android.widget.VideoView(context);
        addView(video, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setVideoURI(Uri uri) {
        video.setVideoURI(uri);
    }

    public void setVideoPath(String path) {
        video.setVideoPath(path);
    }

    public void setMediaController(MediaController controller) {
        video.setMediaController(controller == null ? null : controller.getAndroidController());
    }

    public void start() {
        video.start();
    }

    public void pause() {
        video.pause();
    }

    public boolean isPlaying() {
        return video.isPlaying();
    }

    public void stopPlayback() {
        video.stopPlayback();
    }

    public void seekTo(long msec) {
        video.seekTo((int) msec);
    }

    public long getCurrentPosition() {
        return video.getCurrentPosition();
    }

    public void setOnPreparedListener(final MediaPlayer.OnPreparedListener listener) {
        if (listener == null) {
            video.setOnPreparedListener(null);
            return;
        }
        video.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer mp) {
                // Each callback gets a new MediaPlayer wrapping Android's player, so two callbacks
                // never hand over the same object. Vitamio's VideoView passes its own single
                // MediaPlayer instead.
                listener.onPrepared(new MediaPlayer(mp));
            }
        });
    }

    public void setOnErrorListener(final MediaPlayer.OnErrorListener listener) {
        if (listener == null) {
            video.setOnErrorListener(null);
            return;
        }
        video.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
                return listener.onError(new MediaPlayer(mp), what, extra);
            }
        });
    }

    public void setOnCompletionListener(final MediaPlayer.OnCompletionListener listener) {
        if (listener == null) {
            video.setOnCompletionListener(null);
            return;
        }
        video.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(android.media.MediaPlayer mp) {
                listener.onCompletion(new MediaPlayer(mp));
            }
        });
    }
}
