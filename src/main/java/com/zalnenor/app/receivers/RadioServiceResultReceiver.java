package com.zalnenor.app.receivers;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.zalnenor.app.AppStaticFunctions;
import com.zalnenor.app.listeners.RadioServiceListener;

/**
 * Listener for radio service playback events.
 */
public class RadioServiceResultReceiver extends ResultReceiver {

    /**
     * Stays null when the single-argument constructor is used, and then results are ignored.
     */
    private RadioServiceListener listener;

    public RadioServiceResultReceiver(Handler handler) {
        super(handler);
    }

    /**
     * Res receiver.
     *
     * @param handler  the handler
     * @param listener the listener
     */
    public RadioServiceResultReceiver(Handler handler, RadioServiceListener listener) {
        super(handler);
        this.listener = listener;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (listener == null) {
            return;
        }
        // Only codes 100, 110 and 120 reach the listener; any other code is ignored.
        switch (resultCode) {
            case AppStaticFunctions.RADIO_PREPARED:
                listener.onPrepared();
                break;
            case AppStaticFunctions.RADIO_ERROR:
                listener.onError();
                break;
            case AppStaticFunctions.RADIO_DESTROY:
                listener.onDestroy();
                break;
        }
    }
}
