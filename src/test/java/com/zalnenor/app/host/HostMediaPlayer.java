package com.zalnenor.app.host;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * The host's media framework: Android's media player opens its source (a URL) as a device does.
 * A source that can be read plays for as long as its audio says; one whose length is not given
 * (a live stream) plays until it is stopped. One that can't be opened fails while it prepares,
 * with the error a device reports (MEDIA_ERROR_IO). A test may still register a source's media
 * info or exception with ShadowMediaPlayer, which then comes first.
 */
@Implements(MediaPlayer.class)
public class HostMediaPlayer extends ShadowMediaPlayer {

	/** What a source that can't be opened gets: it never prepares by itself. */
	private static final MediaInfo UNREADABLE = new MediaInfo(0, -1);

	/** The media info of a source, as ShadowMediaPlayer asks for it (see HostApp). */
	static MediaInfo open(DataSource source) {
		String url = ReflectionHelpers.getField(source, "dataSource");
		try (InputStream in = new BufferedInputStream(new URL(url).openStream())) {
			int length = -1;
			try {
				AudioFileFormat format = AudioSystem.getAudioFileFormat(in);
				if (format.getFrameLength() != AudioSystem.NOT_SPECIFIED) {
					length = (int) (format.getFrameLength() * 1000L / (long) format.getFormat().getFrameRate());
				}
			} catch (UnsupportedAudioFileException e) {
				// Media that the host cannot read gives no length.
			}
			return new MediaInfo(length < 0 ? Integer.MAX_VALUE : length, 0);
		} catch (IOException e) {
			return UNREADABLE;
		}
	}

	@Override
	@Implementation
	protected void prepareAsync() {
		super.prepareAsync();
		if (getMediaInfo() == UNREADABLE) {
			postEvent((player, shadow) -> shadow.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO));
		}
	}

	@Resetter
	public static void reset() {
		ShadowMediaPlayer.resetStaticState();
	}
}
