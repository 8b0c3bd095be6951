// Stand-in for the ad SDK (com.facebook.ads): a full-screen ad that never loads, so it never shows.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * Always calls onError at once here, never onAdLoaded, unlike the SDK's asynchronous load.
     */
    public void loadAd() {
        if (listener != null) {
            listener.onError(this, new AdError("The ad stand-in loads no ads"));
        }
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }
}
