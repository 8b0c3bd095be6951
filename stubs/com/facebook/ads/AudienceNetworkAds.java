// Stand-in for the ad SDK (com.facebook.ads): starting the SDK, which here has nothing to start.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    /**
     * Does nothing in this stub, unlike the SDK, which starts Audience Network here.
     */
    public static void initialize(Context context) {
    }
}
