package com.zalnenor.app.helpers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short messages for the user. The toast is bound to the application context, so an activity,
 * an application context or a finishing activity all work, and a call from a background thread
 * is moved to the main thread.
 */
public class ToastHelper {

    /**
     * Failures stay on screen longer than confirmations.
     */
    public static void showErrorToast(Context context, String message) {
        show(context, message, Toast.LENGTH_LONG);
    }

    public static void showSuccessToast(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    private static void show(Context context, final String message, final int duration) {
        if (context == null) {
            return;
        }

        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;

        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, message, duration).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(appContext, message, duration).show();
                }
            });
        }
    }
}
