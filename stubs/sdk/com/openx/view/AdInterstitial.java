// Stand-in for the OpenX mobile ads SDK: a full-screen ad. Nothing is fetched: load() reports
// onAdDidLoad() to the listener, posted on the main looper. show() puts the ad view, a dimmed
// screen that reads "Ad (tap to close)", over the activity's content view (android.R.id.content),
// so it is attached and shown there; a tap on it closes it (removes it and reports onAdClosed()).
package com.openx.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdInterstitial extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final String domain;
    private final String auid;
    private float backgroundOpacity;
    private AdEventsListener listener;

    public AdInterstitial(Activity activity, String domain, String auid) {
        super(activity);
        this.activity = activity;
        this.domain = domain;
        this.auid = auid;
        setBackgroundColor(0xCC000000);
        TextView label = new TextView(activity);
        label.setText("Ad (tap to close)");
        label.setTextColor(Color.WHITE);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    public void setBackgroundOpacity(float opacity) {
        backgroundOpacity = opacity;
    }

    public void setAdEventsListener(AdEventsListener listener) {
        this.listener = listener;
    }

    public void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdDidLoad();
                }
            }
        });
    }

    /** Throws WindowManager.BadTokenException when the activity is going away. */
    public void show() {
        if (activity.isFinishing() || activity.isDestroyed()) {
            throw new WindowManager.BadTokenException("activity is finishing");
        }
        if (getParent() == null) {
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            content.addView(this, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        setVisibility(VISIBLE);
    }

    private void close() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
