package com.zalnenor.app.host;

import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.VideoView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVideoView;

import java.io.IOException;

/**
 * Android's video view on the host: as on a device, it opens its video in a media player (see
 * HostMediaPlayer), tells its listeners when that is prepared, fails or ends, and plays once
 * prepared when it has been started. Robolectric's own only records the calls.
 */
@Implements(VideoView.class)
public class HostVideoView extends ShadowVideoView {

	private MediaPlayer player;
	private boolean prepared;
	private boolean started;

	@Override
	@Implementation
	protected void setVideoURI(Uri uri) {
		super.setVideoURI(uri);
		stopPlayback();
		player = new MediaPlayer();
		player.setOnPreparedListener(mp -> {
			prepared = true;
			if (getOnPreparedListener() != null) {
				getOnPreparedListener().onPrepared(mp);
			}
			if (started) {
				mp.start();
			}
		});
		player.setOnErrorListener((mp, what, extra) -> getOnErrorListener() != null && getOnErrorListener().onError(mp, what, extra));
		player.setOnCompletionListener(mp -> {
			if (getOnCompletionListener() != null) {
				getOnCompletionListener().onCompletion(mp);
			}
		});
		try {
			player.setDataSource(RuntimeEnvironment.getApplication(), uri);
			player.prepareAsync();
		} catch (IOException e) {
			if (getOnErrorListener() != null) {
				getOnErrorListener().onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}
		}
	}

	@Override
	@Implementation
	protected void start() {
		super.start();
		started = true;
		if (prepared) {
			player.start();
		}
	}

	@Override
	@Implementation
	protected void pause() {
		super.pause();
		started = false;
		if (prepared) {
			player.pause();
		}
	}

	@Override
	@Implementation
	protected void stopPlayback() {
		super.stopPlayback();
		if (player != null) {
			player.release();
		}
		player = null;
		prepared = false;
		started = false;
	}

	@Override
	@Implementation
	protected boolean isPlaying() {
		return prepared && player.isPlaying();
	}

	@Override
	@Implementation
	protected void seekTo(int msec) {
		super.seekTo(msec);
		if (prepared) {
			player.seekTo(msec);
		}
	}

	@Override
	@Implementation
	protected int getCurrentPosition() {
		return prepared ? player.getCurrentPosition() : 0;
	}
}
