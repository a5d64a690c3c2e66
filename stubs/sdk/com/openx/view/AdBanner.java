// Stand-in for the OpenX mobile ads SDK: a banner ad view. Nothing is fetched from the ad
// server: load() reports onAdDidLoad() to the listener, posted on the main looper, unless
// stoppedLoading() comes first. The view itself stays empty.
package com.openx.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdBanner extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String domain;
    private final String auid;
    private int autoRefreshInterval;
    private AdEventsListener listener;

    private final Runnable loaded = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onAdDidLoad();
            }
        }
    };

    public AdBanner(Context context, String domain, String auid) {
        super(context);
        this.domain = domain;
        this.auid = auid;
    }

    /** Kept only: with nothing fetched there is nothing to refresh. */
    public void setAutoRefreshInterval(int intervalMillis) {
        autoRefreshInterval = intervalMillis;
    }

    public void setAdEventsListener(AdEventsListener listener) {
        this.listener = listener;
    }

    public void load() {
        handler.removeCallbacks(loaded);
        handler.post(loaded);
    }

    public void stoppedLoading() {
        handler.removeCallbacks(loaded);
    }
}
