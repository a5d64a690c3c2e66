/*
 * Plays a radio stream through RadioService and gives a screen to control it: a play/stop button,
 * mute and step buttons, and a seek bar tied to the STREAM_MUSIC volume. Hardware volume keys are
 * routed to the same step methods. onCreate reads the stream URL and logo paths from the launching
 * intent; if the URL ends in ".m3u", a background thread downloads the list and replaces url with
 * its last line, while startRadioService re-posts itself every 200 ms until finishReadingM3u is
 * set. The service gets the URL and a result receiver whose listener switches the button between a
 * spinning reload icon, pause and play, and every volume path keeps isMuteOn and the seek bar
 * progress in step.
 */
package com.zalnenor.app.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.zalnenor.app.R;
import com.zalnenor.app.helpers.AdHelper;
import com.zalnenor.app.helpers.DialogHelper;
import com.zalnenor.app.helpers.InternetHelper;
import com.zalnenor.app.listeners.RadioServiceListener;
import com.zalnenor.app.receivers.RadioServiceResultReceiver;
import com.zalnenor.app.services.RadioService;

import io.vov.vitamio.LibsChecker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

public class RadioActivity extends BaseActivity {

    // Global variables ------------------------------------------------------------------------------

    private final String TAG = "RadioActivity";
    private final int CONNECTION_TIMEOUT = 10000;
    /**
     * Created with the activity, so it posts to the looper of the thread that builds it, the main
     * thread; it carries the 200 ms retries of startRadioService.
     */
    private Handler handler = new Handler();
    /**
     * Volatile because the playlist thread writes it while the main thread reads it when the
     * service is started.
     */
    private volatile String url;
    /**
     * True when volume 0 or setStreamMute(true) made the stream silent; the seek bar, step buttons
     * and mute button all read and update it.
     */
    private boolean isMuteOn = false;
    /**
     * Set once the service reports the stream prepared, so later errors no longer show the
     * connection dialog.
     */
    private boolean streamFound;
    private AudioManager audioManager;
    private ImageView volumeDownBtn;
    private ImageView volumeUpBtn;
    private ImageView volumeMuteBtn;
    private ImageView playPauseBtn;
    private SeekBar volumeSeekBar;
    private String radioLogoPath;
    private String tileIconPath;
    /**
     * Gate for startRadioService: while false, starting is retried instead of sending the
     * unresolved playlist address.
     */
    private volatile boolean finishReadingM3u;
    private RadioServiceResultReceiver resultReceiver;
    private boolean landMode;                       // true : landscape a false : portrait mode

    // Override methods ------------------------------------------------------------------------------

    @Override
    protected void onDestroy() {
        audioManager = null;
        resultReceiver = null;
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Falls back to 1 when the intent has no "TID_ARG" extra; it is assigned before
        // super.onCreate runs, so that call already sees the value.
        tileTid = getIntent().getIntExtra("TID_ARG", 1);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_radio);

        // When this returns false, the layout is shown but no URL is read and no control is wired.
        if (LibsChecker.checkVitamioLibs(this)) {

            // Initialize variables
            if(getIntent() != null) {
                url = getIntent().getStringExtra("URL_ARG");
                radioLogoPath = getIntent().getStringExtra("logoPathAgr");
                tileIconPath = getIntent().getStringExtra("tileIconPathAgr");
            }

            // Link receiver for broadcasts
            resultReceiver = new RadioServiceResultReceiver(null, listener);

            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            // Radio logo
            Bitmap bitmap = null;

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            // The logo path wins; the tile icon is used only when the logo path is null or empty.
            if (!TextUtils.isEmpty(radioLogoPath)) {
                bitmap = BitmapFactory.decodeFile(radioLogoPath, options);
            } else if (!TextUtils.isEmpty(tileIconPath)) {
                bitmap = BitmapFactory.decodeFile(tileIconPath, options);
            }

            ImageView radioLogo = (ImageView) findViewById(R.id.logo_radio_img);

            // A null bitmap (no path, or a file that can't be decoded) leaves the image from the
            // layout in place.
            if (bitmap != null) {
                radioLogo.setImageBitmap(bitmap);
            }

            // Volume mute
            volumeMuteBtn = (ImageView) findViewById(R.id.volume_mute_btn);
            // A stream volume of 0 counts as muted, so the icon matches a device that was already
            // silent.
            if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
                isMuteOn = true;
                volumeMuteBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_radio_volume_mute_on));
            }
            else {
                isMuteOn = false;
                volumeMuteBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_radio_volume_mute_off));
            }
            volumeMuteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    volumeMute();
                }
            });

            // Volume min
            volumeDownBtn = (ImageView) findViewById(R.id.volume_min_btn);
            volumeDownBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    volumeDown();
                }
            });

            // Volume max
            volumeUpBtn = (ImageView) findViewById(R.id.volume_max_btn);
            volumeUpBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    volumeUp();
                }
            });

            // Volume seek bar
            volumeSeekBar = (SeekBar) findViewById(R.id.volume_seek_bar);
            // Progress maps one to one onto the STREAM_MUSIC volume index. volumeUp uses the same
            // upper bound, the stream's maximum.
            volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            volumeSeekBar.setProgress(currentVolume);
            volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Runs for user drags and for setProgress calls from the step and mute methods
                    // alike, since fromUser is not checked. Progress 0 marks the stream muted; any
                    // other value clears a mute and unmutes the stream before the volume is set.
                    if (progress == 0) {
                        isMuteOn = true;
                        volumeMuteBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_radio_volume_mute_on));
                    }
                    else {
                        if (isMuteOn) {
                            isMuteOn = false;
                            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                            volumeMuteBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_radio_volume_mute_off));
                        }
                    }
                    // set volume
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                    Log.d(TAG, "volumeSeekBar: STREAM_MUSIC: " + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + ", progress: " + progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // Play/Pause button
            playPauseBtn = (ImageView) findViewById(R.id.play_pause_btn);
            playPauseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // With no connection, the button does nothing but show the dialog, whatever
                    // the service state.
                    if (InternetHelper.checkInternetConnection(RadioActivity.this)) {
                        // The button acts as a toggle based on whether RadioService is running: it
                        // stops it and restores the play icon, or starts it.
                        if (isMyServiceRunning(RadioService.class)) {
                            Intent service = new Intent(RadioActivity.this,RadioService.class);
                            stopService(service);
                            playPauseBtn.clearAnimation();
                            playPauseBtn.setRotationY(0);
                            playPauseBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_radio_play_selector));
                        }
                        else {
                            startRadioService(url);
                        }
                    }
                    else {
                        DialogHelper.showNoInternetConnectionDialog(RadioActivity.this);
                    }
                }
            });

            String fileExt = url.substring(url.length() - 4);
            if (fileExt.equals(".m3u")) {
                Log.d(TAG, "open m3u list...");
                finishReadingM3u = false;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            URL urlList = new URL(url);
                            BufferedReader in = new BufferedReader(new InputStreamReader(urlList.openStream()));
                            String line;
                            while ((line = in.readLine()) != null) {
                                Log.d(TAG, "m3u line: " + line);
                                url = line;
                            }
                            in.close();
                            // Set only after the whole list is read, or its reading failed, since
                            // startRadioService keeps waiting until this is true.
                            finishReadingM3u = true;
                        } catch (IOException e) {
                            e.printStackTrace();
                            Log.d(TAG, "Fail of reading file: " + e.toString());
                            // The service then fails on the address it gets and reports the error.
                            finishReadingM3u = true;
                        }
                    }
                }).start();
            }
            else {
                finishReadingM3u = true;
            }

            // Cleared here so that an error before the first onPrepared shows the dialog.
            streamFound = false;
            // If the service is still playing from an earlier visit, the button starts in its
            // pause state.
            if (isMyServiceRunning(RadioService.class)) {
                playPauseBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_radio_pause_selector));
            }

            // Banner ads
            AdHelper.getInstance().createAndAddBanner((ViewGroup) findViewById(R.id.ad_container), RadioActivity.this);

        }
    }

    // Other methods ---------------------------------------------------------------------------------

    private void volumeDown() {
        // unmute
        if (isMuteOn) {
            // A mute from the mute button keeps the seek bar above 0, so stepping down also lifts
            // the mute. A seek bar at 0 keeps the muted state.
            if (volumeSeekBar.getProgress() != 0) {
                isMuteOn = false;
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                volumeMuteBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_radio_volume_mute_off));
            }
        }

        // change volume
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Steps one index down and never below 0; e.g. volume 5 becomes 4 and the bar moves to 4,
        // while at 0 nothing changes.
        if (currentVolume - 1 >= 0) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume - 1, 0);
            volumeSeekBar.setProgress(currentVolume - 1);
        }

    }

    /**
     * Any press lifts a mute first, then raises the volume one index; e.g. with a maximum of 15,
     * volume 14 becomes 15 and 15 stays 15.
     */
    private void volumeUp() {
        //unmute
        if (isMuteOn) {
            isMuteOn = false;
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            volumeMuteBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_radio_volume_mute_off));
        }

        // change volume
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The upper bound is the stream's maximum, matching the seek bar maximum.
        if (currentVolume + 1 <= audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume + 1, 0);
            volumeSeekBar.setProgress(currentVolume + 1);
        }

    }

    /**
     * A volume of 0 is treated as muted, so the button unmutes and moves the bar to the current
     * volume. Otherwise it mutes the stream without moving the seek bar, so the old level comes
     * back on unmute.
     */
    private void volumeMute() {
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            isMuteOn = false;
            volumeMuteBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_radio_volume_mute_off));
            volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            Log.d(TAG, "mute off");
        }
        else {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            isMuteOn = true;
            volumeMuteBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_radio_volume_mute_on));
            Log.d(TAG, "mute on");
        }
    }

    // changes hardware buttons' function
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN events act. A held key repeats ACTION_DOWN, so each repeat steps the
        // volume once more.
        int action = event.getAction();
   	 	int keyCode = event.getKeyCode();

   	 	switch (keyCode) {
   	 		case KeyEvent.KEYCODE_BACK:
   	 			if (action == KeyEvent.ACTION_DOWN) {
   	 				super.onBackPressed();
   	 			}
   	 			// True is returned for both down and up, so the system never handles these keys
   	 			// itself; only the methods above change the volume.
   	 			return true;

   	 		case KeyEvent.KEYCODE_VOLUME_UP:
   	 			if (action == KeyEvent.ACTION_DOWN) {
   	 				Log.d(TAG, "KEYCODE_VOLUME_UP");
   	 				volumeUp();
			        Log.d(TAG, "STREAM_MUSIC: " + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
   	 			}
   	 			return true;

   	 		case KeyEvent.KEYCODE_VOLUME_DOWN:
   	 			if (action == KeyEvent.ACTION_DOWN) {
   	 				Log.d(TAG, "KEYCODE_VOLUME_DOWN");
   	 				volumeDown();
   	 				Log.d(TAG, "STREAM_MUSIC: " + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
   	 			}
   	 			return true;

   	 		case KeyEvent.KEYCODE_VOLUME_MUTE:
   	 			if (action == KeyEvent.ACTION_DOWN) {
   	 				Log.d(TAG, "KEYCODE_VOLUME_MUTE");
   	 				volumeMute();
   	 			}
   	 			return true;

   	 		default:
   	 			// All other keys keep their normal handling.
   	 			return super.dispatchKeyEvent(event);
   	 	}
	}

    /**
     * Compares class names against every running service the system reports; Integer.MAX_VALUE
     * asks for the whole list.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.d(TAG, "isMyServiceRunning: service: " + service.service.getClassName());
                return true;
            }
        }
        return false;
    }

    private void startRadioService(final String url) {
        // Until the playlist thread finishes, this re-posts itself every 200 ms on the main
        // handler, passing the same parameter along.
        if (!finishReadingM3u) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startRadioService(url);
                }
            }, 200);

            Log.d(TAG, "wait...");

        }
        else {
            // we want to change the THE media volume
            setVolumeControlStream(AudioManager.STREAM_MUSIC);

            // loading animation
            Animation rotation = AnimationUtils.loadAnimation(this, R.anim.radio_play_btn_rotation);
            // The reload icon spins until the listener's onPrepared or onError clears the
            // animation.
            playPauseBtn.setImageResource(R.drawable.ic_radio_reload);
            playPauseBtn.startAnimation(rotation);

            // The field, not the parameter: the playlist thread stores the stream URL there.
            startRadioService(this, RadioActivity.this.url, resultReceiver);
        }
    }

    /**
     * The service receives the URL under "URL_ARG" and the receiver under "receiverArg", through
     * which it reports back to listener.
     */
    private void startRadioService(Activity activity, String url, RadioServiceResultReceiver resultReceiver) {
        Intent service = new Intent(activity, RadioService.class);
        service.putExtra("URL_ARG", url);
        service.putExtra("receiverArg", resultReceiver);
        activity.startService(service);
    }

    /**
     * Callbacks from the service through resultReceiver; each one updates the play button and
     * streamFound.
     */
    private RadioServiceListener listener = new RadioServiceListener() {
        @Override
        public void onPrepared() {
            streamFound = true;
            playPauseBtn.clearAnimation();
            playPauseBtn.setRotationY(0);
            playPauseBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_radio_pause_selector));
        }

        @Override
        public void onError() {
            // Errors after a successful prepare are ignored here, so a failure during playback
            // does not reset the button or show the dialog.
            if (!streamFound) {
                playPauseBtn.clearAnimation();
                playPauseBtn.setRotationY(0);
                playPauseBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_radio_play_selector));
                DialogHelper.showInfoDialog(RadioActivity.this, "Connection Error", "We are unable to connect now. Please try again later.");
            }
        }

        @Override
        public void onDestroy() {
            // Reset so that the next start shows the dialog again if preparing fails.
            streamFound = false;
        }
    };
}
