// Stand-in for the OpenX mobile ads SDK: receives the events of a banner or interstitial.
package com.openx.view;

import com.openx.errors.AdError;

public interface AdEventsListener {
    void onAdDidLoad();

    void onAdFailedToLoad(AdError error);

    void onAdClosed();

    void onAdClicked();
}
