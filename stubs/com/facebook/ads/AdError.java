// Stand-in for the ad SDK (com.facebook.ads): why no ad was loaded.
package com.facebook.ads;

public class AdError {
    public final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
