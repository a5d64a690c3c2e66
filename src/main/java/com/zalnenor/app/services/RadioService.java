package com.zalnenor.app.services;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import com.zalnenor.app.AppStaticFunctions;

import java.io.IOException;

import io.vov.vitamio.MediaPlayer;

/**
 * Plays a radio stream while it is started. RadioActivity decides between play and stop by
 * whether this service runs, so the service stops itself when the stream fails or ends. The
 * state is reported to the "receiverArg" ResultReceiver: 100 when playing, 110 on an error and
 * 120 when the service is destroyed.
 */
public class RadioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    private final String TAG = "RadioService";

    private MediaPlayer player;

    /**
     * Read as a plain ResultReceiver: after the intent has been parcelled it is no longer the
     * activity's RadioServiceResultReceiver. Its handler is null, so send() runs the listener on
     * the calling thread; every send here happens on the main thread.
     */
    private ResultReceiver receiver;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }

        String url = intent.getStringExtra(AppStaticFunctions.URL_ARG);
        ResultReceiver newReceiver = intent.getParcelableExtra(AppStaticFunctions.RECEIVER_ARG);

        // A repeated start replaces the stream that is playing or still preparing.
        releasePlayer();
        if (newReceiver != null) {
            receiver = newReceiver;
        }

        if (TextUtils.isEmpty(url)) {
            Log.w(TAG, "onStartCommand: no stream url");
            send(AppStaticFunctions.RADIO_ERROR);
            stopSelf();
            return START_NOT_STICKY;
        }

        // Created on the main thread, so the player's callbacks, and the sends they make, arrive
        // there too.
        player = new MediaPlayer(this);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnErrorListener(this);
        player.setOnCompletionListener(this);

        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            Log.w(TAG, "onStartCommand: cannot open " + url + ": " + e.toString());
            releasePlayer();
            send(AppStaticFunctions.RADIO_ERROR);
            stopSelf();
        }

        // A restart after the process is killed would come without url and receiver.
        return START_NOT_STICKY;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Ignores a player that a later start has already replaced.
        if (mp != player) {
            return;
        }

        player.start();
        send(AppStaticFunctions.RADIO_PREPARED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp != player) {
            return true;
        }

        Log.w(TAG, "onError: what: " + what + ", extra: " + extra);
        releasePlayer();
        send(AppStaticFunctions.RADIO_ERROR);
        stopSelf();
        // Handled, so no completion call follows.
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp != player) {
            return;
        }

        // The stream has ended; the activity sees the service gone and offers play again.
        stopSelf();
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        send(AppStaticFunctions.RADIO_DESTROY);
        receiver = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void releasePlayer() {
        if (player == null) {
            return;
        }

        MediaPlayer oldPlayer = player;
        player = null;

        try {
            if (oldPlayer.isPlaying()) {
                oldPlayer.stop();
            }
        } catch (IllegalStateException e) {
            // A player that never got prepared cannot be asked or stopped; it is released anyway.
        }
        oldPlayer.release();
    }

    private void send(int resultCode) {
        if (receiver != null) {
            receiver.send(resultCode, null);
        }
    }
}
